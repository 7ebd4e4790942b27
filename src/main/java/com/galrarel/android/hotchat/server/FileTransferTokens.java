/*
 * Prepares file transfers: each task gets a random id and the MD5 hex of its file. A task
 * registered after its access request succeeds stays in a static table until it is taken by id, at
 * most once. TransferType maps the numeric codes 1 to 3 carried in events to transfer kinds.
 */
package com.galrarel.android.hotchat.server;

import com.galrarel.android.hotchat.lib.crypto.Md5Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.UUID;

public class FileTransferTokens {

    /**
     * Hashtable synchronizes each call, so tasks can be registered and taken from different
     * threads; it rejects null keys and values.
     */
    private static Hashtable<String, TransferTask> pendingTasks = new Hashtable<String, TransferTask>();

    public static TransferTask takeTask(String taskId) {
        // Removes the task as it returns it, so a second call or an unknown id gives null.
        return pendingTasks.remove(taskId);
    }

    public static class TransferTask {

        public String filePath;

        public TransferType type;

        public String taskId;

        public String fileHash;

        public String fileExtension;

        /**
         * This class leaves it at 0; BackgroundService sets 1 when hashing failed and 2 when
         * access was refused.
         */
        public int status;

        public TransferTask(String filePath, TransferType type) {
            this.filePath = filePath;
            this.type = type;
            // A random UUID string gives each task its own key in pendingTasks.
            this.taskId = UUID.randomUUID().toString();
        }

        public void computeHash() throws IOException, NoSuchAlgorithmException {

            InputStream input = new FileInputStream(filePath);
            // Reads the whole file through Md5Util and keeps the digest as hex; an unreadable path
            // throws before fileHash is set.
            fileHash = Md5Util.toHex(Md5Util.digest(input));
        }

        public void registerTask() {
            pendingTasks.put(taskId, this);
        }
    }

    public static enum TransferType {

        CHAT_AUDIO(1) ,CHAT_VIDEO(2), RELEASE_VIDEO(3);

        int code;

        TransferType(int code) {
            this.code = code;
        }

        public static TransferType fromCode(int code) {

            // Maps 1, 2 and 3 to the constants declared with those codes; any other code, such as
            // 0 or 4, returns null.
            switch (code) {

                case 1:
                    return CHAT_AUDIO;
                case 2:
                    return CHAT_VIDEO;
                case 3:
                    return RELEASE_VIDEO;

                default:
                    return null;
            }
        }
    }
}

/*
 * Uploads a recorded audio file for an audio message and reports start, progress and completion to
 * a listener held by SoftReference. While it runs, the task sits in a static map keyed by local
 * file path so views can attach through attachListener; state -1 is reported when no live task is
 * found. run blocks on FileUploader.upload, so it belongs on a worker thread, and the result is
 * then posted to the Handler made in the constructor. On success the listener gets a new message
 * carrying the server file URL instead of the local path.
 */
package com.galrarel.android.hotchat.core.network.transfer;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.AudioRecorder;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.network.upload.FileUploader;
import com.galrarel.android.hotchat.core.network.upload.UploadResult;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.net.http.ProgressListener;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AudioUploadTask extends UploadTask implements ProgressListener, Runnable {
    /**
     * Soft references keep the registry from holding tasks in memory; a cleared entry stays until
     * run removes it.
     */
    private static final Map<String, SoftReference<AudioUploadTask>> activeTasks = new HashMap<>();
    private FileUploader uploader;

    /**
     * Local file path, which is also the registry key.
     */
    private String fileKey;
    private String chatExtra;

    public static void attachListener(String taskId, View view, TransferCallback callback) {
        SoftReference<AudioUploadTask> task_ref = activeTasks.get(taskId);
        if (task_ref != null) {
            AudioUploadTask task = task_ref.get();
            if (task != null) {
                task.bindView(view, callback);
                return;
            }
        }
        callback.onTaskStateChanged(view, MessageType.MESSAGE_AUDIO, -1);
    }

    public static boolean isActive(String taskId) {
        return activeTasks.containsKey(taskId);
    }

    //for exist message
    public AudioUploadTask(Type103Message message, String taskId, String referClientId, String receiverId, TransferListener listener) {
        // A null listener or message leaves everything unset, so run returns immediately.
        if (listener != null && message != null) {
            sessionId = referClientId;
            this.receiverId = receiverId;
            callback = new SoftReference<>(listener);
            // Must be built on a thread with a Looper, since the completion is posted back to it.
            handler = new Handler();
            this.taskId = taskId;
            messageType = MessageType.MESSAGE_AUDIO;
            fileKey = message.getBody();
            chatExtra = message.getDetail();
            uploader = new FileUploader(fileKey, this);
            activeTasks.put(fileKey, new SoftReference<>(this));
        }
    }

    //for new message
    public AudioUploadTask(String localKey, String chatExtra,
                           String referId, String receiverId, TransferListener listener) {
        // For invalid input the local recording is deleted when its path was given, and the task
        // stays inert.
        if (listener == null || TextUtils.isEmpty(localKey)) {
            if (!TextUtils.isEmpty(localKey))
                FileUtils.deletePath(localKey);

            ToastUtils.showDebugToastText(LibApplication.getStringRes(R.string.argument_error));
        } else {
            sessionId = referId;
            this.receiverId = receiverId;
            callback = new SoftReference<>(listener);
            handler = new Handler();
            taskId = UUID.randomUUID().toString();
            messageType = MessageType.MESSAGE_AUDIO;
            uploader = new FileUploader(localKey, this);
            fileKey = localKey;
            this.chatExtra = chatExtra;
            activeTasks.put(fileKey, new SoftReference<>(this));
            // Fires before the upload starts, with the local path as the message body.
            listener.onUploadStarted(new Type103Message(localKey, chatExtra), referId, receiverId, taskId);
        }
    }

    public String getFileKey() {
        return fileKey;
    }

    @Override
    public void onProgress(long num) {
        // Example: 300 of 1200 bytes gives 25; results above 100 are clamped to 100.
        int value = (int) (num * 100L / uploader.getContentLength());
        setProgress(value <= 100 ? value : 100);
    }

    @Override
    public void run() {
        if (uploader == null)
            return;

        markCancelled();
        // blocks until the upload has finished
        final UploadResult response = uploader.upload();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccess()) {
                    // If checkFileExists returns false for the local path and the server URL, a
                    // debug toast is shown and the local file is deleted; completion still goes to
                    // the listener.
                    if (!AudioRecorder.checkFileExists(fileKey, response.getFileUrl())) {
                        ToastUtils.showDebugToast(R.string.rename_fail);
                        FileUtils.deletePath(fileKey);
                    }
                    // The body is the server URL, replacing the local path.
                    Type103Message msg = new Type103Message(response.getFileUrl(), chatExtra);
                    TransferListener listener = callback.get();
                    if (listener != null)
                        listener.onUploadCompleted(msg, sessionId, receiverId, taskId);

                    // The final 100 is shown only to a bound view.
                    if (isAttached()) {
                        progress = 100;
                        notifyView();
                    }
                } else {
                    markFailed();
                }
                // Removed on success and failure alike.
                activeTasks.remove(fileKey);
            }
        });
    }
}

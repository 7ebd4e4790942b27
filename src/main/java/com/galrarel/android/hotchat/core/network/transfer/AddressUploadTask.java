/*
 * Uploads the file behind an address message and reports its start, progress and completion. While
 * it runs, a task is registered in a static map by file key; attachListener binds a view to a
 * still-live task, or reports state -1 when none is found. run blocks on the uploader, so it
 * belongs on a worker thread, and then posts the outcome to the Handler created in the
 * constructor. On success the listener receives a new message whose last field is the server's MD5
 * in place of the local key.
 */
package com.galrarel.android.hotchat.core.network.transfer;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.message.typed.Type106Message;
import com.galrarel.android.hotchat.core.upload.PicUploader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.net.http.ProgressListener;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AddressUploadTask extends UploadTask implements ProgressListener, Runnable {
    /**
     * Values are SoftReferences, so an entry can remain after its task is collected, and isActive
     * still reports it until run removes it.
     */
    private static final Map<String, SoftReference<AddressUploadTask>> activeTasks = new HashMap<>();

    private PicUploader uploader;

    private String chatKey;
    private String chatType;
    private String chatExtra;
    private String fileKey;

    /**
     * A task is found only when the given id equals a key the constructors registered, which is
     * the file key.
     */
    public static void attachListener(String taskId, View view, TransferCallback callback) {
        SoftReference<AddressUploadTask> task_ref = activeTasks.get(taskId);
        if (task_ref != null) {
            AddressUploadTask task = task_ref.get();
            if (task != null) {
                task.bindView(view, callback);
                return;
            }
        }
        callback.onTaskStateChanged(view, MessageType.MESSAGE_ADDRESS, -1);
    }

    public static boolean isActive(String taskId) {
        return activeTasks.containsKey(taskId);
    }

    //for exist message
    public AddressUploadTask(Type106Message message, String taskId, String referClientId, String receiverId, TransferListener listener) {
        // With a null listener or message nothing is set, uploader stays null and run returns at
        // once.
        if (listener != null && message != null) {
            sessionId = referClientId;
            this.receiverId = receiverId;
            callback = new SoftReference<>(listener);
            // Created on the constructing thread, so that thread's Looper receives the completion
            // post; a thread without a Looper cannot construct the task.
            handler = new Handler();
            this.taskId = taskId;
            chatKey = message.getBody();
            chatType = message.getDetail();
            chatExtra = message.getNote();
            messageType = MessageType.MESSAGE_ADDRESS;
            fileKey = message.getRemark();
            uploader = new PicUploader(fileKey, this);
            activeTasks.put(fileKey, new SoftReference<>(this));
        }
    }

    //for new message
    public AddressUploadTask(String chatKey, String chatType, String chatExtra, String fileKey,
                             String referId, String receiverId, TransferListener listener) {
        // Invalid input deletes the local file when a key was given, and leaves the task inert
        // with uploader null.
        if (listener == null || TextUtils.isEmpty(fileKey)) {
            if (!TextUtils.isEmpty(fileKey))
                FileUtils.deletePath(fileKey);

            ToastUtils.showDebugToastText(LibApplication.getStringRes(R.string.argument_error));
        } else {
            sessionId = referId;
            this.receiverId = receiverId;
            callback = new SoftReference<>(listener);
            handler = new Handler();
            taskId = UUID.randomUUID().toString();
            this.chatKey = chatKey;
            this.chatType = chatType;
            messageType = MessageType.MESSAGE_ADDRESS;
            this.chatExtra = chatExtra;
            uploader = new PicUploader(fileKey, this);
            this.fileKey = fileKey;
            activeTasks.put(this.fileKey, new SoftReference<>(this));
            // Tells the listener right away, before any upload, using the local file key in the
            // message.
            listener.onUploadStarted(new Type106Message(chatKey, chatType, chatExtra, fileKey),
                    referId, receiverId, taskId);
        }
    }

    public String getFileKey() {
        return fileKey;
    }

    @Override
    public void onProgress(long num) {
        // Example: 512 of 2048 bytes gives 25; values above 100 are clamped to 100.
        int value = (int) (num * 100L / uploader.getLength());
        setProgress(value <= 100 ? value : 100);
    }

    @Override
    public void run() {
        if (uploader == null)
            return;

        markCancelled();
        // blocks until the upload has finished
        final UploadResponse response = uploader.upload();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccess()) {
                    // The MD5 returned by the server becomes the key of the completed message.
                    String newKey = response.getInfo().getMd5();
                    // When ImageLoader.isImageCached returns false for the new and old keys, a
                    // debug toast is shown and the local file is deleted; completion is still
                    // reported.
                    if (!ImageLoader.isImageCached(newKey, fileKey)) {
                        ToastUtils.showDebugToast(R.string.rename_fail);
                        FileUtils.deletePath(fileKey);
                    }
                    TransferListener balance = callback.get();
                    if (balance != null)
                        balance.onUploadCompleted(
                                new Type106Message(chatKey, chatType, chatExtra, newKey),
                                sessionId, receiverId, taskId);

                    // The final 100 is shown only when a view is bound.
                    if (isAttached()) {
                        progress = 100;
                        notifyView();
                    }
                } else {
                    markFailed();
                }
                // Runs on both outcomes, so the task leaves the registry after success or failure.
                activeTasks.remove(fileKey);
            }
        });
    }
}

/*
 * Uploads a video file and then its cover image on a pool thread. It reports combined progress to
 * a bound view, and gives the final message to a listener on the Handler's thread. One constructor
 * takes new files and at once hands the listener a message pointing at the local files. The other
 * rebuilds the task from a stored message for resending. Both register the task in a static map
 * keyed by video path, which attachView and isPending read and run's posted callback clears. The
 * cover is uploaded only after the video succeeds.
 */
package com.galrarel.android.hotchat.core.network.transfer;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.cache3.VideoDownloader;
import com.galrarel.android.hotchat.core.message.typed.Type104Message;
import com.galrarel.android.hotchat.core.network.upload.FileUploader;
import com.galrarel.android.hotchat.core.network.upload.UploadResult;
import com.galrarel.android.hotchat.core.upload.PicUploader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.net.http.ProgressListener;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 上传视频任务
 */
public class VideoUploadTask extends UploadTask implements ProgressListener, Runnable {

    /**
     * The values are soft, so an entry can outlive its collected task; attachView then reports -1
     * while isPending still answers true.
     */
    private static final Map<String, SoftReference<VideoUploadTask>> pendingTasks = new HashMap<String, SoftReference<VideoUploadTask>>();

    private FileUploader fileUploader; // 视频上传
    private PicUploader coverUploader; // 封面上传

    /**
     * Zero while the video is being sent, then set to the video's length so that cover bytes are
     * added on top of it.
     */
    private long doneBytes; // 视频上传已完成的字节数，用于处理带封面视频上传时的进度显示

    /**
     * 视频上传任务构造函数，用于重新发送视频消息
     * @param msg Type104Message对象
     * @param taskId 任务ID
     * @param receiver 接收人ID
     * @param callback 回馈
     */
    public VideoUploadTask(Type104Message msg, String taskId, String sessionId, String receiver, TransferListener callback) {
        // Null input leaves both uploaders null, so run returns without sending anything.
        if (msg == null || callback == null) {
            return;
        }

        this.sessionId = sessionId;
        this.receiverId = receiver;
        this.callback = new SoftReference<TransferListener>(callback);
        this.handler = new Handler();
        this.taskId = taskId;

        messageType = MessageType.MESSAGE_VIDEO;

        // The stored message already holds the duration in seconds and a formatted size, so these
        // are copied without conversion.
        this.filePath = msg.getBody();
        this.coverPath = msg.getRemark();
        this.duration = msg.getDetail();
        this.size = msg.getNote();
        this.videoWidth = msg.getWidth() + "";
        this.videoHeight = msg.getHeight() + "";

        coverUploader = new PicUploader(coverPath, this);
        fileUploader = new FileUploader(filePath, this);
        pendingTasks.put(this.filePath, new SoftReference<VideoUploadTask>(this));
    }

    /**
     * 构造函数，用于发送视频消息
     * @param duration 视频时长，毫秒
     * @param size 视频大小，字节数
     */
    public VideoUploadTask(String filePath, String coverPath, int duration, int size, String videoWidth, String videoHeight, String sessionId, String receiver, TransferListener callback) {
        // On bad input, any file that was given is deleted, and filePath stays null so
        // UploadManager skips the task.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(coverPath) || callback == null) {
            if (!TextUtils.isEmpty(filePath)) {
                FileUtils.deletePath(filePath);
            }
            if (!TextUtils.isEmpty(coverPath)) {
                FileUtils.deletePath(coverPath);
            }
            ToastUtils.showDebugToastText(LibApplication.getStringRes(R.string.argument_error));
            return;
        }

        this.sessionId = sessionId;
        this.receiverId = receiver;
        this.callback = new SoftReference<TransferListener>(callback);
        this.handler = new Handler();
        this.taskId = UUID.randomUUID().toString();

        messageType = MessageType.MESSAGE_VIDEO;

        this.filePath = filePath;
        this.coverPath = coverPath;
        // Milliseconds become whole seconds plus one: 12500 gives "13", and 12000 gives "13" as
        // well.
        this.duration = (duration / 1000 + 1) + "";
        // Stored as display text, the same form that the resend constructor reads from the note
        // field.
        this.size = NumberFormatter.formatFileSize(size);
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        // Both uploaders get this task as their listener, so both report their byte counts through
        // onProgress.
        coverUploader = new PicUploader(coverPath, this);
        fileUploader = new FileUploader(filePath, this);
        // Registered before onUploadStarted, so the path already counts as pending when the
        // listener sees the message.
        pendingTasks.put(this.filePath, new SoftReference<VideoUploadTask>(this));

        // 立即将消息返回，消息的url是视频文件在本地的路径
        callback.onUploadStarted(new Type104Message(filePath, this.duration, this.size, coverPath, this.videoWidth, this.videoHeight), sessionId, receiver, taskId);
    }

    private String filePath; // 视频文件路径
    private String coverPath; // 封面文件路径
    private String duration; // 视频时长，秒
    private String size; // 视频大小
    private String videoWidth; // 视频宽度
    private String videoHeight; // 视频高度

    public String getFilePath() {
        return filePath;
    }

    /**
     * With no live task, the view is told state -1; otherwise bindView reports the current
     * progress and keeps the view.
     */
    public static void attachView(String path, View view, TransferCallback updater) {
        SoftReference<VideoUploadTask> srt = pendingTasks.get(path);
        VideoUploadTask task = null;
        if (srt == null || (task = srt.get()) == null) {
            updater.onTaskStateChanged(view, MessageType.MESSAGE_VIDEO, -1);
            return;
        }
        task.bindView(view, updater);
    }

    public static boolean isPending(String path) {
        return pendingTasks.containsKey(path);
    }

    @Override
    public void onProgress(long currentBytes) {
        // 视频的上传进度=(视频已上传的字节数+视频封面已上传的字节数)/(视频字节数+视频封面字节数)
        int percent = (int) ((doneBytes + currentBytes) * 100L / (coverUploader.getLength() + fileUploader.getContentLength()));
        // Example with a 900-byte video and a 100-byte cover: halfway through the cover, (900 +
        // 50) * 100 / 1000 = 95. Values above 100 are capped.
        setProgress(percent <= 100 ? percent : 100);
    }

    @Override
    public void run() {
        UploadResponse response = null;
        if (fileUploader != null) {
            // Posts state -2 to a bound view before any bytes go out.
            markCancelled();
            UploadResult result = fileUploader.upload();
            // Set even when the video failed; it matters only for the cover upload that follows.
            doneBytes = fileUploader.getContentLength();

            // The cover is sent only after the video succeeds; otherwise response stays null.
            if (result.isSuccess()) {
                response = coverUploader.upload();
            }

            final UploadResult result1 = result;
            final UploadResponse response1 = response;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The order of the checks matters: when the video failed, response1 is null
                    // and is never dereferenced.
                    if (result1.isSuccess() && response1.isSuccess()) {
                        String url = result1.getFileUrl();

                        // Each local file is checked against its remote key; when a check returns
                        // false, a debug toast is shown and that local file is deleted.
                        if (!VideoDownloader.isVideoDownloaded(filePath, url)) {
                            ToastUtils.showDebugToast(R.string.rename_fail);
                            FileUtils.deletePath(filePath);
                        }

                        // The cover's MD5 from the upload info becomes the cover key in the
                        // completed message.
                        String imageUrl = response1.getInfo().getMd5();

                        if (!ImageLoader.isImageCached(imageUrl, coverPath)) {
                            ToastUtils.showDebugToast(R.string.rename_fail);
                            FileUtils.deletePath(coverPath);
                        }

                        TransferListener taskCallback = callback.get();
                        if (taskCallback != null) {
                            taskCallback.onUploadCompleted(new Type104Message(url, duration, size, imageUrl,
                                    videoWidth, videoHeight), sessionId, receiverId, taskId);
                        }
                        if (isAttached()) {
                            progress = 100;
                            notifyView();
                        }
                    } else {
                        markFailed();
                    }

                    // Removed whether the upload succeeded or not, so isPending turns false once
                    // the result has been handled.
                    pendingTasks.remove(filePath);
                }
            });
        }
    }
}

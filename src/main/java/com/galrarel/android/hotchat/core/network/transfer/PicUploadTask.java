/*
 * Prepares a chat picture for upload and sends it on a pool thread, then reports the result on the
 * thread that built the task. One constructor checks a new file, scaling it and saving a smaller
 * copy when needed. The other rebuilds a task from a stored message for resending. Both register
 * the task in a static map keyed by its local path. run uploads the file, posts the outcome
 * through the Handler, calls the listener and removes the map entry. attachView lets a view bind
 * to a still-pending task by path so that progress updates reach it.
 */
package com.galrarel.android.hotchat.core.network.transfer;

import android.os.Handler;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.upload.PicUploader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.net.http.ProgressListener;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PicUploadTask extends UploadTask implements ProgressListener, Runnable {

    /**
     * Tasks still uploading, keyed by local file path; the values are soft, so a task can be
     * collected while its key stays until run's posted callback removes it, leaving isPending true
     * while attachView finds no task.
     */
    private static final Map<String, SoftReference<PicUploadTask>> pendingTasks = new HashMap<String, SoftReference<PicUploadTask>>();
    private PicUploader uploader;
    private String width;
    private String height;
    private String path;

    /**
     * Every failure path returns before path is set, so getPath stays null and UploadManager does
     * not schedule the task.
     */
    public PicUploadTask(String path, String toUser, String toMood, boolean delete, TransferListener callback) {
        if (path == null || callback == null) {
            reportError(delete, path, LibApplication.getStringRes(R.string.argument_error));
            return;
        }

        // This first decode serves to learn the sample size needed to fit an 800 by 800 box; null
        // means the file could not be decoded as an image.
        BitmapUtils.DecodedBitmap dbp = BitmapUtils.decodeBitmap(path, 800, 800, true);
        if (dbp == null) {
            reportError(delete, path, LibApplication.getStringRes(R.string.pic_has_problem));
            return;
        }

        this.sessionId = toUser;
        this.receiverId = toMood;
        this.callback = new SoftReference<TransferListener>(callback);
        // The Handler uses the constructing thread's Looper, so the task must be built on a thread
        // that has one; run posts its results back there.
        handler = new Handler();
        this.taskId = UUID.randomUUID().toString();

        int sampleSize = dbp.getSampleSize();
        int realWidth = dbp.getSize().getWidth();
        int realHeight = dbp.getSize().getHeight();

        // The reported size is the scaled size: a 3200 by 2400 image with sample size 4 gives
        // "800" and "600".
        width = realWidth / sampleSize + "";
        height = realHeight / sampleSize + "";
        messageType = MessageType.MESSAGE_PIC;

        // Sample size 1 means the image already fits, so the file is sent as it is rather than
        // re-encoded.
        if (sampleSize == 1) {
            // 原图
            if (!delete) {
                String original = ImageLoader.getCacheDir();
                // 不删除源文件，复制一份到缓存目录，作为聊天图片
                if (FileUtils.copyFile(path, original)) {
                    // The copy is used only if the target exists afterwards; either failure
                    // aborts, and since delete is false here the source is kept.
                    if (FileUtils.fileExists(original)) {
                        path = original;
                    } else {
                        reportError(delete, path, LibApplication.getStringRes(R.string.copy_pic_error));
                        return;
                    }
                } else {
                    reportError(delete, path, LibApplication.getStringRes(R.string.copy_pic_error));
                    return;
                }
            }
            // The task is registered before the listener hears of it, so isPending already holds
            // for this path when onUploadStarted runs.
            uploader = new PicUploader(path, this);
            this.path = path;
            pendingTasks.put(this.path, new SoftReference<PicUploadTask>(this));

            // decode successfully, return message
            callback.onUploadStarted(new Type102Message(path, path, width, height), toUser, toMood, taskId);
        } else {
            // 压缩
            // 先缩放
            dbp = BitmapUtils.decodeBitmap(path, 800, 800);
            // The second decode returns the scaled bitmap itself, which is saved and then
            // recycled, because only the saved file is uploaded.
            if (dbp == null) {
                reportError(delete, path, LibApplication.getStringRes(R.string.pic_sample_error));
                return;
            }

            // 保存
            String compressedPath = ImageLoader.saveBitmap(dbp.getBitmap());

            // 缩放的图片释放
            dbp.getBitmap().recycle();

            // The source is deleted only once a scaled copy exists; if saving failed, reportError
            // deletes it when delete is set.
            if (compressedPath != null) {
                if (delete) {
                    FileUtils.deletePath(path);
                }
                uploader = new PicUploader(compressedPath, this);
                this.path = compressedPath;
                pendingTasks.put(this.path, new SoftReference<PicUploadTask>(this));

                // decode successfully, return message
                callback.onUploadStarted(new Type102Message(compressedPath, compressedPath, width, height), toUser, toMood, taskId);
            } else {
                reportError(delete, path, LibApplication.getStringRes(R.string.pic_compress_save_error));
            }
        }
    }

    /**
     * Rebuilds a task for resending, with the stored message's detail as the local path and its
     * size fields reused. A null argument leaves uploader null, so run does nothing.
     */
    public PicUploadTask(Type102Message message, String taskId, String toUser, String toMood, TransferListener callback) {
        if (message == null || callback == null) {
            return;
        }

        this.sessionId = toUser;
        this.receiverId = toMood;
        this.callback = new SoftReference<TransferListener>(callback);
        handler = new Handler();
        this.taskId = taskId;

        width = message.getWidth() + "";
        height = message.getHeight() + "";
        messageType = MessageType.MESSAGE_PIC;

        this.path = message.getDetail();
        uploader = new PicUploader(this.path, PicUploadTask.this);
        pendingTasks.put(this.path, new SoftReference<PicUploadTask>(this));
    }

    /**
     * With no live task, the view is told state -1 at once. Otherwise bindView reports the current
     * progress and keeps the view for later updates.
     */
    public static void attachView(String path, View view, TransferCallback updater) {
        SoftReference<PicUploadTask> refTask = pendingTasks.get(path);
        PicUploadTask task = null;
        if (refTask == null || (task = refTask.get()) == null) {
            updater.onTaskStateChanged(view, MessageType.MESSAGE_PIC, -1);
            return;
        }
        task.bindView(view, updater);
    }

    /**
     * Used on the first constructor's failure paths: removes the source only when the caller asked
     * for deletion, then shows a debug toast.
     */
    private static void reportError(final boolean delete, final String path, final String text) {
        if (delete && path != null) {
            FileUtils.deletePath(path);
        }
        ToastUtils.showDebugToastText(text);
    }

    public static boolean isPending(String path) {
        return pendingTasks.containsKey(path);
    }

    public String getPath() {
        return path;
    }

    @Override
    public void onProgress(long sent) {
        // Converts bytes sent into a percentage of the uploader's length: 512 of 2048 bytes gives
        // 25, and values above 100 are capped.
        int percent = (int) (100L * sent / uploader.getLength());
        setProgress(percent <= 100 ? percent : 100);
    }

    @Override
    public void run() {
        UploadResponse response = null;
        if (uploader != null) {
            // Posts state -2 to a bound view before the upload starts.
            markCancelled();
            response = uploader.upload();
            final UploadResponse r = response;

            // The outcome is handled on the Handler's thread, which is also where views are
            // updated and the map entry is removed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (r.isSuccess()) {
                        // The MD5 from the upload info becomes the image key in the completed
                        // message, in place of the local path.
                        String url = r.getInfo().getMd5();

                        // If the cache check fails for this key and local file, a debug toast is
                        // shown and the local file is deleted.
                        if (!ImageLoader.isImageCached(url, path)) {
                            ToastUtils.showDebugToast(R.string.rename_fail);
                            FileUtils.deletePath(path);
                        }

                        TransferListener taskCallback = callback.get();
                        if (taskCallback != null) {
                            taskCallback.onUploadCompleted(new Type102Message(url, url, width, height), sessionId, receiverId, taskId);
                        }
                        if (isAttached()) {
                            progress = 100;
                            notifyView();
                        }
                    } else {
                        markFailed();
                    }

                    // Removed on success and failure alike, so isUploading turns false once the
                    // result has been handled.
                    pendingTasks.remove(path);
                }
            });
        }
    }
}

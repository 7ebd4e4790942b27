/*
 * Manages video files under a "video" folder in the data cache directory, each named by the MD5 of
 * its URL. downloadVideo exports a video to the application's video directory as MD5.mp4. If the
 * export already exists it only shows a toast, if the cached file exists it copies it, and
 * otherwise it downloads into the cache first and then copies. The copy runs on an AsyncTask,
 * after which the destination is passed to the media scanner and the shared progress dialog is
 * dismissed.
 */
package com.galrarel.android.hotchat.core.cache3;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.CoreApplication;
import com.galrarel.android.hotchat.core.net.download.CurrentDownloadQueue;
import com.galrarel.android.hotchat.core.net.download.DownloadInfo;
import com.galrarel.android.hotchat.core.net.download.DownloadTask;
import com.galrarel.android.hotchat.core.network.upload.UploadUrls;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.UUID;

public class VideoDownloader {

    /**
     * 生成视频文件名，并创建目录
     */
    public static String generateVideoPath() {
        String videoDir = getVideoDir();
        FileUtils.createDir(videoDir);
        // Creates the directory first, then names the file with a random UUID and no extension.
        return videoDir + UUID.randomUUID();
    }

    /**
     * Hashes the URL exactly as given. isVideoDownloaded resolves the URL before calling this, so
     * both forms must agree for a lookup to hit.
     */
    public static String getVideoPath(String url) {
        String fileName = FileUtils.getMd5(url);
        return getVideoDir() + fileName;
    }

    public static void downloadVideo(Context context, String url) {
        String fileName = FileUtils.getMd5(url);
        // The export target lives in the application's video directory with a .mp4 suffix,
        // separate from the cache copy that getVideoPath names.
        String targetFilePath = LibApplication.getInstance().getVideoDir() + fileName + ".mp4";
        if (FileUtils.isFile(targetFilePath)) {
            ToastUtils.showToastText(targetFilePath + " " + LibApplication.getStringRes(R.string.existed));
        } else {
            String path = getVideoPath(url);
            if (FileUtils.isFile(path)) {
                // The file is already cached, so no download is needed: the dialog is shown and
                // the copy starts straight away.
                ToastUtils.showProgressDialogRes(context, R.string.downloading, true, true);
                scanAndCopyFile(path, targetFilePath);
            } else {
                downloadToFile(context, url, path, targetFilePath);
            }
        }
    }

    private static void downloadToFile(Context context, String url, final String path, final String targetFilePath) {
        // The progress dialog has a maximum of 100 and is advanced in onProgress from
        // downloadInfo.getProgress().
        ToastUtils.showProgressDialogResMax(context, R.string.downloading, 100, true, false);
        DownloadInfo info = new DownloadInfo(url, path, true, false);
        // 设置downloadListener的内存防护
        final SoftReference<Context> contextRef = new SoftReference<Context>(context);
        CurrentDownloadQueue.getInstance().start(info, new DownloadTask.DownloadListener() {
            @Override
            public void onComplete(DownloadInfo downloadInfo) {
                ToastUtils.dismissProgressDialog();

                // The copying dialog appears only while the context is still alive, but the copy
                // below runs either way.
                Context ctx = contextRef.get();
                if (ctx != null) {
                    ToastUtils.showProgressDialogRes(ctx, R.string.copying_file, true, true);
                }
                scanAndCopyFile(path, targetFilePath);
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String errorString) {
                // On error the dialog is closed and a failure toast is shown. No copy is
                // attempted.
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.download_fail);
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                ToastUtils.setProgressDialogProgress(downloadInfo.getProgress());
            }
        }, false);
    }

    /**
     * Moves the local file to the cache path for the resolved URL and returns renameFile's result.
     */
    public static boolean isVideoDownloaded(String localPath, String url) {
        return FileUtils.renameFile(localPath, getVideoPath(UploadUrls.resolveUrl(url)));
    }

    public static String getVideoDir() {
        return CoreApplication.getInstance().getDataCacheDir() + "video" + File.separator;
    }

    /**
     * The copy runs in doInBackground off the main thread. onPostExecute then runs on the main
     * thread, where the dialog and toast calls happen.
     */
    private static void scanAndCopyFile(final String sourceFile, final String destFile) {
        AsyncTask<Object, Object, Boolean> copyTask = new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                return FileUtils.copyFile(sourceFile, destFile);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The scan is requested even when the copy failed. On success, it makes the
                // exported file visible to media apps.
                MediaScannerConnection.scanFile(LibApplication.getInstance(), new String[] { destFile }, null, null);
                ToastUtils.dismissProgressDialog();
                if (result) {
                    ToastUtils.showToastText(destFile + " "
                            + LibApplication.getStringRes(R.string.download_success));
                } else {
                    ToastUtils.showToast(R.string.download_fail);
                }
            }

        };
        copyTask.execute();
    }

}

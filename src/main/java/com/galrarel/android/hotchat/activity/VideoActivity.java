/*
 * Plays a video given in the intent either as a remote URL or as a local file path, showing a
 * preview image until playback is prepared. For a URL, the video plays from its local cache file
 * if one exists. Otherwise it is downloaded through the shared download queue, whose callback
 * drives the round progress bar and starts playback on completion. playVideo sets up the VideoView
 * and finishes the activity when playback ends. For an early playback error it hands the video to
 * BrowserUtil once. onDestroy cancels any pending download and stops playback.
 */
package com.galrarel.android.hotchat.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.cache3.VideoDownloader;
import com.galrarel.android.hotchat.core.net.download.CurrentDownloadQueue;
import com.galrarel.android.hotchat.core.net.download.DownloadInfo;
import com.galrarel.android.hotchat.core.net.download.DownloadTask;
import com.galrarel.android.hotchat.core.network.upload.UploadUrls;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.BrowserUtil;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.RoundProgressBar;

public class VideoActivity extends BaseActivity {

    /**
     * Set only when a download is started, so onDestroy cancels nothing when the file was already
     * cached or local.
     */
    private DownloadInfo downloadTask;

    // false 表示自动播放时，尚无回退到浏览器
    private boolean fallbackUsed;

    private DownloadCallback downloadCallback;

    /**
     * Creates one listener lazily and reuses it for any download started here.
     */
    private DownloadCallback getDownloadCallback() {
        if (downloadCallback == null) {
            downloadCallback = new DownloadCallback();
        }
        return downloadCallback;
    }

    private void playVideo(final String video) {

        // 消除加载视图
        findViewById(R.id.progress).setVisibility(View.INVISIBLE);

        VideoView videoView = (VideoView) findViewById(R.id.video);
        videoView.setMediaController(new MediaController(this, true));

        videoView.setVideoPath(video);
        videoView.start();

        // Taken right after start(); the error listener compares against it to tell an early
        // failure from a later one.
        final long startTime = System.currentTimeMillis();
        videoView.requestFocus();

        // 准备好播放
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                findViewById(R.id.pic).setVisibility(View.INVISIBLE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // An error within 1000 ms of start, e.g. at 400 ms, shows the install-player notice and
        // opens the video through BrowserUtil. A later one, e.g. at 2500 ms, finishes the activity
        // with an error toast. Returning true marks the error handled, so VideoView shows no
        // default error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (!fallbackUsed) {
                    if (System.currentTimeMillis() - startTime > 1000) {
                        finish();
                        ToastUtils.showToast(R.string.play_error); // 播放出错
                    } else {
                        // 开始播放后一秒内出错：提示安装播放器，并交给外部打开
                        ToastUtils.showToast(R.string.install_play_video_notify);
                        BrowserUtil.openUrl(VideoActivity.this, video);
                        fallbackUsed = true;
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);

        String url = getIntent().getStringExtra("video_url");
        String path = getIntent().getStringExtra("video_path");
        String picUrl = getIntent().getStringExtra("pic_url");
        String picPath = getIntent().getStringExtra("pic_path");

        // With neither extra there is nothing to play. Each branch below needs exactly one of the
        // two; if both are set, neither branch runs.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(path)) {
            finish();
        } else {

            ImageView pic = (ImageView) findViewById(R.id.pic);
            if(!TextUtils.isEmpty(url) && TextUtils.isEmpty(path)) {
                // 先显示一张按需下载的图片
                ImageLoader.showImage(pic, UploadResponse.buildUrl(picUrl), 0, 0, 0);

                // The URL is resolved before the cache path is derived, so the cache lookup and
                // the download use the same resolved URL.
                url = UploadUrls.resolveUrl(url);
                String localPath = VideoDownloader.getVideoPath(url);

                if (FileUtils.isFile(localPath)) {
                    playVideo(localPath);
                } else {
                    downloadTask = new DownloadInfo(url, localPath, true, false);
                    CurrentDownloadQueue.getInstance().start(downloadTask, getDownloadCallback());
                }
            }else if(!TextUtils.isEmpty(path) && TextUtils.isEmpty(url)){
                // A local video's preview comes from pic_path; if decoding returns null the image
                // view is left as it is.
                BitmapUtils.DecodedBitmap decodedBitmap = BitmapUtils.decodeBitmap(picPath);
                if (decodedBitmap != null) {
                    pic.setImageBitmap(decodedBitmap.getBitmap());
                }

                // If the path is not an existing file, nothing plays.
                if (FileUtils.isFile(path)) {
                    playVideo(path);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            CurrentDownloadQueue.getInstance().cancel(downloadTask);
        }

        // Pauses first when still playing; stopPlayback runs in every case.
        VideoView videoView = (VideoView) findViewById(R.id.video);
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        videoView.stopPlayback();
    }

    private class DownloadCallback extends DownloadTask.DownloadListener {

        @Override
        public void onComplete(DownloadInfo info) {
            // Plays the downloaded file at the path the task was created with.
            playVideo(info.getPath());
        }

        @Override
        public void onError(DownloadInfo info, String message) {
            // Only a toast is shown: the activity stays open with the preview image.
            ToastUtils.showToast(R.string.download_fail);
        }

        @Override
        public void onProgress(DownloadInfo info) {
            ((RoundProgressBar) findViewById(R.id.progress)).setProgress(info.getProgress());
        }
    }
}

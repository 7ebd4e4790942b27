/*
 * Shows a video post in the follow feed as a first-frame image with a play button, and on tap
 * either plays the locally cached file or downloads it through the shared CurrentDownloadQueue
 * while a round progress bar shows progress. The bind methods set url and localPath and load the
 * first frame; bindBlogCompact and refreshBinding also reattach to a still-running download of the
 * same url, so progress survives view recycling. Playback goes through a shared VideoViewHolder
 * that remembers the last started VideoView, so starting one item pauses another;
 * setVideoViewContainer must be called before the first play. MediaPlayer callbacks swap the first
 * frame and the video, and a long press opens a dialog to collect or report the post.
 */
package com.galrarel.android.hotchat.activity.circleout.followfriends;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.FollowFriendsAdapter;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.activity.friendscircle.view.VideoViewHolder;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.cache3.VideoDownloader;
import com.galrarel.android.hotchat.core.net.download.CurrentDownloadQueue;
import com.galrarel.android.hotchat.core.net.download.DownloadInfo;
import com.galrarel.android.hotchat.core.net.download.DownloadTask;
import com.galrarel.android.hotchat.core.model.News.FollowPersonsModel;
import com.galrarel.android.hotchat.core.network.upload.UploadUrls;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.BrowserUtil;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.CustomImageView;
import com.galrarel.android.hotchat.lib.widget.FixedAspectRatioRelativeLayout;
import com.galrarel.android.hotchat.lib.widget.RoundProgressBar;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

public class FollowVideoView extends BaseFollowItemView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * Remote video address resolved at bind time; findSelfPraise matches it against the queue's
     * current task to tell whether this item's download is in progress.
     */
    private String url;
    /**
     * Cache location for url from VideoDownloader; whether a file exists there decides in onClick
     * between playing and downloading.
     */
    private String localPath;
    private FixedAspectRatioRelativeLayout frameLayout;
    private CustomImageView firstFrame;
    private VideoView videoView;
    private RoundProgressBar progressBar;
    private ImageView playButton;
    /**
     * Shared across feed items and read by pauseOtherVideos, so it must be set before any play.
     */
    private VideoViewHolder videoViewContainer;
    /**
     * Download this view currently listens to; clearAvatar detaches its listener and drops it so a
     * recycled view stops receiving progress for an old item.
     */
    private DownloadInfo downloadTask;
    /**
     * True after each bind and after playback completes, so the next playVideo calls setVideoPath;
     * left false while the same path is loaded so a paused video resumes instead of reopening.
     */
    private boolean needsSetPath;
    /**
     * Set only by the full bindBlog path from displayImage's result; when false, refreshBinding
     * requests the first frame again.
     */
    private boolean firstFrameLoaded;

    public FollowVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs at least one photo, since get(0) is read either way; only with exactly one photo are
     * sizes computed from its text width and height, which throw NumberFormatException if not
     * numeric. Example: screen width 1080 and a photo 1080 wide by 1920 high give 1080 / (1920 /
     * 1080) = 607. With more photos both sizes stay 0 and the layout params are left unchanged.
     */
    private void loadFirstFrame(FollowPersonsModel.FeedItem feedItem, boolean showColor) {
        int width = 0;
        int height = 0;
        if (feedItem.getPhotos().size() == 1) {
            width = ScreenUtils.getScreenWidth();
            height = (int) (width / (Double.parseDouble(feedItem.getPhotos().get(0).getHeight()) / Double.parseDouble(feedItem.getPhotos().get(0).getWidth())));

            firstFrame.getLayoutParams().width = height;
            firstFrame.getLayoutParams().height = width;
            videoView.getLayoutParams().width = height;
            videoView.getLayoutParams().height = width;
        }
        // Both branches load the same photo over a placeholder color from the palette; only the
        // showColor path records whether the image was already shown.
        if (showColor) {
            firstFrameLoaded = ImageLoader.displayImage(firstFrame, UploadResponse.buildUrl(feedItem.getPhotos().get(0).getUrl()), height, width, Color.parseColor(ColorPalette.nextColor()), true);
        } else {
            ImageLoader.showImage(firstFrame, UploadResponse.buildUrl(feedItem.getPhotos().get(0).getUrl()), height, width, Color.parseColor(ColorPalette.nextColor()), true);
        }
    }

    /**
     * Relies on needsSetPath to choose between opening path and resuming, and registers this
     * VideoView in the holder after starting so the next item to play can pause it.
     */
    private void playVideo(String path) {
        pauseOtherVideos();
        if (needsSetPath) {
            needsSetPath = false;
            videoView.setVideoPath(path);
            videoView.setVisibility(View.VISIBLE);
        }
        videoView.start();
        videoView.requestFocus();
        videoViewContainer.setVideoView(videoView);
    }

    /**
     * Resets to the idle look, then adopts the queue's current task only if it is for this url and
     * in state 2, pointing its listener at this view and blocking taps so a second download cannot
     * be queued; otherwise taps are allowed again and progress is hidden.
     */
    private void findSelfPraise() {
        firstFrame.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
        videoView.setVisibility(INVISIBLE);
        DownloadInfo currentTask = CurrentDownloadQueue.getInstance().getCurrentTask();
        // state 2: this video is still downloading
        if (currentTask != null && StringUtils.isEqual(url, currentTask.getUrl()) && currentTask.getState() == 2) {
            downloadTask = currentTask;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(currentTask.getProgress());
            DownloadTask task = currentTask.getTask();
            if (task != null) {
                task.setListener(downloadListener, true);
                // Taps stay blocked only when a live DownloadTask took the listener, since
                // otherwise no callback would unblock them.
                frameLayout.setClickable(false);
            }
        } else {
            progressBar.setVisibility(INVISIBLE);
            frameLayout.setClickable(true);
        }
    }

    private void pauseOtherVideos() {
        VideoView oldVideo = videoViewContainer.getVideoView();
        if (oldVideo != null && oldVideo != videoView && oldVideo.isPlaying()) {
            oldVideo.pause();
        }
    }

    /**
     * Called when the item is recycled: clears the picture, stops playback and detaches from any
     * download so callbacks for the old post no longer touch these views.
     */
    @Override
    public void clearAvatar() {
        super.clearAvatar();

        firstFrame.setImageResource(R.drawable.transparent);

        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // stopPlayback releases the player, so the next play needs setVideoPath again; the next
        // bind arranges that by setting needsSetPath.
        videoView.stopPlayback();

        if (downloadTask != null) {
            DownloadTask task = downloadTask.getTask();
            if (task != null) {
                task.detachListener();
            }
            downloadTask = null;
        }
    }

    /**
     * Does nothing video-specific when the post has no video, in which case url and localPath keep
     * their values from the previous bind.
     */
    @Override
    public void bindBlog(FollowPersonsModel.FeedItem feedItem, int lookLayout, FollowFriendsAdapter adapter) {
        super.bindBlog(feedItem, lookLayout, adapter);
        if (!TextUtils.isEmpty(feedItem.getVideo())) {
            needsSetPath = true;
            url = UploadUrls.resolveUrl(feedItem.getVideo());
            localPath = VideoDownloader.getVideoPath(url);
            firstFrame.setVisibility(VISIBLE);
            playButton.setVisibility(VISIBLE);
            videoView.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
            loadFirstFrame(feedItem, true);
        }
    }

    /**
     * Unlike bindBlog, reattaches to a running download through findSelfPraise and loads the frame
     * without updating firstFrameLoaded.
     */
    @Override
    public void bindBlogCompact(FollowPersonsModel.FeedItem feedItem, int lookLayout, FollowFriendsAdapter adapter) {
        super.bindBlogCompact(feedItem, lookLayout, adapter);
        if (!TextUtils.isEmpty(feedItem.getVideo())) {
            needsSetPath = true;
            url = UploadUrls.resolveUrl(feedItem.getVideo());
            localPath = VideoDownloader.getVideoPath(url);
            findSelfPraise();
            loadFirstFrame(feedItem, false);
        }
    }

    /**
     * followData comes from the base class and must hold at least one photo here.
     */
    @Override
    protected void refreshBinding() {
        super.refreshBinding();

        findSelfPraise();

        // Falls back to a square screen-width request when the full bind did not already show the
        // first frame.
        if (!firstFrameLoaded) {
            ImageLoader.showImage(firstFrame, UploadResponse.buildUrl(followData.getPhotos().get(0).getUrl()),
                    ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth());
        }
    }

    /**
     * Three cases: a cached file that is playing is paused, a cached file that is not playing is
     * played, and a missing file is downloaded, with downloadListener starting playback once it
     * completes.
     */
    @Override
    public void onClick(View v) {
        if (FileUtils.isFile(localPath)) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setVisibility(VISIBLE);
            } else {
                firstFrame.setVisibility(View.GONE);
                playButton.setVisibility(GONE);
                playVideo(localPath);
            }
        } else {
            downloadTask = new DownloadInfo(url, localPath, true, false);
            progressBar.setVisibility(VISIBLE);
            playButton.setVisibility(GONE);
            CurrentDownloadQueue.getInstance().start(downloadTask, downloadListener);
            // Taps are re-enabled by the listener's onComplete, onError and onCancel.
            frameLayout.setClickable(false);
        }
    }

    /**
     * Puts the item back to its idle look and forces the next tap to reopen the file from the
     * start.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        frameLayout.setBackgroundColor(getContext().getResources().getColor(R.color.edit_video_bg));
        firstFrame.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        needsSetPath = true;
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion;
     * the file is offered to an external app instead.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtils.showToast(R.string.install_play_video_notify);
        if (localPath != null) {
            BrowserUtil.openFile(getContext(), localPath);
        }
        return true;
    }

    /**
     * All taps and long presses arrive through frameLayout, which is why setClickable on it gates
     * starting downloads and playback.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        frameLayout = (FixedAspectRatioRelativeLayout) findViewById(R.id.video_frame);
        firstFrame = (CustomImageView) findViewById(R.id.video_first_frame);
        videoView = (VideoView) findViewById(R.id.video_view);
        progressBar = (RoundProgressBar) findViewById(R.id.progress);
        playButton = (ImageView) findViewById(R.id.video_play);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        frameLayout.setOnClickListener(this);
        frameLayout.setOnLongClickListener(this);
    }

    /**
     * Position 0 collects the post with type "2" and the first photo's url, size and dimensions;
     * position 1 opens ReportActivity with the post. Returning true consumes the long press so no
     * click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        final ChoiceDialog choiceDialog = new ChoiceDialog<>(getContext(), new ItemSelectListener<Object>() {
            @Override
            public void onItemSelected(Dialog dialog, PopupWindow popupWindow, int position, String text, String value, long id, Object data) {
                FollowPersonsModel.FeedItem blog = followData;
                if (blog != null) {
                    switch (position) {
                        case 0:
                            collectBlog(CurrentUserManager.getCurrentUser().getUserId(), "2", blog.getIndexInfo().getOwner(), blog.getVideo(), blog.getPhotos().get(0).getUrl(), blog.getPhotos().get(0).getWidth() + "", blog.getPhotos().get(0).getHeight() + "", blog.getVideoSize(), blog.getPhotos().get(0).getSize());
                            break;
                        case 1:
                            getContext().startActivity(new Intent(getContext(), ReportActivity.class).putExtra("friend_blog", blog));
                            break;
                    }
                }
            }
        });
        choiceDialog.setTitleColor(getContext().getResources().getColor(R.color.notification_name));
        choiceDialog.setTitle(getContext().getResources().getString(R.string.options));
        choiceDialog.getListController().setTexts(new String[]{getContext().getResources().getString(R.string.collect), getContext().getResources().getString(R.string.report)});
        // scrollState from the base class acts as a gate: the dialog shows only while it is
        // enabled, and it is disabled as the dialog opens.
        if (scrollState.isEnabled()) {
            scrollState.setEnabled(false);
            choiceDialog.show();
        }
        return true;
    }

    /**
     * The first frame stays up until the player is prepared, so no empty video surface is shown.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        frameLayout.setBackgroundColor(getContext().getResources().getColor(R.color.friends_video_bg));
        firstFrame.setVisibility(View.INVISIBLE);
        playButton.setVisibility(INVISIBLE);
        videoView.setVisibility(View.VISIBLE);
    }

    public void setVideoViewContainer(VideoViewHolder videoViewContainer) {
        this.videoViewContainer = videoViewContainer;
    }

    /**
     * Shared by downloads started in onClick and tasks adopted in findSelfPraise; every end state
     * re-enables taps.
     */
    private DownloadTask.DownloadListener downloadListener = new DownloadTask.DownloadListener() {
        @Override
        public void onComplete(DownloadInfo downloadInfo) {
            progressBar.setVisibility(INVISIBLE);
            frameLayout.setClickable(true);
            // Plays from the path the download reports rather than from localPath.
            playVideo(downloadInfo.getPath());
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg) {
            progressBar.setVisibility(INVISIBLE);
            playButton.setVisibility(VISIBLE);
            frameLayout.setClickable(true);
            ToastUtils.showToast(R.string.download_fail);
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            progressBar.setProgress(downloadInfo.getProgress());
        }

        @Override
        public void onCancel(DownloadInfo downloadInfo) {
            progressBar.setVisibility(INVISIBLE);
            frameLayout.setClickable(true);
        }
    };
}

/*
 * Shows a video post as a cover image with a play icon and plays it inline once the file is on
 * disk. A tap plays or pauses a cached file, or else starts a download through the shared
 * CurrentDownloadQueue; taps stay blocked until the download listener reports an end, and
 * completion starts playback. A VideoViewHolder given to several rows records the last VideoView
 * started, so starting one pauses the other. Binding computes the video url and local path, the
 * MediaPlayer callbacks swap cover and video, and clearAvatar and onRecycle stop playback.
 */
package com.galrarel.android.hotchat.activity.friendscircle.view;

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
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.FriendCircleAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.cache3.VideoDownloader;
import com.galrarel.android.hotchat.core.net.download.CurrentDownloadQueue;
import com.galrarel.android.hotchat.core.net.download.DownloadInfo;
import com.galrarel.android.hotchat.core.net.download.DownloadTask;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogItem;
import com.galrarel.android.hotchat.core.network.upload.UploadUrls;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.BrowserUtil;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.CustomImageView;
import com.galrarel.android.hotchat.lib.widget.FixedAspectRatioRelativeLayout;
import com.galrarel.android.hotchat.lib.widget.RoundProgressBar;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

public class FriendCircleVideoView extends FriendCircleBaseView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnLongClickListener {
    private FixedAspectRatioRelativeLayout videoFrame;
    private CustomImageView firstFrame;
    private ImageView playIcon;
    private VideoView videoView;
    /**
     * True when the next play must load videoPath into the VideoView. It is set on each bind with
     * a video and after completion, and cleared once the path is set.
     */
    private boolean needsPrepare;
    /**
     * Set through setVideoViewContainer; deleteBlog and showMoreMenu dereference it, so it must be
     * set before the first play.
     */
    private VideoViewHolder videoContainer;
    private RoundProgressBar progressBar;
    /**
     * Resolved video url, also compared with the url of the queue's current task; videoPath is the
     * local file derived from it.
     */
    private String videoKey;
    private String videoPath;
    /**
     * The download this row started or re-attached to, kept so clearAvatar can detach its listener
     * when the row is cleared.
     */
    private DownloadInfo currentTask;
    /**
     * Written only by the animated cover load; rebind reloads the cover when it is false.
     */
    private boolean coverLoaded;

    /**
     * Every end state hides the progress ring and re-enables taps on the frame; success goes
     * straight into playback of the downloaded path.
     */
    private DownloadTask.DownloadListener downloadListener = new DownloadTask.DownloadListener() {

        @Override
        public void onComplete(DownloadInfo info) {
            progressBar.setVisibility(View.INVISIBLE);
            videoFrame.setClickable(true);
            deleteBlog(info.getPath());
        }

        @Override
        public void onProgress(DownloadInfo info) {
            progressBar.setProgress(info.getProgress());
        }

        @Override
        public void onCancel(DownloadInfo info) {
            progressBar.setVisibility(View.INVISIBLE);
            videoFrame.setClickable(true);
        }

        @Override
        public void onError(DownloadInfo info, String what) {
            progressBar.setVisibility(View.INVISIBLE);
            videoFrame.setClickable(true);
            // Only the error path restores the play icon that onClick hid when the download
            // started.
            playIcon.setVisibility(View.VISIBLE);
            ToastUtils.showToast(R.string.download_fail);
        }
    };

    public FriendCircleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void showCover(BlogItem blog, boolean needAnim) {
        // A cover is shown only for posts with exactly one photo; any other count leaves
        // firstFrame as it was.
        if (blog.getPhotos().size() == 1) {
            int height = 0;
            int width = 0;
            // Example: a 1080-pixel screen and a cover with height "1280" and width "720" give
            // scale 1280/720 ≈ 1.778, height 1080 and width (int)(1080/1.778) = 607. When both
            // sizes are "0", the layout is left unchanged and the load is requested at 0 by 0.
            if (!blog.getPhotos().get(0).getHeight().equals("0")
                    || !blog.getPhotos().get(0).getWidth().equals("0")) {
                // height follows the screen width, width keeps the cover's aspect ratio
                height = ScreenUtils.getScreenWidth();
                double scale = Double.parseDouble(blog.getPhotos().get(0)
                        .getHeight())
                        / Double.parseDouble(blog.getPhotos().get(0).getWidth());
                width = (int) (height / scale);
                firstFrame.getLayoutParams().height = height;
                firstFrame.getLayoutParams().width = width;

                videoView.getLayoutParams().width = width;
                videoView.getLayoutParams().height = height;
            }

            // Only the animated path keeps the load result for rebind; both paths use the #EFEFF4
            // placeholder colour and pass true as the last argument.
            if (needAnim) {
                coverLoaded = ImageLoader.displayImage(firstFrame, UploadResponse
                                .buildUrl(blog.getPhotos().get(0).getUrl()),
                        width, height,
                        Color.parseColor("#EFEFF4"), true);
            } else {
                ImageLoader.showImage(firstFrame, UploadResponse.buildUrl(blog.getPhotos()
                        .get(0).getUrl()), width, height,
                        Color.parseColor("#EFEFF4"), true);

            }
        }
    }

    /**
     * Pauses only while playing, then shows the play icon and returns true. With flag set it also
     * calls stopPlayback, which releases the player, whether or not the video was playing. Both
     * callers in this class ignore the result.
     */
    private boolean pauseVideo(boolean flag) {
        boolean pasued = false;

        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                pasued = true;
                playIcon.setVisibility(View.VISIBLE);
            }

            if (flag) {
                videoView.stopPlayback();
            }
        }

        return pasued;
    }

    /**
     * Starts inline playback of path: it first pauses the other row's video recorded in the
     * holder, sets the path only when needsPrepare is true, then starts playback and records this
     * VideoView in the holder. It runs after a download completes and when a cached file is
     * tapped.
     */
    private void deleteBlog(String path) {
        videoView.setVisibility(View.VISIBLE);
        showMoreMenu();
        if (needsPrepare) {
            needsPrepare = false;
            videoView.setVideoPath(path);
        }

        // When needsPrepare is false the path set earlier is kept, so a paused video resumes
        // instead of loading again.
        videoView.start();
        videoView.requestFocus();
        videoContainer.setVideoView(videoView);
    }

    /**
     * Resets the row to its cover state. If the queue's current download is for this video and
     * still in state 2, the row re-attaches to it, so a view rebound mid-download shows the
     * progress ring again.
     */
    private void togglePraise() {
        videoView.setVisibility(View.GONE);
        firstFrame.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);

        DownloadInfo task = CurrentDownloadQueue.getInstance()
                .getCurrentTask();

        // state 2: this video is still being downloaded
        if (task != null && StringUtils.isEqual(videoKey, task.getUrl())
                && task.getState() == 2) {
            // Remembered so clearAvatar can detach this listener later.
            currentTask = task;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(task.getProgress());

            DownloadTask taskObj = task.getTask();

            if (taskObj != null) {
                taskObj.setListener(downloadListener, true);

                // Taps are blocked only when a listener was actually attached, because only the
                // listener re-enables them.
                videoFrame.setClickable(false);
            }
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            videoFrame.setClickable(true);
        }
    }

    private void showMoreMenu() {
        // The holder holds the last VideoView that deleteBlog started, possibly from another row
        // given the same holder.
        VideoView preview = videoContainer.getVideoView();

        if (preview != null) {
            // Only a different row's video is paused; this row's own view is left to the start
            // call that follows.
            if (preview != videoView) {
                if (preview.isPlaying()) {
                    preview.pause();
                }
            }
        }
    }

    @Override
    public void clearAvatar() {
        // Clears the cover, stops and releases the player, and detaches this row's listener from
        // its download task; no cancel call is made here, so the download itself is left in the
        // queue.
        super.clearAvatar();

        firstFrame.setImageResource(R.drawable.transparent);
        pauseVideo(true);

        if (currentTask != null) {
            DownloadTask task = currentTask.getTask();

            if (task != null) {
                task.detachListener();
            }

            currentTask = null;
        }
    }

    @Override
    public void bindBlogWithAnimation(BlogItem blog, int pos, FriendCircleAdapter fcAdapter, com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter fcAdapter1) {
        super.bindBlogWithAnimation(blog, pos, fcAdapter, fcAdapter1);

        // A post without a video keeps the previous videoKey, videoPath and visibilities. Unlike
        // bindBlog, this path sets the widgets directly and does not re-attach to a running
        // download.
        if (!TextUtils.isEmpty(blog.getVideo())) {
            needsPrepare = true;
            videoKey = UploadUrls.resolveUrl(blog.getVideo());
            videoPath = VideoDownloader.getVideoPath(videoKey);

            firstFrame.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);

            showCover(blog, true);
        }
    }

    @Override
    public void bindBlog(BlogItem blog, int pos, FriendCircleAdapter fcAdapter, com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter fcAdapter1) {
        super.bindBlog(blog, pos, fcAdapter, fcAdapter1);

        if (!TextUtils.isEmpty(blog.getVideo())) {
            needsPrepare = true;
            videoKey = UploadUrls.resolveUrl(blog.getVideo());
            videoPath = VideoDownloader.getVideoPath(videoKey);

            // Goes through togglePraise, which also re-attaches to a running download of the same
            // video.
            togglePraise();
            showCover(blog, false);
        }
    }

    @Override
    protected void rebind() {
        super.rebind();

        togglePraise();
        // If the animated load did not report success, the cover is requested again at a square
        // screen-width size; this needs at least one photo, because get(0) is called.
        if (!coverLoaded) {
            ImageLoader
                    .showImage(firstFrame, UploadResponse.buildUrl(blog.getPhotos()
                            .get(0).getUrl()), ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth());
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();

        // Pauses without releasing the player, unlike clearAvatar, then returns the row to its
        // cover state.
        pauseVideo(false);

        videoView.setVisibility(View.GONE);
        firstFrame.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // A file at videoPath means the video is already local, so a tap toggles play and pause.
        // Otherwise a new download is queued with this row's listener, and taps stay blocked until
        // it ends.
        if (FileUtils.isFile(videoPath)) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playIcon.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(GONE);
                firstFrame.setVisibility(View.GONE);
                deleteBlog(videoPath);
            }
        } else {
            currentTask = new DownloadInfo(videoKey, videoPath, true, false);
            progressBar.setVisibility(View.VISIBLE);
            playIcon.setVisibility(GONE);
            CurrentDownloadQueue.getInstance().start(currentTask,
                    downloadListener);

            videoFrame.setClickable(false);
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        // After playback ends the cover returns and needsPrepare is set, so the next tap loads the
        // path again before starting.
        firstFrame.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        videoFrame
                .setBackgroundColor(getContext().getResources().getColor(
                        R.color.edit_video_bg));
        videoView.setVisibility(View.GONE);
        needsPrepare = true;
    }

    @Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        // Returning true tells MediaPlayer the error was handled, so the completion callback is
        // not invoked as well. The local path is then handed to BrowserUtil to open outside the
        // row.
        ToastUtils.showToast(R.string.install_play_video_notify);

        if (videoPath != null) {
            BrowserUtil.openUrl(getContext(), videoPath);
        }

        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        videoFrame = (FixedAspectRatioRelativeLayout) findViewById(R.id.video_frame);
        firstFrame = (CustomImageView) findViewById(R.id.video_first_frame);
        progressBar = (RoundProgressBar) findViewById(R.id.progress);
        playIcon = (ImageView) findViewById(R.id.video_play);

        // Taps and long presses land on the frame, not the VideoView, so they work whether the
        // cover or the video is showing.
        videoFrame.setOnClickListener(this);
        videoFrame.setOnLongClickListener(this);
        videoView = (VideoView) findViewById(R.id.friends_video_view);
        // This view serves as the player's prepare, completion and error listener.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setBackgroundColor(getContext().getResources().getColor(
                R.color.transparent));
        videoView.setOnErrorListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // The blog is read when an option is picked, not when the press happens. Position 0
        // collects the video, position 1 opens the report screen.
        ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(getContext(), new ItemSelectListener<Object>() {
            @Override
            public void onItemSelected(Dialog dialog, PopupWindow popupWindow, int position, String label, String value, long id, Object payload) {
                final BlogItem blogItem = blog;
                if (blogItem != null) {
                    switch (position) {
                        case 0:
                            // Collects with the current user id, type string "2", owner, video,
                            // then the first photo's url, width, height and size along with the
                            // video size, so the post must have at least one photo.
                            collectBlog(CurrentUserManager.getCurrentUser().getUserId(),
                                    "2",
                                    blogItem.getIndexInfo().getOwner(),
                                    blogItem.getVideo(),
                                    blog.getPhotos().get(0).getUrl(),
                                    blog.getPhotos().get(0).getWidth() + "",
                                    blog.getPhotos().get(0).getHeight() + "", blog.getVideoSize(), blog.getPhotos().get(0).getSize());
                            break;
                        case 1:
                            getContext().startActivity(new Intent(getContext(), ReportActivity.class).putExtra("friend_blog", blogItem));
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        dialog.setTitleColor(getContext().getResources().getColor(R.color.notification_name));
        dialog.setTitle(getContext().getResources().getString(R.string.options));
        dialog.getListController().setTexts(new String[]{getContext().getResources().getString(R.string.collect),
                getContext().getResources().getString(R.string.report)
        });
        // The dialog is shown only while the bound adapter is enabled, and the adapter is disabled
        // first; the friends-circle adapter is checked before the home-page one.
        if (adapter != null) {
            if (adapter.isEnabled()) {
                adapter.setEnabled(false);
                dialog.show();
            }
        } else if (homeAdapter != null) {
            if (homeAdapter.isEnabled()) {
                homeAdapter.setEnabled(false);
                dialog.show();
            }
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {
        // The cover stays until the player is prepared; only then is it hidden and the video
        // shown. The play icon becomes INVISIBLE rather than GONE.
        videoFrame.setBackgroundColor(getContext().getResources().getColor(
                R.color.friends_video_bg));
        firstFrame.setVisibility(View.GONE);
        playIcon.setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Must be set before playback. Giving the same holder to several rows is what lets
     * showMoreMenu pause another row's video.
     */
    public void setVideoViewContainer(VideoViewHolder containerArg) {
        videoContainer = containerArg;
    }

}

/*
 * Previews one attached video in a square frame that shows its first-frame image with play and
 * delete buttons; tapping the frame plays or pauses the file in a CustomVideoView. In the
 * RegionLabel, title is the video file path, subtitle is the first-frame image path, and bottom
 * and right give the aspect ratio. MediaPlayer callbacks swap between the preview and the playing
 * video. A confirmed delete removes both files and notifies the OnVideoDeleteListener, which must
 * be set before data arrives because setVideoViewData calls it.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BrowserUtil;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.CustomVideoView;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表新鲜事时的视频列表视图
 *
 */
public class EditVideoView extends LinearLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

	public static interface OnVideoDeleteListener {

		void onDelete();

		void setEmptyState(boolean isEmpty);

		void setAddEnabled(boolean enabled);

		void notifyStateChanged();
	}

	/**
	 * Set whenever a new video is shown or playback completes, so that the next play loads the
	 * path again; a paused video resumes without reloading.
	 */
	private boolean needsReload;

	private ImageView
			firstFrame,
			playButton,
			deleteButton;

	private RelativeLayout frameLayout;

	private RegionLabel currentVideo;

	private CustomVideoView videoView;

	private List<Object> videoList = new ArrayList<>();

	private OnVideoDeleteListener listener;

	public EditVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The action runs only on confirm; cancel does nothing here.
	 */
	private void showDeleteConfirm(int msgResId, final Runnable action) {
		YesNoDialog dialog = new YesNoDialog(getContext());
		dialog.setTitle(LibApplication.getStringRes(msgResId));
		dialog.setListener(new YesNoDialog.OnYesNoListener() {
			@Override
			public void onConfirm(YesNoDialog dialog) {
				action.run();
			}

			@Override
			public void onCancel(YesNoDialog dialog) {

			}
		});
		dialog.show();
	}

	private void togglePlayback(final String videoPath) {
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setVisibility(VISIBLE);
				deleteButton.setVisibility(GONE);
			} else {
				// Setting the path only when a reload is due lets a pause followed by play
				// continue from the paused position.
				if (needsReload) {
					needsReload = false;
					videoView.setVideoPath(videoPath);
					videoView.setVisibility(VISIBLE);
				}
				playButton.setVisibility(GONE);
				deleteButton.setVisibility(GONE);
				videoView.start();
				videoView.requestFocus();
			}
		}
	}

	/**
	 * Removes the files at both paths from storage and forgets the current video and list.
	 */
	public void release() {
		videoView.stopPlayback();
		FileUtils.deletePath(currentVideo.title);
		FileUtils.deletePath(currentVideo.subtitle);
		videoList.clear();
		currentVideo = null;
	}

	/**
	 * 获取影视资源数据列表
	 */
	public List<Object> getVideoData() {
		return videoList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.friend_video_frame:
				// A missing file only shows a toast and leaves the preview unchanged.
				if (FileUtils.isFile(currentVideo.title)) {
					togglePlayback(currentVideo.title);
				} else {
					ToastUtils.showToast(R.string.file_not_exist);
				}
				break;

			case R.id.delete_video:
				showDeleteConfirm(R.string.delete_video, new Runnable() {
					@Override
					public void run() {
						release();
						listener.onDelete();
						listener.setAddEnabled(true);
						listener.setEmptyState(true);
					}
				});
				break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		videoView.setVisibility(GONE);
		playButton.setVisibility(VISIBLE);
		firstFrame.setVisibility(VISIBLE);
		deleteButton.setVisibility(VISIBLE);
		needsReload = true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		ToastUtils.showToast(R.string.install_play_video_notify);
		if (currentVideo != null) {
			BrowserUtil.openFile(getContext(), currentVideo.title);
		}
		// Falls back to opening the file outside the app; returning true marks the error as
		// handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		firstFrame = (ImageView) findViewById(R.id.video_first_pic);

		deleteButton = (ImageView) findViewById(R.id.delete_video);
		deleteButton.setOnClickListener(this);

		frameLayout = (RelativeLayout) findViewById(R.id.friend_video_frame);
		frameLayout.setOnClickListener(this);
		playButton = (ImageView) findViewById(R.id.friend_video_play);

		videoView = (CustomVideoView) findViewById(R.id.show_video);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		videoView.setVisibility(VISIBLE);
		firstFrame.setVisibility(GONE);
		playButton.setVisibility(GONE);
		deleteButton.setVisibility(GONE);
	}

	/**
	 * Clears the list first so it holds only this video; setVideoViewData on its own appends to
	 * videoList.
	 */
	public void setData(RegionLabel RegionLabel) {
		videoList.clear();
		setVideoViewData(RegionLabel);
	}

	void setOnDeleteVideoListener(OnVideoDeleteListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置视频视图数据
	 */
	public void setVideoViewData(RegionLabel label) {
		firstFrame.invalidate();
		currentVideo = label;
		videoList.add(currentVideo);
		needsReload = true;
		videoView.setVisibility(GONE);
		playButton.setVisibility(VISIBLE);
		firstFrame.setVisibility(VISIBLE);
		deleteButton.setVisibility(VISIBLE);
		//display First
		ImageLoader.showImage3(firstFrame, currentVideo.subtitle,
				ScreenUtils.getScreenWidth(), ScreenUtils.getScreenWidth());
		final int screenWidth = ScreenUtils.getScreenWidth();
		// Makes the frame square, as tall as the screen is wide.
		frameLayout.getLayoutParams().height = screenWidth;
		//side
		double side = (double) label.bottom / (double) label.right;
		firstFrame.getLayoutParams().height = screenWidth;
		// Width is the screen width divided by bottom/right: with right 640, bottom 480 and a
		// 1080px screen, side is 0.75 and the video is 1440px wide by 1080px high.
		videoView.getLayoutParams().width = (int) ((double) screenWidth / side);
		videoView.getLayoutParams().height = screenWidth;
		// A shown video reports non-empty and disables adding.
		listener.setEmptyState(false);
		listener.setAddEnabled(false);
		listener.notifyStateChanged();
	}
}

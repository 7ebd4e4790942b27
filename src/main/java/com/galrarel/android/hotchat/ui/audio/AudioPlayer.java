/*
 * Plays one voice clip at a time through a single lazily created MediaPlayer, loading it from a
 * local cache file and fetching that file through a serial download queue when it is missing. play
 * compares the requested URL and listener with the current ones: the same pair toggles pause and
 * resume, a new listener takes over the same track, and a new URL stops the old track and loads
 * the new source. Once prepared, playback starts unless the activity is paused, and a 200 ms
 * handler tick reports whole-second progress until any state dispatch cancels it. The paused flag
 * also keeps a finished download from starting playback.
 */
package com.galrarel.android.hotchat.ui.audio;

import android.media.MediaPlayer;
import android.os.Message;
import android.text.TextUtils;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.AudioRecorder;
import com.galrarel.android.hotchat.core.net.download.DownloadInfo;
import com.galrarel.android.hotchat.core.net.download.DownloadTask;
import com.galrarel.android.hotchat.core.net.download.SerialDownloadQueue;
import com.galrarel.android.hotchat.core.network.upload.UploadUrls;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MessageHandler.HandlerCallback, AudioPlayerController {

	private MediaPlayer mediaPlayer;

	/**
	 * Delivers the progress ticks (what 1) back to handleMessage.
	 */
	private MessageHandler handler = new MessageHandler(this);
	private PlaybackListener listener;
	/**
	 * Reset to -1 on each start so the first tick after it reports progress.
	 */
	private int lastRemaining = -1;
	private boolean paused;
	private boolean completed;
	/**
	 * False from choosing a new URL until onPrepared; play ignores repeat taps on that URL
	 * meanwhile.
	 */
	private boolean prepared;
	private String url;
	/**
	 * Resolved URL; it names the cache file and is matched against the finished download's URL.
	 */
	private String key;

	private PlaybackDownloadListener downloadCallback;

	private PlaybackDownloadListener getDownloadCallback() {
		if (downloadCallback == null) {
			downloadCallback = new PlaybackDownloadListener();
		}
		return downloadCallback;
	}

	private class PlaybackDownloadListener extends DownloadTask.DownloadListener {

		@Override
		public void onComplete(DownloadInfo info) {
			String url = info.getUrl();
			String path = info.getPath();
			// Skips downloads for an earlier track and does not start while the activity is
			// paused.
			if (TextUtils.equals(url, key) && !paused) {
				loadSource(path);
			}
		}

		@Override
		public void onError(DownloadInfo info, String errorCode) {
			ToastUtils.showToast(R.string.download_fail);
		}

	}

	private void dispatchState(PlaybackState state) {
		if (listener != null) {
			listener.onStateChanged(state);
		}
		// Any state change cancels pending ticks; scheduleProgress posts them again on the next
		// start.
		handler.removeMessages(1);
	}

	private void loadSource(String url) {
		try {
			// Reset lets the same player take a new data source after a previous track.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// Synchronous prepare, so onPrepared runs from here and starts playback unless paused.
			// An IOException is logged, the track is forgotten and STOP is sent.
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			this.url = null;
			dispatchState(PlaybackState.STOP);
		}
	}

	private void initPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		}
	}

	private void notifyTrackChanged() {
		if (listener != null) {
			listener.onTrackChanged();
		}
	}

	private void scheduleProgress() {
		if (listener != null) {
			listener.onPlaybackStarted();
		}
		lastRemaining = -1;
		handler.sendEmptyMessageDelayed(1, 200);
	}

	private void startPlayback() {
		mediaPlayer.start();
		completed = false;
	}

	private void pausePlayback() {
		mediaPlayer.pause();
	}

	@Override
	public void onActivityResume() {
		paused = false;
	}

	@Override
	public void onActivityPause() {
		if (mediaPlayer != null) {
			try {
				pausePlayback();
				dispatchState(PlaybackState.ACTIVITY_PAUSE);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} else {
			// Without a player there are no ticks to cancel, so the listener is told directly.
			if (listener != null) {
				listener.onStateChanged(PlaybackState.ACTIVITY_PAUSE);
			}
		}
		// Set last so a later onPrepared or download completion won't start playback until
		// onActivityResume.
		paused = true;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			// progress tick, re-posted every 200 ms until the state changes
			int duration = mediaPlayer.getDuration() / 1000;
			int position = mediaPlayer.getCurrentPosition() / 1000;
			// For example 65000 ms duration and 12500 ms position give 65, 12 and 53 seconds; the
			// listener hears only when this count changes.
			int remaining = duration - position;
			if (lastRemaining != remaining) {
				lastRemaining = remaining;
				if (listener != null) {
					listener.onProgress(position, duration, lastRemaining);
				}
			}
			handler.sendEmptyMessageDelayed(1, 200);
			break;
		}
		}
	}

	@Override
	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	@Override
	public void play(PlaybackListener listener, String url) {
		initPlayer();

		if (TextUtils.equals(this.url, url)) {
			// Still preparing or downloading, so a repeat tap is dropped.
			if (!prepared) {
				return;
			}
			if (listener == this.listener) {
				if (mediaPlayer.isPlaying()) {
					pausePlayback();
					dispatchState(PlaybackState.PAUSE);
				} else {
					startPlayback();
					scheduleProgress();
				}
			} else {
				// 点击不同的按钮播放同一个
				dispatchState(PlaybackState.STOP);
				// The old listener has already been sent STOP; the new one takes the prepared
				// track.
				this.listener = listener;
				startPlayback();
				scheduleProgress();
			}
		} else {
			// 切换另外一个url播放
			dispatchState(PlaybackState.STOP);
			this.listener = listener;
			notifyTrackChanged();

			this.url = url;
			prepared = false;
			this.key = UploadUrls.resolveUrl(this.url);
			String filePath = AudioRecorder.getPath(key);

			// A cached file plays at once; otherwise it is downloaded, and without a network only
			// a toast is shown.
			if (FileUtils.fileExists(filePath)) {
				loadSource(filePath);
			} else {
				if (NetworkUtil.isNetworkAvailable()) {
					SerialDownloadQueue.getInstance().start(new DownloadInfo(key, filePath, true, false),
							getDownloadCallback());
				} else {
					ToastUtils.showToast(R.string.check_network);
				}
			}
		}
	}

	@Override
	public void release() {
		// Ticks are removed first so none reaches handleMessage after the player is gone.
		handler.removeMessages(1);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Clearing the URL makes the next play treat any URL as a new track.
		url = null;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public PlaybackListener getListener() {
		return listener;
	}

	@Override
	public boolean isPlaying() {
		boolean playing = false;
		// With no player the call throws; it is caught and false is returned.
		try {
			playing = mediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playing;
	}

	public void pauseForAudioRecord() {
		if (mediaPlayer == null) {
			return;
		}
		pausePlayback();
		dispatchState(PlaybackState.PAUSE_ON_AUDIO_RECORD);
	}

	@Override
	public int getCurrentPosition() {
		int position = 0;
		try {
			position = mediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return position;
	}

	@Override
	public int getDuration() {
		int duration = 0;
		try {
			duration = mediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}

	@Override
	public boolean isCompleted() {
		return completed;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		dispatchState(PlaybackState.COMPLETE);
		completed = true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// Prepared while paused, the track waits; a later play with the same URL and listener
		// starts it.
		if (!paused) {
			startPlayback();
			scheduleProgress();
		}
	}

}

/*
 * Records microphone audio to AMR files in an app cache folder, keeping all recorder state in
 * static fields so only one recording exists at a time. startRecord waits 300 ms on a main-looper
 * handler and then calls prepareRecord, unless stopRecord has run in between. Either stopRecord or
 * the 60-second max-duration listener then stops and releases the MediaRecorder and hands over the
 * AudioFile with its measured duration. File paths come from getRecordDir, named either by a
 * random UUID from newFilePath or by the MD5 of a URL from getPath.
 */
package com.galrarel.android.hotchat.core.cache3;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.CoreApplication;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.network.upload.UploadUrls;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.StorageUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AudioRecorder {
	/** 当前正在录制的文件 */
	private static AudioFile currentFile;

	/** 录音操作Recorder */
	private static MediaRecorder recorder = null;

	private static Handler handler = new Handler(Looper.getMainLooper());

	/** 录制开始时间 */
	private static long startTime;

	/**
	 * Compared with startTime in the delayed start; it stays 0 until the first stopRecord.
	 */
	private static long stopTime;

	public static int getMaxAmplitude() {
		// Returns 0 whenever no recorder exists, before or after a recording.
		return recorder != null ? recorder.getMaxAmplitude() : 0;
	}

	public static String getPath(String tempUrl) {
		String md5Name = FileUtils.getMd5(tempUrl);
		// getRecordDir already ends with a separator, so the MD5 name is appended directly.
		return getRecordDir() + md5Name;
	}

	public static interface RecordCallback {
		void onStart();

		void onFinish(AudioFile file);
	}

	public static void startRecord(final String tempPath,
			final RecordCallback callback) {
		startTime = System.currentTimeMillis();
		EventBus.getInstance().subscribe(EventType.ISSUE_AUDIO_PROMPT_DISABLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A stop inside the 300 ms delay makes stopTime at least startTime: a start at
				// 1000 ms and a stop at 1200 ms leave nothing recorded when this runs at 1300 ms,
				// and the prompt is re-enabled instead.
				if (startTime <= stopTime) {
					EventBus.getInstance().subscribe(
							EventType.ISSUE_AUDIO_PROMPT_ENABLE);
				} else {
					try {
						prepareRecord(tempPath, callback);
						if (callback != null) {
							callback.onStart();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// prepareRecord has already released a half-built recorder in its finally
						// block before the exception reaches here.
						handleError(e);
					}
				}
			}
		}, 300);
	}

	public static boolean checkFileExists(String oldPath, String targetUrl) {
		String targetPath = getPath(UploadUrls.resolveUrl(targetUrl));
		// Moves the file at oldPath to the MD5 cache name of the resolved URL and returns the
		// rename result.
		return FileUtils.renameFile(oldPath, targetPath);
	}

	public static AudioFile stopRecord() {
		EventBus.getInstance().subscribe(EventType.ISSUE_AUDIO_PROMPT_ENABLE);
		stopTime = System.currentTimeMillis();
		AudioFile audio = null;
		// Returns null when nothing is recording, including a call inside the start delay or after
		// the max-duration listener has already finished.
		if (recorder != null) {
			try {
				// stop can throw, for example right after start; the recorder is released either
				// way.
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			currentFile.markStopped();
			audio = currentFile;
			currentFile = null;
		}
		return audio;
	}

	private static void handleError(Exception e) {
		// Only the exact setAudioSource failure message gets the permission toast; other errors
		// are only printed.
		if (e instanceof RuntimeException
				&& "java.lang.RuntimeException: setAudioSource failed."
						.equals(e.toString())) {
			ToastUtils.showToast(R.string.check_audio_recorder_permission);
		}
	}

	public static void prepareRecord(String path, final RecordCallback callback)
			throws IOException {
		// Without external storage no recorder is created and nothing is thrown.
		if (StorageUtils.isSdcardAvailable()) {
			currentFile = new AudioFile(path);
			recorder = new MediaRecorder();
			boolean started = false;
			try {
			// The setters follow the order MediaRecorder requires: source, output format, output
			// file, encoder, then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setOutputFile(currentFile.getPath());
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setMaxDuration(60 * 1000); // 设置按住不放，最大录音时长为60秒
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mediaRecorder, int what,
						int extra) {
					// Other info codes are ignored. Here the recording is closed out as in
					// stopRecord, but the file goes to onFinish instead of being returned, so a
					// later stopRecord finds no recorder.
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						try {
							recorder.stop();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						recorder.release();
						recorder = null;
						currentFile.markStopped();
						ToastUtils.showDebugToastText(LibApplication
								.getStringRes(R.string.finish_record));
						if (callback != null) {
							callback.onFinish(currentFile);
						}
						currentFile = null;
					}
				}
			});

			recorder.prepare();
			recorder.start();
			started = true;
			EventBus.getInstance().subscribe(EventType.ISSUE_AUDIO_RECORD);
			} finally {
				// Any failure before start releases the recorder and clears the state so the next
				// call starts fresh; the exception still propagates.
				if (!started) {
					recorder.release();
					recorder = null;
					currentFile = null;
				}
			}
		} else {
			ToastUtils.showToast(R.string.check_sdcard);
		}
	}

	/**
	 * 创建新的录音文件路径
	 */
	public static String newFilePath() {
		String recordDir = getRecordDir();
		FileUtils.createDir(recordDir);
		// The name has no extension; the directory is created first so the recorder can write into
		// it.
		return recordDir + UUID.randomUUID();
	}

	public static String getRecordDir() {
		return CoreApplication.getInstance().getDataCacheDir() + "audio"
				+ File.separator;
	}

	public static class AudioFile {
		private String path;
		private long startTime;
		private long duration;

		public AudioFile(String path) {
			this.path = path;
			// A null or empty path falls back to a fresh name from newFilePath.
			if (TextUtils.isEmpty(this.path)) {
				this.path = newFilePath();
			}
			// Timing starts when prepareRecord constructs the file, slightly before
			// recorder.start.
			startTime = System.currentTimeMillis();
		}

		public String getPath() {
			return path;
		}

		void markStopped() {
			duration = System.currentTimeMillis() - startTime;
		}

		/** 时长（秒），不足1秒按1秒计 */
		public long getDuration() {
			// Integer division truncates: 2900 ms gives 2, and 450 ms gives 0, which is reported
			// as 1.
			long factor = duration / 1000;
			return factor == 0 ? 1 : factor;
		}
	}
}

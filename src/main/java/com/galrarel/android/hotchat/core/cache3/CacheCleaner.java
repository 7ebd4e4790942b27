/*
 * Deletes the cached image, audio and video folders on a background AsyncTask while a progress
 * dialog shows, then reports a single outcome on the main thread. The image folder path is built
 * here; the other two come from AudioRecorder and VideoDownloader.
 */
package com.galrarel.android.hotchat.core.cache3;

import android.content.Context;
import android.os.AsyncTask;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.CoreApplication;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class CacheCleaner {

	public static void clearCache(final Context context) {
		ToastUtils.showProgressDialog(context, LibApplication
				.getStringRes(R.string.clear_cache), true, true);
		new AsyncTask<Object, Object, Boolean[]>() {

			@Override
			protected Boolean[] doInBackground(Object... params) {
				boolean del_pic = FileUtils
						.deletePath(CoreApplication.getInstance()
								.getDataCacheDir() + "image");
				boolean del_audio = FileUtils.deletePath(AudioRecorder
						.getRecordDir());

				boolean del_video = FileUtils.deletePath(VideoDownloader
						.getVideoDir());
				// checkResults depends on this order: index 0 is images, 1 is audio, 2 is video.
				return new Boolean[] { del_pic, del_audio, del_video };
			}

			@Override
			protected void onPostExecute(Boolean[] results) {
				ToastUtils.dismissProgressDialog();
				if (checkResults(results)) {
					ToastUtils.showToast(R.string.clear_finish);
				}
			}
		}.execute();
	}

	private static boolean checkResults(Boolean[] results) {
		// Only the first failure in that order is toasted, so failed audio and video deletions
		// show just the audio message.
		if (!results[0]) {
			ToastUtils.showToast(R.string.clear_pic_fail);
		} else if (!results[1]) {
			ToastUtils.showToast(R.string.clear_audio_fail);
		} else if (!results[2]) {
			ToastUtils.showToast(R.string.clear_video_fail);
		} else {
			return true;
		}
		return false;
	}
}

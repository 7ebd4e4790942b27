/*
 * Uploads a local file in the background with PicUploader and reports the outcome on the main
 * thread. doInBackground keeps the md5 from a successful UploadResponse and returns whether one
 * was set. onPostExecute passes that md5 to onResult, or calls onDone when none was obtained. The
 * callback is held through a SoftReference, so if none was given or it has been cleared, the
 * outcome is dropped.
 */
package com.galrarel.android.hotchat.activity.qrcode;

import android.os.AsyncTask;

import com.galrarel.android.hotchat.activity.TextCallback;
import com.galrarel.android.hotchat.core.upload.PicUploader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.net.http.ProgressListener;

import java.lang.ref.SoftReference;

public class UploadImageTask extends AsyncTask<String, Void, Boolean> {
	private String uploadedUrl;
	/**
	 * Given straight to PicUploader as what to upload; both code screens pass the saved image
	 * path.
	 */
	private String jid;
	private SoftReference<TextCallback> callbackRef;
	
	public UploadImageTask(TextCallback callback,String jid) {
		this.jid = jid;
		if (callback != null) {
			this.callbackRef = new SoftReference<TextCallback>(callback);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Progress reports are accepted but ignored.
		PicUploader uploader = new PicUploader(jid, new ProgressListener() {
			@Override
			public void onProgress(long workload) {
			}
		});
		UploadResponse response = uploader.upload();
		if (response.isSuccess()) {
			// The md5 reported for the upload is what callers receive as the result text.
			uploadedUrl = response.getInfo().getMd5();
		}
		// Returns false both for a failed response and for a successful one that carried no md5.
		return uploadedUrl != null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		TextCallback callback = null;
		if (callbackRef != null) {
			callback = callbackRef.get();
		}
		// This runs on the main thread, so callbacks may touch views and start activities.
		if (callback != null) {
			if (result) {
				callback.onResult(uploadedUrl);
			} else {
				callback.onDone();
			}
		}
	}
}

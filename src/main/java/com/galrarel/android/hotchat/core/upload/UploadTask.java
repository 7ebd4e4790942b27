/*
 * Runs a PicUploader upload on an AsyncTask and forwards its progress and result to an
 * UploadListener held through a SoftReference. The task itself is the upload's ProgressListener.
 * Byte counts from the background thread become percentages, are published only when the whole
 * percentage changes, and reach the listener through onProgressUpdate.
 */
package com.galrarel.android.hotchat.core.upload;

import android.os.AsyncTask;

import com.galrarel.android.hotchat.lib.net.http.ProgressListener;

import java.lang.ref.SoftReference;

public class UploadTask extends AsyncTask<Object, Integer, UploadResponse>
		implements ProgressListener {

	private SoftReference<UploadListener> listener;

	private PicUploader uploader;

	private int progress;

	public UploadTask(String filePath, UploadListener listener) {
		uploader = new PicUploader(filePath, this);
		if (listener != null) {
			// The soft reference lets the listener be collected; callbacks are then skipped
			// without notice.
			this.listener = new SoftReference<UploadListener>(listener);
		}
	}

	private UploadListener getListener() {
		return listener == null ? null : listener.get();
	}

	protected UploadResponse uploadInBackground(Object... params) {
		return uploader.upload();
	}

	@Override
	public void onProgress(long transfer) {
		// 512 of 2048 bytes gives 25, and further calls within the same percent publish nothing.
		int curProgress = (int) (transfer * 100 / uploader.getLength());
		if (progress != curProgress) {
			publishProgress(curProgress);
			progress = curProgress;
		}
	}

	protected void onResult(UploadResponse result) {
		UploadListener listener = getListener();
		if (listener != null) {
			// Any status other than 1, including the negative local error codes, goes to
			// onFailure.
			if (result.getStatus() == 1) {
				listener.onSuccess(result);
			} else {
				listener.onFailure(result);
			}
		}
	}

	protected void onProgress(Integer... values) {
		UploadListener listener = getListener();
		if (listener != null) {
			listener.onProgress(values[0]);
		}
	}

	@Override
	protected UploadResponse doInBackground(Object... params) {
		return uploadInBackground(params);
	}

	@Override
	protected void onPostExecute(UploadResponse result) {
		onResult(result);
	}

	@Override
	protected void onPreExecute() {
		UploadListener listener = getListener();
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onProgress(values);
	}
}

/*
 * Callbacks UploadTask makes on the main thread: start, percentage progress, and success or
 * failure with the server response.
 */
package com.galrarel.android.hotchat.core.upload;

public interface UploadListener {
	void onStart();

	void onProgress(int progress);

	void onSuccess(UploadResponse response);

	void onFailure(UploadResponse response);
}

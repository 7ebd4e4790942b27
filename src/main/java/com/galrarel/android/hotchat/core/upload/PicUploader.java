/*
 * Uploads one file as a streamed HTTP POST to the picture upload URL and turns the reply into an
 * UploadResponse. The constructor wraps the file in a ProgressInputEntity that reports bytes sent
 * to the listener. upload posts that entity, and parseResponse reads the JSON body. Every path
 * returns a non-null response, with status 1 on success and negative codes for local failures.
 */
package com.galrarel.android.hotchat.core.upload;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.net.http.HttpResult;
import com.galrarel.android.hotchat.lib.net.http.HttpUtil;
import com.galrarel.android.hotchat.lib.net.http.ProgressInputEntity;
import com.galrarel.android.hotchat.lib.net.http.ProgressListener;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

public class PicUploader {
	/**
	 * Stays null if the file could not be opened, which upload reports as status -3.
	 */
	private ProgressInputEntity request;

	public PicUploader(String filePath, ProgressListener listener) {
		try {
			request = new ProgressInputEntity(filePath, listener);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private UploadResponse parseResponse(HttpResult httpResult) {
		UploadResponse response = null;
		if (httpResult != null) {
			try {
				String json = StringUtils
						.readStream(httpResult.getContent());
				response = GsonUtils.getGson().fromJson(json,
						UploadResponse.class);
				// A null parse result, such as from an empty body, throws here and is caught,
				// leaving response null so the -2 fallback applies.
				response.checkResult();
			} catch (Exception e) {
				ToastUtils.showDebugToastText("PicUpload " + e);
				e.printStackTrace();
			} finally {
				try {
					// The stream is closed whether or not parsing succeeded.
					httpResult.getContent().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// -2 means a reply arrived but could not be read; the message carries the HTTP status
			// code.
			if (response == null) {
				response = new UploadResponse();
				response.setStatus(-2);
				response.setResult(LibApplication.getStringFormat(
						R.string.cannot_parse_data_http_code,
						Integer.valueOf(httpResult.getStatusCode())));
			}
		} else {
			// A null HttpResult is treated as no connection: status -1, plus a toast.
			response = new UploadResponse();
			response.setStatus(-1);
			response.setResult(LibApplication
					.getStringRes(R.string.cannot_connect_server));
			ToastUtils.showToastText(LibApplication
					.getStringRes(R.string.cannot_connect_server));
		}
		return response;
	}

	public int getLength() {
		// Falls back to 1 when the file could not be opened, which keeps the division in
		// UploadTask nonzero in that case.
		return request == null ? 1 : (int) request.getContentLength();
	}

	public UploadResponse upload() {
		UploadResponse response;
		if (request == null) {
			response = new UploadResponse();
			response.setStatus(-3);
			response.setResult(LibApplication
					.getStringRes(R.string.upload_data_is_null));
		} else {
			HashMap<String, Object> header = new HashMap<>();
			header.put("Content-Type", "jpeg");
			HttpResult httpResult = HttpUtil.postEntity(ApiUrls.PIC_UPLOAD_URL,
					header, request);
			response = parseResponse(httpResult);
		}
		return response;
	}
}

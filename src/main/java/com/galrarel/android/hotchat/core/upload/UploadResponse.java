/*
 * Gson model of the upload reply, plus a local status code that PicUploader sets. checkResult maps
 * a "ret" value of exactly "true" to status 1, which isSuccess and UploadTask treat as success;
 * any other reply keeps status 0.
 */
package com.galrarel.android.hotchat.core.upload;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.api.ApiUrls;

public class UploadResponse {

	@Expose
	@SerializedName("ret")
	private String result;

	@Expose
	@SerializedName("info")
	private FileInfo info;

	/**
	 * Not named for JSON: 1 means success, 0 means unchecked or rejected, and negative values mean
	 * local errors.
	 */
	private int status;

	public static String buildUrl(String picId) {
		// A null or empty id gives null instead of a bare prefix.
		return TextUtils.isEmpty(picId) ? null : ApiUrls.PIC_URL_PREFIX + picId;
	}

	public static String buildDownloadUrl(String picId) {
		return TextUtils.isEmpty(picId) ? null
				: ApiUrls.PIC_DOWNLOAD_URL_PREFIX + picId;
	}

	public FileInfo getInfo() {
		return info;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void checkResult() {
		if ("true".equals(result)) {
			setStatus(1);
		}
	}

	public int getStatus() {
		return status;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public boolean isSuccess() {
		return status == 1;
	}

	public static class FileInfo {

		@Expose
		@SerializedName("md5")
		private String md5;

		public String getMd5() {
			return md5;
		}
	}
}

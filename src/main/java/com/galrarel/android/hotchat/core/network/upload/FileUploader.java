/*
 * Posts one file as a multipart entity to ApiUrls.UPLOAD_URL and turns the reply into an
 * UploadResult that is never null. Progress reaches the listener through ProgressMultipartEntity.
 * Status 1 means a file URL came back, -2 that a reply could not be parsed, and -1 that no reply
 * came.
 */
package com.galrarel.android.hotchat.core.network.upload;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.net.http.HttpResult;
import com.galrarel.android.hotchat.lib.net.http.HttpUtil;
import com.galrarel.android.hotchat.lib.net.http.ProgressListener;
import com.galrarel.android.hotchat.lib.net.http.ProgressMultipartEntity;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class FileUploader {

    private ProgressMultipartEntity client;

    public FileUploader(String filePath, ProgressListener listener) {
        client = new ProgressMultipartEntity(filePath, listener);
    }

    /**
     * A missing reply also shows a user-visible toast, while a parse failure only shows a debug
     * toast; when a reply exists, its content stream is closed in every case.
     */
    private UploadResult parseUploadResponse(HttpResult response) {
        UploadResult result = null;
        if (response != null) {
            try {
                String jsonString = StringUtils.readStream(response.getContent());
                result = GsonUtils.getGson().fromJson(jsonString, UploadResult.class);
                // Called inside the try, so a null parse result throws NullPointerException here,
                // which is caught and leads to the -2 fallback.
                result.applyStatus();
            } catch (Exception e) {
                ToastUtils.showDebugToastText("AudioVideoUpload " + e);
                e.printStackTrace();
            } finally {
                try {
                    response.getContent().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (result == null) {
                result = new UploadResult();
                result.setStatus(-2);
                result.setMessage(LibApplication.getStringFormat(R.string.cannot_parse_data_http_code, response.getStatusCode()));
            }
        } else {
            result = new UploadResult();
            result.setStatus(-1);
            result.setMessage(LibApplication.getStringRes(R.string.cannot_connect_server));
            ToastUtils.showToastText(LibApplication.getStringRes(R.string.cannot_connect_server));
        }
        return result;
    }

    public long getContentLength() {
        return client.getContentLength();
    }

    /**
     * Synchronous: it returns only after the reply is parsed, and no extra parameters are sent.
     */
    public UploadResult upload() {
        HttpResult response = HttpUtil.postEntity(ApiUrls.UPLOAD_URL, null, client);
        return parseUploadResponse(response);
    }

}

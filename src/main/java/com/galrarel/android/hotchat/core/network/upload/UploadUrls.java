package com.galrarel.android.hotchat.core.network.upload;

import android.text.TextUtils;

import com.galrarel.android.hotchat.core.api.ApiUrls;

public class UploadUrls {

    /**
     * Null or empty input gives null. A value starting with "localhost" has every occurrence of
     * that text replaced by ApiUrls.FILE_HOST. Anything else gets ApiUrls.FILE_HOST prefixed.
     */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url))
            return null;

        String result;
        if (url.startsWith("localhost"))
            result = url.replace("localhost", ApiUrls.FILE_HOST);
        else
            result = ApiUrls.FILE_HOST + url;
        return result;
    }

}

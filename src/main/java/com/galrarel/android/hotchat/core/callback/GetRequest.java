/*
 * Sends the built URL as a GET and passes the form parameters along to HttpUtil.get. Any exception
 * is swallowed, giving a null reply that BaseRequest reports as code -1.
 */
package com.galrarel.android.hotchat.core.callback;

import com.galrarel.android.hotchat.lib.net.http.HttpResult;
import com.galrarel.android.hotchat.lib.net.http.HttpUtil;

/**
 * Builds a GET request
 */
public class GetRequest<R extends BaseResponse> extends BaseRequest<R> {

    public GetRequest(Class<R> cls, String apiUrl) {
        super(cls, apiUrl);
    }

    @Override
    protected HttpResult buildRequest() {
        HttpResult response = null;
        try {
            response = HttpUtil.get(requestUrl, formParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}

/*
 * Builds three POST requests under the red bag prefix from ApiUrls. Each carries the same "sign"
 * and "usrid" pair and differs only in path and reply model.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.News.AdPageResponse;
import com.galrarel.android.hotchat.core.model.News.AdResponse;
import com.galrarel.android.hotchat.core.model.News.EarningsResponse;

/**
 * 广告Api
 */
public class RedBagApi {
    public static BaseRequest<AdResponse> getRedBag(String sign, String usrid) {
        return new PostRequest<AdResponse>(AdResponse.class, ApiUrls.RED_BAG_URL + "grb").addQuery("sign", sign).addQuery("usrid", usrid);
    }

    /**
     * The sceneid argument is sent under the key "adid", and the reply is parsed as an
     * AdPageResponse.
     */
    public static BaseRequest<AdPageResponse> createRedBag(String sign, String usrid, String sceneid) {
        return new PostRequest<AdPageResponse>(AdPageResponse.class, ApiUrls.RED_BAG_URL + "crb").addQuery("sign", sign).addQuery("usrid", usrid).addQuery("adid", sceneid);
    }

    /**
     * Fetching records sends only the shared pair, and its reply is parsed as an EarningsResponse.
     */
    public static BaseRequest<EarningsResponse> getRedBagRecords(String sign, String usrid) {
        return new PostRequest<EarningsResponse>(EarningsResponse.class, ApiUrls.RED_BAG_URL + "grbr").addQuery("sign", sign).addQuery("usrid", usrid);
    }
}

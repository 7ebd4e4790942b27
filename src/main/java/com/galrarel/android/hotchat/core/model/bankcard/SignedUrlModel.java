/*
 * Response carrying two strings, a link from "url" and a value from "sign". Both getters return
 * them unchanged and give null when the key is absent.
 */
package com.galrarel.android.hotchat.core.model.bankcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

/**
 * <p>
 * 签名
 * </p>
 * <p/>
 */
public class SignedUrlModel extends BaseResponse {
    /**
     * <p>
     *     链接
     * </p>
     */
    @Expose
    @SerializedName("url")
    private String url;
    /**
     * <p>
     *     签名
     * </p>
     */
    @Expose
    @SerializedName("sign")
    private String sign;

    public String getUrl() {
        return url;
    }

    public String getSign() {
        return sign;
    }
}

/*
 * Response carrying a code from the "code" key and a value from the "sign" key, both as strings.
 */
package com.galrarel.android.hotchat.core.model.bankcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

/**
 * <p>
 * 验证码
 * </p>
 * <p/>
 */
public class VerifyCodeModel extends BaseResponse {
    /**
     * <p>
     *     验证码
     * </p>
     */
    @SerializedName("code")
    @Expose
    private String code;
    /**
     * <p>
     *     签名
     * </p>
     */
    @SerializedName("sign")
    @Expose
    private String sign;

    /**
     * The getter name differs from the field: it returns the value parsed from "code", or null if
     * absent.
     */
    public String getVerifyCode() {
        return code;
    }

    public String getSign() {
        return sign;
    }
}

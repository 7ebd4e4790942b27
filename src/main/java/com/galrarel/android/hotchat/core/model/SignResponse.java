/*
 * Reads the "sign" value of a reply as a string, which is null when the key is absent.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

public class SignResponse extends BaseResponse {

    @Expose
    @SerializedName("sign")
    private String sign;

    public String getSign() {
        return sign;
    }
}

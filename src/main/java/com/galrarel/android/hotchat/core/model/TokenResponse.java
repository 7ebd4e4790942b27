/*
 * Reads the "auth_code" and "tc" values from a reply.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

public class TokenResponse extends BaseResponse {

    @Expose
    @SerializedName("auth_code")
    private String authCode;


    @Expose
    @SerializedName("tc")
    public String tc;

    public String getAuthCode() {
        // A missing auth code reads as "", while getTc still returns null for a missing "tc".
        return authCode == null ? "" : authCode;
    }

    public String getTc() {
        return tc;
    }
}

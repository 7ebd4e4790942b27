/*
 * Reads the "hascheck" and "email" values of a reply as strings. Each getter returns null when its
 * key is missing.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

public class EmailCheckResponse extends BaseResponse {

    @Expose
    @SerializedName("hascheck")
    private String hasCheck;

    @Expose
    @SerializedName("email")
    private String email;

    public String getHasCheck() {
        return hasCheck;
    }

    public String getEmail() {
        return email;
    }
}

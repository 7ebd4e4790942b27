/*
 * Response adding one ifans status string to the BaseResponse fields; getFansStatus returns null
 * if the key was absent.
 */
package com.galrarel.android.hotchat.core.model.publicaccount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

public class FanFlag extends BaseResponse {

    @SerializedName("ifans")
    @Expose
    private String fansStatus;

    public String getFansStatus() {
        return fansStatus;
    }
}

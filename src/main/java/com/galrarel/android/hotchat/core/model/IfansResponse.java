/*
 * Reads the single "ifans" value of a reply as a string, which is null when the key is absent.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;

public class IfansResponse extends BaseResponse implements Serializable {

    @Expose
    @SerializedName("ifans")
    private String ifans;

    public String getIfans() {
        return ifans;
    }
}

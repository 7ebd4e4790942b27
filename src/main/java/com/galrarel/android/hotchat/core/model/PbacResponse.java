/*
 * Reads the "pbac" value of a reply. The field is public, so it can also be read or set directly.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

public class PbacResponse extends BaseResponse {

    @SerializedName("pbac")
    @Expose
    public String pbac;

    public String getPbac() {
        return pbac;
    }

}

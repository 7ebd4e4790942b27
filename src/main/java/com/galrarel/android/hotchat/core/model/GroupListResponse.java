/*
 * Maps each key of the reply's "smucs" object to a GroupInfo.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.util.HashMap;
import java.util.Map;

public class GroupListResponse extends BaseResponse {

    @Expose
    @SerializedName("smucs")
    private Map<String, GroupInfo> groups;

    public Map<String, GroupInfo> getGroups() {
        // An absent key yields a new empty map on each call, and writes to that map are not kept.
        if (groups == null) {
            return new HashMap<>();
        }
        return groups;
    }

}

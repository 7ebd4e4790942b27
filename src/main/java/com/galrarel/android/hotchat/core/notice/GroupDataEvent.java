/*
 * Notice of type 502 carrying two opaque strings, written by Gson as data and data2. Unlike the
 * room and user data events, it also marks its source as a notification and has no no-argument
 * constructor.
 */
package com.galrarel.android.hotchat.core.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.message.SourceType;

public class GroupDataEvent extends NoticeBase {
    @SerializedName("data")
    @Expose
    private String data;
    @SerializedName("data2")
    @Expose
    private String extraData;

    public GroupDataEvent(String data,String extraData){
        this.sourceType = SourceType.SOURCE_TYPE_NOTIFICATION;
        this.type = "502";
        this.data = data;
        this.extraData = extraData;
    }

    public String getData() {
        return data;
    }

    public String getExtraData() {
        return extraData;
    }
}

/*
 * Notice of type 506 carrying two opaque strings, written by Gson as data and data2. The
 * no-argument constructor leaves both fields null and sets no type.
 */
package com.galrarel.android.hotchat.core.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoomDataEvent extends NoticeBase{
    @SerializedName("data")
    @Expose
    private String data;
    @SerializedName("data2")
    @Expose
    private String extraData;

    public RoomDataEvent(){

    }

    public RoomDataEvent(String data,String extraData){
        this.data = data;
        this.extraData = extraData;
        this.type = "506";
    }

    public String getData() {
        return data;
    }

    public String getExtraData() {
        return extraData;
    }
}

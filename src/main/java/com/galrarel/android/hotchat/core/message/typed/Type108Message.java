/*
 * Friend message of type "108" made of six strings mapped in order to the JSON keys "data" through
 * "data6". The constructor stores each one as given, and the getters return them unchanged.
 */
package com.galrarel.android.hotchat.core.message.typed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Type108Message extends FriendMessage {
    @Expose
    @SerializedName("data")
    private String body;

    @Expose
    @SerializedName("data2")
    private String detail;

    @Expose
    @SerializedName("data3")
    private String note;

    @Expose
    @SerializedName("data4")
    private String remark;

    @Expose
    @SerializedName("data5")
    private String extra;

    @Expose
    @SerializedName("data6")
    private String tail;

    /**
     * Arguments map to data, data2 and onward by position; swapping two of them still compiles
     * because all six are String.
     */
    public Type108Message(String body, String detail, String note, String remark, String extra, String tail) {
        this.type = "108";
        this.body = body;
        this.detail = detail;
        this.note = note;
        this.remark = remark;
        this.extra = extra;
        this.tail = tail;
    }

    public String getBody() {
        return body;
    }

    public String getDetail() {
        return detail;
    }

    public String getNote() {
        return note;
    }

    public String getRemark() {
        return remark;
    }

    public String getExtra() {
        return extra;
    }

    public String getTail() {
        return tail;
    }
}

/*
 * Friend message of type "106" with body, detail, note and remark under the JSON keys "data"
 * through "data4". Values come from the constructor, and the plain getters return them without
 * parsing or fallbacks.
 */
package com.galrarel.android.hotchat.core.message.typed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Type106Message extends FriendMessage {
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

    public Type106Message(String body, String detail, String note, String remark) {
        this.type = "106";
        this.body = body;
        this.detail = detail;
        this.note = note;
        this.remark = remark;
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
}

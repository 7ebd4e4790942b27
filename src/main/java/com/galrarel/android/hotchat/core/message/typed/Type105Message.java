/*
 * Friend message of type "105" with body, detail and note under "data", "data2" and "data3", plus
 * a gender string under "sex". Values come from the constructor, and the getters return them
 * unchanged.
 */
package com.galrarel.android.hotchat.core.message.typed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Type105Message extends FriendMessage {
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
    @SerializedName("sex")
    private String gender;

    public Type105Message(String body, String detail, String note, String gender) {
        this.type = "105";
        this.body = body;
        this.detail = detail;
        this.note = note;
        this.gender = gender;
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

    public String getGender() {
        return gender;
    }
}

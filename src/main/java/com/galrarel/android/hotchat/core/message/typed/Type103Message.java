/*
 * Friend message of type "103" with a body, a detail and a read flag stored as a string under
 * "data3". The two-argument constructor leaves the flag null, which counts as unread.
 */
package com.galrarel.android.hotchat.core.message.typed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Type103Message extends FriendMessage {
    @Expose
    @SerializedName("data")
    private String body;

    @Expose
    @SerializedName("data2")
    private String detail;

    @Expose
    @SerializedName("data3")
    private String readStatus;

    public Type103Message(String body, String detail) {
        this(body, detail, null);
    }

    public Type103Message(String body, String detail, String readStatus) {
        this.type = "103";
        this.body = body;
        this.detail = detail;
        this.readStatus = readStatus;
    }

    public String getBody() {
        return body;
    }

    public String getDetail() {
        return detail;
    }

    public void markRead() {
        readStatus = "read";
    }

    public boolean isRead() {
        // Only the exact string "read" counts, so null or any other value reads as unread; putting
        // the constant first avoids a null check.
        return "read".equals(readStatus);
    }
}

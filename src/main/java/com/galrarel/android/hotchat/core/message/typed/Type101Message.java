/*
 * Friend message of wire type "101" holding one body string under the JSON key "data"; the FRIEND
 * source comes from the superclass constructor.
 */
package com.galrarel.android.hotchat.core.message.typed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Type101Message extends FriendMessage {
    @Expose
    @SerializedName("data")
    private String body;

    public Type101Message(String body) {
        this.type = "101";
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}

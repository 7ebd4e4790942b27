/*
 * Message of wire type "20000" with one body string serialized under "data". The constructor sets
 * only body and type, so sourceType stays null.
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.message.BaseMessage;

public class Type20000Message extends BaseMessage {
    @Expose
    @SerializedName("data")
    private String body;

    public Type20000Message(String body) {
        this.body = body;
        this.type = "20000";
    }

    public String getBody() {
        return body;
    }
}

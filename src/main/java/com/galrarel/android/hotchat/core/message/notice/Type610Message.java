/*
 * Notification of wire type "610" carrying one body string under the JSON key "data". The
 * constructor fixes the source to NOTIFICATION and the type, then stores the body, which the
 * getter returns unchanged.
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;

public class Type610Message extends BaseMessage {
    @Expose
    @SerializedName("data")
    private String body;

    public Type610Message(String body) {
        sourceType = SourceType.SOURCE_TYPE_NOTIFICATION;
        type = "610";
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}

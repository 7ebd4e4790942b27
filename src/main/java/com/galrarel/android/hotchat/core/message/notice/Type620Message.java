/*
 * Notification of wire type "620" carrying a body string under the JSON key "data". The
 * constructor fixes both the source and the type.
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;

public class Type620Message extends BaseMessage {

    @Expose
    @SerializedName("data")
    private String body;

    public Type620Message(String body) {
        this.sourceType = SourceType.SOURCE_TYPE_NOTIFICATION;
        this.type = "620";
        this.body = body;
    }

}

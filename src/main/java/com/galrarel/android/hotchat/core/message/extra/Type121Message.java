/*
 * Message of wire type "121" that adds one string under the JSON key "data5" to the fields handed
 * to ExtraTypedMessage.
 */
package com.galrarel.android.hotchat.core.message.extra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Type121Message extends ExtraTypedMessage {
    @Expose
    @SerializedName("data5")
    private String extra;

    public String getExtra() {
        return extra;
    }

    public Type121Message(String body, String detail, String bodyPos, String detailPos, String extra, String next, String age) {
        super(body, detail, bodyPos, detailPos, next, age);
        // Runs after super() returns, so the field holds "121" afterwards.
        this.type = "121";
        this.extra = extra;
    }
}

/*
 * Message of wire type "123" that adds one string under the JSON key "data5" to the fields handed
 * to ExtraTypedMessage.
 */
package com.galrarel.android.hotchat.core.message.extra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Type123Message extends ExtraTypedMessage {
    @Expose
    @SerializedName("data5")
    private String extra;

    public String getExtra() {
        return extra;
    }

    public Type123Message(String body, String detail, String bodyPos, String detailPos, String extra, String type, String age) {
        super(body, detail, bodyPos, detailPos, type, age);
        // The parameter named type goes only to super(); the field itself is then set to "123".
        this.type = "123";
        this.extra = extra;
    }
}

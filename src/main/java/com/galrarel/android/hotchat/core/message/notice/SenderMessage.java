/*
 * Message carrying one sender string under the JSON key "from". Its constructor fixes the type
 * code to "10001" and leaves the source null.
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.message.BaseMessage;

public class SenderMessage extends BaseMessage {
    @Expose
    @SerializedName("from")
    private String sender;

    public SenderMessage(String sender) {
        this.sender = sender;
        this.type = "10001";
    }

    public String getSender() {
        return sender;
    }
}

/*
 * FriendMessage subclass that names a target message by its id, written by Gson as msgId; the
 * subclasses set the type code. The acked flag has no Expose annotation, so a Gson instance that
 * requires Expose leaves it out.
 */
package com.galrarel.android.hotchat.core.message2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.message.typed.FriendMessage;

/**
 * request based on message id
 */
public class MessageIdRequest extends FriendMessage {
    @SerializedName("msgId")
    @Expose
    private String msgId;

    /**
     * 目标消息是否被回执过
     */
    private boolean acked;

    public MessageIdRequest() {
    }

    public MessageIdRequest(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Only this setter changes acked, which otherwise stays false.
     */
    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * 目标消息是否被回执过
     */
    public boolean isAcked() {
        return acked;
    }
}

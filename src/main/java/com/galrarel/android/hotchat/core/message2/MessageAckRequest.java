/*
 * Request for a receipt on one message; building it from a message id tags it with type 702.
 */
package com.galrarel.android.hotchat.core.message2;

/**
 * 消息回执请求
 */
public class MessageAckRequest extends MessageIdRequest {

    public MessageAckRequest() {
    }

    public MessageAckRequest(String msgId) {
        super(msgId);
        this.type = "702";
    }

}

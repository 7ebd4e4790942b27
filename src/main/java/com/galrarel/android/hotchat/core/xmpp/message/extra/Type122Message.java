package com.galrarel.android.hotchat.core.xmpp.message.extra;

import com.galrarel.android.hotchat.core.message.extra.ExtraTypedMessage;

/**
 * Type 122: the answer that agrees to a friend request.
 */
public class Type122Message extends ExtraTypedMessage {

    public Type122Message(String body, String detail, String bodyPos, String detailPos, String next, String age) {
        super(body, detail, bodyPos, detailPos, next, age);
        this.type = "122";
    }
}

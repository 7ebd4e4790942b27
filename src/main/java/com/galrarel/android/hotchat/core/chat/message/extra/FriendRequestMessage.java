package com.galrarel.android.hotchat.core.chat.message.extra;

import com.galrarel.android.hotchat.core.message.extra.ExtraTypedMessage;

/**
 * Type 121 as the contact screens send it: a friend request without a greeting text. The peer
 * reads it back as a Type121Message in its friend request table.
 */
public class FriendRequestMessage extends ExtraTypedMessage {

    public FriendRequestMessage(String body, String detail, String bodyPos, String detailPos, String next, String age) {
        super(body, detail, bodyPos, detailPos, next, age);
        this.type = "121";
    }
}

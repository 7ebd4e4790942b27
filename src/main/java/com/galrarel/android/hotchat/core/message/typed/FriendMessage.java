/*
 * Its only constructor takes no arguments and sets the source to FRIEND, so each subclass
 * constructor calls it implicitly and inherits that source.
 */
package com.galrarel.android.hotchat.core.message.typed;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;

/**
 * 来自朋友的消息
 */
public class FriendMessage extends BaseMessage {
    public FriendMessage() {
        sourceType = SourceType.SOURCE_TYPE_FRIEND;
    }
}

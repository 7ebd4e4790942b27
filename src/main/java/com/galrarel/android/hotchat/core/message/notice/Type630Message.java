/*
 * Notification with no payload; the constructor fixes its source to NOTIFICATION and its type to
 * "630".
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;

public class Type630Message extends BaseMessage {
    public Type630Message() {
        this.sourceType = SourceType.SOURCE_TYPE_NOTIFICATION;
        this.type = "630";
    }
}

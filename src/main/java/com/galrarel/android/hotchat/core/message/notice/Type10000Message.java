/*
 * Notification with no payload; the constructor fixes its source to NOTIFICATION and its wire type
 * to "10000".
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;

public class Type10000Message extends BaseMessage {
    public Type10000Message() {
        this.sourceType = SourceType.SOURCE_TYPE_NOTIFICATION;
        this.type = "10000";
    }
}

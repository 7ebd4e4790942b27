/*
 * Notification tied to one room id; the constructor fixes the source to NOTIFICATION and the type
 * to "muc_new". roomId carries no Gson annotations, unlike the inherited type.
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;

public class MucNewMessage extends BaseMessage {
    private String roomId;

    public MucNewMessage(String roomId) {
        this.sourceType = SourceType.SOURCE_TYPE_NOTIFICATION;
        this.type = "muc_new";
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}

/*
 * Notification tied to one room id; the constructor fixes the source to NOTIFICATION and the type
 * to "muc_quit". roomId carries no Gson annotations, unlike the inherited type.
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;

public class MucQuitMessage extends BaseMessage {
    private String roomId;

    public MucQuitMessage(String roomId) {
        this.sourceType = SourceType.SOURCE_TYPE_NOTIFICATION;
        this.type = "muc_quit";
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}

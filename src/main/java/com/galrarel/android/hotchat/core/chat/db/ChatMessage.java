package com.galrarel.android.hotchat.core.chat.db;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.core.model.TimeInfo;
import com.galrarel.android.hotchat.core.xmpp.PacketParser;

import java.io.Serializable;

/**
 * One stored chat message (a row of a chat table), or the latest message of a conversation when
 * it stands for a session in the conversation list. Direction 0 is incoming, 1 outgoing. Status:
 * 0 not sent, 1 sent, 2 delivered (receipt), 3 read, 4 waiting for an upload.
 */
public class ChatMessage implements Serializable {
    private int id;
    private String jid;
    private int direction;
    private BaseMessage message;
    private int status;
    private TimeInfo timestamp;
    private String packetId;
    private int unreadCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public BaseMessage getMessage() {
        return message;
    }

    public void setMessage(BaseMessage message) {
        this.message = message;
    }

    /**
     * Parses the stored JSON body; an unknown body leaves the message null.
     */
    public void setMessageFromString(String body) {
        this.message = body == null ? null : PacketParser.parse(body);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public TimeInfo getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long millis) {
        TimeInfo info = new TimeInfo();
        info.setTimestamp(millis);
        this.timestamp = info;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * The store the message belongs to, as its body says.
     */
    public SourceType getSourceType() {
        return message == null ? null : message.getSourceType();
    }

    @Override
    public String toString() {
        return " jid : " + jid + ", direction : " + direction + ", status : " + status
                + ", packetId : " + packetId + ", message : " + message;
    }
}

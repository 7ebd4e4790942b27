/*
 * Gson model for a room's member list: the room id comes from "rid" and the member ids from "jid".
 * It sets no type or source of its own.
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.message.BaseMessage;

import java.util.List;

public class RoomMembersMessage extends BaseMessage {
    @Expose
    @SerializedName("rid")
    private String roomId;

    @Expose
    @SerializedName("jid")
    private List<String> memberIds;

    public String getRoomId() {
        return roomId;
    }

    /**
     * Returns the parsed list directly, which is null if "jid" was absent.
     */
    public List<String> getMemberIds() {
        return memberIds;
    }
}

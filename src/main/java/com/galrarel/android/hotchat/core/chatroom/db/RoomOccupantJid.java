/*
 * Splits a full room occupant address of the form room@roomDomain/nick into its room name and
 * occupant nick. Instances come only from parse, so both fields are always set together.
 */
package com.galrarel.android.hotchat.core.chatroom.db;

import com.galrarel.android.hotchat.core.xmpp.JidUtils;

public class RoomOccupantJid {
    private String roomName;
    private String nick;

    private RoomOccupantJid(String roomName, String nick) {
        this.roomName = roomName;
        this.nick = nick;
    }

    /**
     * 根据参数（jid） 生成 RoomOccupantJid
     *
     * @param jid 用户的 jid
     * @return 根据 jid 生成的 RoomOccupantJid 对象
     */
    public static RoomOccupantJid parse(String jid) {
        // Anything that is null or lacks "@" + room domain + "/" gives null. For "r1@D/bob", where
        // D is the room domain, the result is roomName "r1" and nick "bob".
        if (jid != null && jid.contains("@" + JidUtils.getRoomDomain() + "/")) {
            String roomName = jid.substring(0, jid.indexOf("@"));
            String nick = jid.substring(jid.indexOf("/") + 1, jid.length());
            return new RoomOccupantJid(roomName, nick);
        }
        return null;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getNick() {
        return nick;
    }
}

/*
 * Static helpers that build room-related IQ stanzas and send them on a given connection. Each
 * public method checks its arguments first and returns false without sending if one is missing or
 * empty. Otherwise it returns the result of sendIq. A true result means only that the stanza was
 * handed to the connection, not that the server accepted it.
 */
package com.galrarel.android.hotchat.core.smack;

import android.text.TextUtils;

import com.galrarel.android.hotchat.core.iq.RoomOwnerUserIq;
import com.galrarel.android.hotchat.core.iq.UndoMessageIq;
import com.galrarel.android.hotchat.core.iq.UuidGetIq;
import com.galrarel.android.hotchat.lib.util.GsonUtils;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 与群相关的IQ的发送。
 */
public class RoomIqSender {

    public static boolean sendRoomQuit(XMPPTCPConnection connection, String roomJid) {
        if (TextUtils.isEmpty(roomJid)) {
            return false;
        }
        return sendIq(connection, new RoomOwnerUserIq("hc:room_quit", roomJid, null, null));
    }

    public static boolean sendRoomInvite(XMPPTCPConnection connection, String roomJid, String jid) {
        if (roomJid == null || jid == null) {
            return false;
        }
        return sendIq(connection, new UndoMessageIq(roomJid, jid));
    }

    public static boolean sendRoomCreate(
            XMPPTCPConnection connection, String name, String server, Map<String, String> jids, boolean priv) {
        if (jids == null || jids.size() == 0 || TextUtils.isEmpty(name)) {
            return false;
        }
        String type = priv ? "hc:sroom_new" : "hc:room_new";
        // The member map goes into the IQ as a JSON object string made by Gson. For example, a map
        // with one entry k→v becomes {"k":"v"}.
        return sendIq(connection, new RoomOwnerUserIq(type, name, server, GsonUtils.getGson().toJson(jids)));
    }

    public static boolean sendRoomRemove(XMPPTCPConnection connection, String roomJid, List<String> memberJids) {
        if (memberJids == null || memberJids.size() == 0 || TextUtils.isEmpty(roomJid)) {
            return false;
        }
        StringBuilder jids = new StringBuilder();
        for (String jid : memberJids) {
            jids.append(jid).append("|");
        }
        // Drops the trailing separator, so members ["a@x","b@y"] give "a@x|b@y". The earlier size
        // check means the builder is never empty here, so the new length is never negative.
        jids.setLength(jids.length() - 1);
        return sendIq(connection, new RoomOwnerUserIq("hc:room_remove", roomJid, null, jids.toString()));
    }

    public static boolean sendRoomAdd(XMPPTCPConnection connection, String roomJid, Map<String, String> jids) {
        if (jids == null || jids.size() <= 0 || TextUtils.isEmpty(roomJid)) {
            return false;
        }
        return sendIq(connection, new RoomOwnerUserIq("hc:room_add", roomJid, null, GsonUtils.getGson().toJson(jids)));
    }

    private static boolean sendIq(XMPPTCPConnection connection, IQ iq) {
        try {
            connection.sendStanza(iq);
            return true;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean sendRoomKick(XMPPTCPConnection connection, final String jid, String packetId) {
        if (jid == null || packetId == null) {
            return false;
        }
        return sendIq(connection, new UuidGetIq(jid, packetId));
    }
}

package com.galrarel.android.hotchat.core.xmpp;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

/**
 * Conversions between the short ids the app stores (the local part of a jid, e.g. "alice") and
 * the full XMPP addresses on the server domain and its conference (MUC) subdomain.
 */
public class JidUtils {

    /**
     * Rooms live on the "conference" subdomain of the chat domain.
     */
    public static String getRoomDomain() {
        return "conference." + ServerConfig.getDomain();
    }

    /**
     * "alice@chat.example/a1" and "alice" both give "alice". Null stays null.
     */
    public static String stripResource(String jid) {
        if (jid == null) return null;
        int at = jid.indexOf('@');
        if (at >= 0) return jid.substring(0, at);
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /**
     * The bare jid (no resource), lower-cased as XMPP compares node and domain parts.
     */
    public static String normalizeBareJid(String jid) {
        if (jid == null) return null;
        int slash = jid.indexOf('/');
        String bare = slash >= 0 ? jid.substring(0, slash) : jid;
        return bare.toLowerCase();
    }

    /**
     * A user name as typed at login: spaces removed and any "@domain" or resource dropped.
     */
    public static String extractUsername(String account) {
        if (account == null) return null;
        return stripResource(account.trim());
    }

    /**
     * "alice" gives "alice@chat.example"; an address that already holds '@' is kept.
     */
    public static String toUserJid(String name) {
        if (name == null || name.contains("@")) return name;
        return name + "@" + ServerConfig.getDomain();
    }

    /**
     * "room1" gives "room1@conference.chat.example"; an address that already holds '@' is kept
     * without its resource.
     */
    public static String toRoomJid(String name) {
        if (name == null) return null;
        if (name.contains("@")) {
            int slash = name.indexOf('/');
            return slash >= 0 ? name.substring(0, slash) : name;
        }
        return name + "@" + getRoomDomain();
    }

    /**
     * The sending time carried by a delayed (offline or room history) stanza, else now.
     */
    public static long getDelayStamp(Stanza stanza) {
        DelayInformation delay = stanza.getExtension(DelayInformation.ELEMENT, DelayInformation.NAMESPACE);
        if (delay != null && delay.getStamp() != null) {
            return delay.getStamp().getTime();
        }
        return System.currentTimeMillis();
    }
}

/*
 * Extends the Smack TCP connection. When the switch is on, every outgoing presence of type
 * unavailable is wrapped in a PresenceRemoveStanza before it is sent. All other stanzas go out
 * unchanged, and so does everything while the switch is off.
 */
package com.galrarel.android.hotchat.core.smack;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import com.galrarel.android.hotchat.core.presence.PresenceRemoveStanza;

/**
 * 可选择将下线Presence包包裹成PresenceRemoveStanza后再发送的连接。
 */
public class PresenceAwareConnection extends XMPPTCPConnection {

    /**
     * The switch is off until setWrapUnavailablePresence(true) is called, because a boolean field
     * starts as false.
     */
    private boolean wrapUnavailablePresence;

    public PresenceAwareConnection(XMPPTCPConnectionConfiguration conf) {
        super(conf);
    }

    /**
     * 设置是否包裹下线Presence包。
     */
    public void setWrapUnavailablePresence(boolean wrap) {
        this.wrapUnavailablePresence = wrap;
    }

    @Override
    public void sendStanza(Stanza packet) throws SmackException.NotConnectedException {
        if (wrapUnavailablePresence && packet instanceof Presence && ((Presence) packet).getType() == Presence.Type.unavailable) {
            packet = new PresenceRemoveStanza(packet);
        }
        super.sendStanza(packet);
    }
}

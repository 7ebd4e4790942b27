package com.galrarel.android.hotchat.core.smack;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Per-connection settings applied before connecting. XmppManager runs its own heartbeat and
 * reconnect schedule, so Smack's automatic reconnection is off; friends come from the HTTP API,
 * so the roster is not fetched at login.
 */
public class ConnectionSetup {

    static void apply(XMPPTCPConnection connection) {
        ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();
        Roster.getInstanceFor(connection).setRosterLoadedAtLogin(false);
    }
}

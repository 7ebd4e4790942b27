/*
 * Logs each lifecycle event of one XMPP TCP connection through a single ConnectionListener, and
 * reacts to error closes by calling the LifecycleListener. register attaches a new listener after
 * detaching any earlier one, and unregister detaches it, so this object never has more than one
 * listener on the connection. An error close whose text contains "Replaced by new connection"
 * shows a toast and calls onStop. Any other error close calls onStart when a callback is present.
 */
package com.galrarel.android.hotchat.core.smack;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.xmpp.LifecycleListener;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 日志记录连接状态，并且在连接断开时进行额外处理。
 */
public class ConnectionStateLogger {

    private XMPPTCPConnection connection;
    private LifecycleListener callback;
    private ConnectionListener connectionListener;

    ConnectionStateLogger(XMPPTCPConnection connection, LifecycleListener callback) {
        this.connection = connection;
        this.callback = callback;
    }

    void register() {
        // Detaching first keeps repeated register calls from stacking listeners that would log and
        // call back twice for each event.
        unregister();
        connectionListener = new ConnectionListener() {

            @Override
            public void connected(XMPPConnection connection) {
                Logger.info("RegisterConnection", "connected");
            }

            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                Logger.info("RegisterConnection", "authenticated");
            }

            @Override
            public void connectionClosed() {
                Logger.info("RegisterConnection", "connectionClosed");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                Logger.info("RegisterConnection", "connectionClosedOnError : " + e);
                // The branch is chosen from the exception's toString text, which holds the class
                // name and message. For example, an error reading "Replaced by new connection"
                // takes the first branch.
                String exception = e.toString();
                if (exception.contains("Replaced by new connection")) {
                    ToastUtils.showToast(R.string.replace_login);
                    callback.onStop();
                } else if(callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void reconnectingIn(int seconds) {
                Logger.info("RegisterConnection", "reconnectingIn : " + seconds);
            }

            @Override
            public void reconnectionSuccessful() {
                Logger.info("RegisterConnection", "reconnectionSuccessful");
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Logger.info("RegisterConnection", "reconnectionFailed : " + e);
            }
        };
        connection.addConnectionListener(connectionListener);
    }

    void unregister() {
        if (connectionListener != null) {
            connection.removeConnectionListener(connectionListener);
            // Clearing the field makes a second unregister do nothing.
            connectionListener = null;
        }
    }
}

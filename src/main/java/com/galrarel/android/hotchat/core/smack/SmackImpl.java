/*
 * Implements ConnectionManager over a single PresenceAwareConnection built in the constructor,
 * with TLS required, compression off and automatic presence off. login disconnects any live
 * session, connects, authenticates and sends available presence. It then starts a fresh
 * StanzaDispatcher with the listeners and store held at that moment, and sends stored offline
 * messages. Listener fields changed after login reach the dispatcher only at the next login, while
 * group listeners are forwarded straight to SmackGroupChat. Direct sends check isReady first, and
 * a NotConnectedException during the send calls the LifecycleListener's onStart.
 */
package com.galrarel.android.hotchat.core.smack;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.xmpp.ChatListener;
import com.galrarel.android.hotchat.core.xmpp.ConnectionManager;
import com.galrarel.android.hotchat.core.xmpp.GroupListener;
import com.galrarel.android.hotchat.core.xmpp.IQListener;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;
import com.galrarel.android.hotchat.core.xmpp.LifecycleListener;
import com.galrarel.android.hotchat.core.xmpp.MessageListener;
import com.galrarel.android.hotchat.core.xmpp.MessageStore;
import com.galrarel.android.hotchat.core.xmpp.ResultListener;
import com.galrarel.android.hotchat.core.xmpp.SaveResult;
import com.galrarel.android.hotchat.core.xmpp.ServerConfig;
import com.galrarel.android.hotchat.core.xmpp.TickListener;
import com.galrarel.android.hotchat.core.chat.db.ChatDataSets;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.xmpp.extension.provider.MessageExtension;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * 与服务器交互的具体实现类
 */
public class SmackImpl implements ConnectionManager {

    static {
        // Runs once, when the class loads, before any connection is built.
        SmackInitializer.initialize();
    }

    /**
     * Created once in the constructor and reused across every login and close.
     */
    private PresenceAwareConnection connection;
    private SmackGroupChat groupChat;
    private MessageListener sendCallback;
    private LifecycleListener failureHandler;
    private ChatListener chatReceiveCallback;
    private IQListener iqReceiveCallback;
    /**
     * Replaced at each login; it also holds the ping id and send time that sendHeartbeat reads.
     */
    private StanzaDispatcher smackMessageProcessor;
    private ConnectionStateLogger lifecycleListener;
    private TickListener connectionListener;
    /**
     * Must be set before login and before sendDirectMessage, both of which use it without a null
     * check.
     */
    private ChatDataSets messageStore;

    public SmackImpl() {
        String userDomain = ServerConfig.getDomain();

        // Automatic presence is off because login sends its own available presence; 5222 is the
        // standard XMPP client port.
        XMPPTCPConnectionConfiguration.Builder builder =
                XMPPTCPConnectionConfiguration
                        .builder()
                        .setCompressionEnabled(false)
                        .setSendPresence(false)
                        .setDebuggerEnabled(false)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .setHost(ApiUrls.XMPP_HOST)
                        .setPort(5222)
                        .setServiceName(userDomain);
        XMPPTCPConnectionConfiguration config = builder.build();
        connection = new PresenceAwareConnection(config);
        // The group chat shares this connection and is never rebuilt, so after close its closed
        // flag stays set for this instance.
        groupChat = new SmackGroupChat(connection);
    }


    /**
     * 发送聊天消息
     */
    @Override
    public SaveResult sendMessage(ChatMessage message) {
        SaveResult result;
        String jid = message.getJid();
        if (TextUtils.isEmpty(jid) || message.getMessage() == null) {
            result = SaveResult.FAIL;
        } else {
            message.setPacketId(UUID.randomUUID().toString());
            message.setDirection(1);
            message.setTimestamp(System.currentTimeMillis());
            // Sent as type normal and without a delivery receipt request, unlike
            // sendDirectMessage.
            Message xmppMsg = new Message(JidUtils.toUserJid(jid), Message.Type.normal);
            xmppMsg.setBody(message.getMessage().toString());
            xmppMsg.setStanzaId(message.getPacketId());
            // Set only when the connection drops between the isReady check and the send. Being
            // offline from the start shows a toast instead and never calls the failure handler.
            boolean networkError = false;
            boolean sendSuccess = false;
            int status;
            if (isReady()) {
                try {
                    connection.sendStanza(xmppMsg);
                    sendSuccess = true;
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    networkError = true;
                }
            } else {
                if (NetworkUtil.isNetworkAvailable()) {
                    sendSuccess = false;
                    ToastUtils.showToast(R.string.link_fail);
                } else {
                    sendSuccess = false;
                    ToastUtils.showToast(R.string.invalidate_network);
                }
            }
            if (sendSuccess) {
                status = 1;
            } else {
                status = 0;
            }
            message.setStatus(status);
            if (networkError) {
                if (failureHandler != null) failureHandler.onStart();
            }
            result = sendSuccess ? SaveResult.OK : SaveResult.FAIL_SAVE;
        }
        return result;
    }

    /**
     * A non-null packetId is a resend that updates the existing row. A null packetId gets a fresh
     * UUID and inserts a new row. Storage and the send callback run even when the connection was
     * not ready, with status 0.
     */
    @Override
    public SaveResult sendDirectMessage(String jid, BaseMessage message, String packetId) {
        SaveResult result;
        if (TextUtils.isEmpty(jid)) {
            result = SaveResult.FAIL;
        } else {
            String userJid = JidUtils.toUserJid(jid);
            Message xmppMsg = new Message(userJid, Message.Type.chat);
            String strMessage = message.toString();
            xmppMsg.setBody(strMessage);
            xmppMsg.setStanzaId(packetId != null ? packetId : UUID.randomUUID().toString());
            boolean sendSuccess = false;
            boolean networkError = false;
            if (isReady()) {
                try {
                    // Adds the receipt request only if the stanza lacks one, so the stanza never
                    // carries two.
                    if (!DeliveryReceiptManager.hasDeliveryReceiptRequest(xmppMsg)) {
                        DeliveryReceiptRequest.addTo(xmppMsg);
                    }
                    connection.sendStanza(xmppMsg);
                    sendSuccess = true;
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    networkError = true;
                }
            } else {
                if (NetworkUtil.isNetworkAvailable()) {
                    sendSuccess = false;
                    ToastUtils.showToast(R.string.link_fail);
                } else {
                    sendSuccess = false;
                    ToastUtils.showToast(R.string.invalidate_network);
                }
            }
            String userId = JidUtils.stripResource(userJid);
            // Taken after the send attempt, so the stored time can trail the actual send slightly.
            long timeStamp = System.currentTimeMillis();
            int status = sendSuccess ? 1 : 0;
            if (packetId != null) {
                ContentValues values = new ContentValues();
                values.put("message", strMessage);
                values.put("status", status);
                // setMessageStorage must have been called before this point; a null store throws
                // here after the stanza has already gone out.
                messageStore.getDataBySourceType(message.getSourceType()).updateMessage(userId, packetId, values);
                if (sendCallback != null) {
                    sendCallback.onMessageStatus(userId, packetId, status, message, null);
                }
            } else {
                String stanzaId = xmppMsg.getStanzaId();
                messageStore.getDataBySourceType(message.getSourceType())
                        .insertMessage(userId, timeStamp, 1, message, status, stanzaId);
                if (sendCallback != null) {
                    sendCallback.onMessageSent(userId, timeStamp,
                            1, message, status, stanzaId);
                }
            }
            if (networkError) {
                if (failureHandler != null) failureHandler.onStart();
            }
            result = sendSuccess ? SaveResult.OK : SaveResult.FAIL_SAVE;
        }
        return result;
    }

    @Override
    public void setMessageStorage(ChatDataSets store) {
        messageStore = store;
    }

    @Override
    public void addListener(LifecycleListener callback) {
        failureHandler = callback;
    }

    @Override
    public void addListener(MessageListener callback) {
        sendCallback = callback;
    }

    @Override
    public void addListener(TickListener callback) {
        connectionListener = callback;
    }

    @Override
    public void addListener(IQListener callback) {
        iqReceiveCallback = callback;
    }

    @Override
    public void addListener(ChatListener callback) {
        chatReceiveCallback = callback;
        groupChat.setReceiveListener(callback);
    }

    @Override
    public void addListener(GroupListener callback) {
        groupChat.setStatusCallback(callback);
    }

    @Override
    public void addListener(ResultListener notifier) {
        groupChat.setMessageNotifier(notifier);
    }

    @Override
    public boolean isReady() {
        return connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * Each interruption check returns false without undoing earlier steps. A live connection is
     * disconnected first, so login always starts a new session.
     */
    @Override
    public boolean login(String account, String password) throws Exception {
        boolean loggedIn = false;
        if (Thread.interrupted()) return false;
        if (connection.isConnected()) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                Logger.debug("SmackImpl", "conn.disconnect() failed: " + e);
            }
        }
        if (Thread.interrupted()) return false;
        // 30 * 1000 gives 30000 ms. This global default is also what SmackGroupChat reads for room
        // joins.
        SmackConfiguration.setDefaultPacketReplyTimeout(30 * 1000);
        // the connection read the default when it was built, before this login
        connection.setPacketReplyTimeout(30 * 1000);
        // Built with the failure handler current at login time; a later addListener(LifecycleListener) does not
        // reach this logger.
        if (lifecycleListener != null) lifecycleListener.unregister();
        lifecycleListener = new ConnectionStateLogger(connection, failureHandler);
        lifecycleListener.register();
        // Connection setup is applied before connect, along with the receipt mode below.
        ConnectionSetup.apply(connection);
        DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(connection);
        // always makes the connection answer every incoming delivery receipt request.
        dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        connection.connect();
        if (!connection.isConnected()) {
            throw new Exception("SMACK connect failed !");
        }
        if (Thread.interrupted()) return false;
        if (!connection.isAuthenticated()) {
            String username = JidUtils.stripResource(account);
            // The resource is "a" followed by the device id, under the account name without any
            // resource.
            connection.login(username, password, "a" + PhoneUtils.getDeviceId());
        }
        if (Thread.interrupted()) return false;
        // A failed presence send is only printed, and login continues.
        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.available);
        try {
            connection.sendStanza(presence);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        // The old dispatcher is stopped before the new one starts, so two dispatchers never listen
        // on the connection at once.
        if (smackMessageProcessor != null) smackMessageProcessor.stopListening();
        smackMessageProcessor = new StanzaDispatcher(connection, sendCallback,
                chatReceiveCallback, connectionListener, iqReceiveCallback,
                groupChat, messageStore);
        smackMessageProcessor.startListening();
        OfflineMessageSender.sendOfflineMessages(connection, messageStore, sendCallback);
        // Returns the connection's authenticated state rather than a fixed true.
        loggedIn = connection.isAuthenticated();
        return loggedIn;
    }

    @Override
    public boolean joinRoom(String groupName, String name, boolean isGroup) {
        // The name is turned into a room JID or a user JID depending on isGroup, then sent as an
        // invite IQ.
        String jid = isGroup ? JidUtils.toRoomJid(name) : JidUtils.toUserJid(name);
        return RoomIqSender.sendRoomInvite(connection, groupName, jid);
    }

    /**
     * Stops the dispatcher and the state logger, then leaves rooms while the connection may still
     * be up. The disconnect runs on a new thread, so the caller does not block on it.
     */
    @Override
    public void close() {
        Logger.debug("SmackImpl", "unregisterCallback()");
        if (smackMessageProcessor != null) smackMessageProcessor.stopListening();
        if (lifecycleListener != null) lifecycleListener.unregister();
        groupChat.leaveAllRooms();
        if (connection.isConnected())
            new Thread() {
                public void run() {
                    Logger.debug("SmackImpl", "shutDown thread started");
                    connection.disconnect();
                    Logger.debug("SmackImpl", "shutDown thread finished");
                }
            }.start();
    }


    /**
     * Fire-and-forget: it adds a MessageExtension and stores nothing, returns nothing and shows no
     * toast. When not ready, it sends nothing at all.
     */
    @Override
    public void sendNotifyMessage(String jid, BaseMessage message, String packetId) {
        if (TextUtils.isEmpty(jid)) return;
        String userJid = JidUtils.toUserJid(jid);
        Message xmppMsg = new Message(userJid, Message.Type.normal);
        String strMessage = message.toString();
        xmppMsg.setBody(strMessage);
        xmppMsg.addExtension(new MessageExtension());
        xmppMsg.setStanzaId(packetId != null ? packetId : UUID.randomUUID().toString());
        boolean networkError = false;
        if (isReady()) {
            try {
                connection.sendStanza(xmppMsg);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                networkError = true;
            }
        }
        if (networkError) {
            if (failureHandler != null) failureHandler.onStart();
        }
    }

    @Override
    public boolean requestAccess(String roomJid, String nick) {
        return RoomIqSender.sendRoomKick(connection, roomJid, nick);
    }

    /**
     * Keeps at most one ping outstanding: while the dispatcher holds a pending id, it only logs.
     * The id and time are recorded before sending, so a fast reply can be matched. Before the
     * first login there is no dispatcher, so nothing is sent.
     */
    @Override
    public void sendHeartbeat() {
        if (smackMessageProcessor != null) {
            if (smackMessageProcessor.getPendingPingId() != null)
                Logger.debug("SmackImpl", "Ping: requested, but still waiting for " + smackMessageProcessor.getPendingPingId());
            else {
                Ping ping = new Ping(ServerConfig.getDomain());
                smackMessageProcessor.setPendingPingId(ping.getStanzaId());
                smackMessageProcessor.setPingSentTime(System.currentTimeMillis());
                Logger.debug("SmackImpl", "Ping: sending ping " + smackMessageProcessor.getPendingPingId());
                try {
                    connection.sendStanza(ping);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    if (failureHandler != null) failureHandler.onStart();
                }
            }
        }
    }

    @Override
    public MessageStore getStore() {
        // The group chat serves as the MessageStore used for room operations.
        return groupChat;
    }


}

/*
 * Routes every incoming stanza on one connection to a handler, and logs every outgoing stanza.
 * startListening installs a synchronous listener and an interceptor, both with a filter that
 * accepts everything. stopListening removes them, and startListening calls it first. A message
 * carrying a delivery receipt sets the stored status to 2, and a message with a body is split by
 * type into the chat, group, headline, error or other path. An IQ whose id equals the pending ping
 * id ends a ping round trip, other IQs go to the IQListener, and presences are checked for room
 * removal. When a ping is sent, setPendingPingId and setPingSentTime must be called so the reply
 * can be recognised and timed.
 */
package com.galrarel.android.hotchat.core.smack;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chat.db.ChatDataSets;
import com.galrarel.android.hotchat.core.chatroom.db.RoomOccupantJid;
import com.galrarel.android.hotchat.core.xmpp.ChatListener;
import com.galrarel.android.hotchat.core.xmpp.IQListener;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;
import com.galrarel.android.hotchat.core.xmpp.MessageListener;
import com.galrarel.android.hotchat.core.xmpp.PacketParser;
import com.galrarel.android.hotchat.core.xmpp.TickListener;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.core.message.extra.ExtraTypedMessage;
import com.galrarel.android.hotchat.core.message.notice.Type620Message;
import com.galrarel.android.hotchat.core.message.typed.FriendMessage;
import com.galrarel.android.hotchat.core.model.ContactListResponse;
import com.galrarel.android.hotchat.core.notice.TextNotice;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

public class StanzaDispatcher {

    private XMPPTCPConnection connection;
    private MessageListener messageCallback;
    private ChatListener messageHandler; // message handler
    private TickListener pingCallback;
    private IQListener iqHandler;
    private SmackGroupChat presenceHandler;
    private ChatDataSets receiptHandler; // receipt handler
    /**
     * Id of the ping IQ that is waiting for a reply, or null when none is. It is cleared when the
     * reply arrives and on each startListening.
     */
    private String pendingPingId;
    /**
     * Wall-clock milliseconds when the pending ping was sent. It is used only to log the reply
     * latency.
     */
    private long pingSentTime;

    private StanzaListener messageListener;
    private StanzaListener packetInterceptor;

    StanzaDispatcher(
            XMPPTCPConnection connection,
            MessageListener messageCallback,
            ChatListener messageHandler,
            TickListener pingCallback,
            IQListener iqHandler,
            SmackGroupChat presenceHandler,
            ChatDataSets receiptHandler) {
        this.connection = connection;
        this.messageCallback = messageCallback;
        this.messageHandler = messageHandler;
        this.pingCallback = pingCallback;
        this.iqHandler = iqHandler;
        this.presenceHandler = presenceHandler;
        this.receiptHandler = receiptHandler;
    }

    /**
     * 获取发送方的jid号。
     */
    private String getSenderJid(Message msg) {
        String from = msg.getFrom();
        // Blacklist entries go through the same two calls, so the sender and the entries are
        // compared in the same form. This form is also the key used for storage.
        String normal = JidUtils.normalizeBareJid(from);
        return JidUtils.stripResource(normal);
    }

    /**
     * 更新消息的收到情况。
     *
     * @param from 回执包的发送方jid号
     * @param to 回执包的接收方jid号
     * @param packetID 消息号
     */
    private void updateReceiptStatus(String from, String to, String packetID) {
        String shortJid = JidUtils.stripResource(from);
        Logger.info("cg", "onReceiptReceived - updateChatMessageToDB - shortJid : " + shortJid + ", packetID : " + packetID);
        ContentValues values = new ContentValues();
        values.put("status", 2);
        // Tries the friend, unknown-user and add-friend stores in turn, stopping at the first
        // update that touches a row; the reported type is that store's SourceType. A packet id
        // stored in none of them gives 0, 0, 0 and is reported as SOURCE_TYPE_NOTIFICATION.
        int num = receiptHandler.getChatData().updateMessage(
                shortJid, packetID, values);
        SourceType type = SourceType.SOURCE_TYPE_FRIEND;
        if (num <= 0) {
            num = receiptHandler.getUnknownUserData().updateMessage(
                    shortJid, packetID, values);
            type = SourceType.SOURCE_TYPE_UNKNOWN_USER;
        }
        if (num <= 0) {
            num = receiptHandler.getAddFriendData().updateMessage(
                    shortJid, packetID, values);
            type = SourceType.SOURCE_TYPE_ADD_FRIEND;
        }
        if (num <= 0) {
            type = SourceType.SOURCE_TYPE_NOTIFICATION;
        }
        if (messageCallback != null) {
            messageCallback.onTargetReceipt(shortJid, packetID, 2, type);
        }
    }

    /**
     * 分发收到的消息。
     */
    private void dispatchMessage(Message msg, String body) {
        String jid = getSenderJid(msg);
        BaseMessage baseMessage = PacketParser.parse(body);
        // A Type620Message is the only kind delivered from a blacklisted sender; everything else
        // from that sender is dropped here.
        if (!(baseMessage instanceof Type620Message) && isBlacklisted(jid)) {
            return;
        }
        if (baseMessage == null) {
            return;
        }
        if (messageHandler != null) {
            // Unlike the chat path, this path does not store the message or call the
            // MessageListener. It only hands the message and its stanza id to the ChatListener.
            messageHandler.onChatMessage(jid, baseMessage, msg.getStanzaId());
        }
    }

    private void handlePresence(Presence presence) {
        // Only an unavailable presence whose status text is exactly "307" continues. Anything
        // else, including null, is ignored.
        if (presence == null || presence.getType() != Presence.Type.unavailable
                || !TextUtils.equals(presence.getStatus(), "307")) {
            return;
        }
        // The sender address must parse as a room occupant jid. Its room name is then used as the
        // conversation key and also passed to the new TextNotice.
        RoomOccupantJid roomJid = RoomOccupantJid.parse(presence.getFrom());
        if (roomJid == null || messageHandler == null) {
            return;
        }
        messageHandler.onChatMessage(roomJid.getRoomName(), new TextNotice(roomJid.getRoomName()), presence.getStanzaId());
    }

    /**
     * 处理收到的单聊消息。
     */
    private void handleChatMessage(Message msg, String body) {
        String jid = getSenderJid(msg);
        final BaseMessage baseMessage = PacketParser.parse(body);
        if (baseMessage == null) {
            return;
        }
        // A friend request (ExtraTypedMessage) bypasses the blacklist. A FriendMessage from a jid not found as a friend
        // is dropped.
        if (!(baseMessage instanceof ExtraTypedMessage) && isBlacklisted(jid)) {
            return;
        }
        if (baseMessage instanceof FriendMessage && FriendManager.findFriendByJid(jid) == null) {
            return;
        }
        // The timestamp is read through JidUtils.getDelayStamp, and the same value goes to both
        // the store and the listener.
        final long timestamp = JidUtils.getDelayStamp(msg);
        // The store is chosen by the parsed message's own source type. The row is written before
        // the listener is told, so the listener can already read it from the store.
        receiptHandler.getDataBySourceType(baseMessage.getSourceType()).insertMessage(jid, timestamp,
                0, baseMessage, 2, msg.getStanzaId());
        if (messageCallback != null) {
            messageCallback.onMessageReceived(jid, timestamp, 0, baseMessage, 2, msg.getStanzaId());
        }
    }

    /**
     * 判断是否为用户自己的黑名单。
     */
    private boolean isBlacklisted(String jid) {
        // The blacklist is read from the object cache on every call; if nothing is cached, no jid
        // counts as blacklisted. The scan stops at the first match.
        ContactListResponse response = (ContactListResponse) CacheManager.getObjectSubCache().get(CacheKey.BLACK_LIST);
        if (response != null) {
            for (ContactListResponse.ContactItem item : response.getBlacklist()) {
                // A contact matches when its bare jid equals the given jid.
                if (jid.equals(JidUtils.stripResource(JidUtils.normalizeBareJid(item.getJid())))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void handleGroupMessage(Message msg, String body) {
        presenceHandler.onGroupMessage(msg, body);
    }

    private void handlePingReply() {
        // reply to a ping
        long latency = System.currentTimeMillis() - pingSentTime;
        Logger.info("RegisterPacket", String.format("Ping: server latency %1.3fs", (double) latency / 1000));
        // Once the id is cleared, a later IQ with the same id goes to the IQListener instead of
        // this path.
        pendingPingId = null;
        if (pingCallback != null) {
            pingCallback.onTick();
        }
    }

    private void handleHeadlineMessage(Message msg, String body) {
        Logger.info("RegisterPacket", "receipt headline message : " + body);
    }

    private void handleErrorMessage(Message msg, String body) {
        Logger.info("RegisterPacket", "receipt error message : " + body);
        ToastUtils.showDebugToastText("RegisterPacket Error : " + body);
    }

    String getPendingPingId() {
        return pendingPingId;
    }

    void setPingSentTime(long pingSentTime) {
        this.pingSentTime = pingSentTime;
    }

    void setPendingPingId(String pendingPingId) {
        this.pendingPingId = pendingPingId;
    }

    void startListening() {
        // Removing the old listener and interceptor and forgetting any outstanding ping leaves one
        // listener and one interceptor attached after a restart.
        stopListening();
        pendingPingId = null;
        // add stanza listener to receive everything
        StanzaFilter filter = new StanzaFilter() {
            @Override
            public boolean accept(Stanza packet) {
                return true;
            }
        };
        messageListener = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                if (packet == null) {
                    return;
                }
                try {
                    if (packet instanceof Message) {
                        Message msg = (Message) packet;
                        /// xmpp receipt
                        DeliveryReceipt deliveryReceipt = (DeliveryReceipt) packet.getExtension(DeliveryReceipt.ELEMENT,
                                DeliveryReceipt.NAMESPACE);
                        // Handling the receipt does not end processing: a message that has both a
                        // receipt and a body is also dispatched below.
                        if (deliveryReceipt != null) {
                            // message receipt
                            String packetID = deliveryReceipt.getId();
                            updateReceiptStatus(packet.getFrom(), packet.getTo(), packetID);
                        }
                        // body
                        String body = msg.getBody();
                        if (body == null) {
                            // Returning here also skips the log line at the end of the try block
                            // for messages without a body.
                            return;
                        }
                        Message.Type type = msg.getType();
                        // 必要情况下转到对应的handler上处理
                        switch (type) {
                            case chat:
                                handleChatMessage(msg, body);
                                break;
                            case groupchat: // group message
                                handleGroupMessage(msg, body);
                                break;
                            case headline:
                                handleHeadlineMessage(msg, body);
                                break;
                            case error:
                                handleErrorMessage(msg, body);
                                break;
                            default:
                                dispatchMessage(msg, body);
                                break;
                        }
                    } else if (packet instanceof IQ) {
                        if (packet.getStanzaId().equals(pendingPingId)) {
                            handlePingReply();
                        } else {
                            if (iqHandler != null) {
                                iqHandler.onIQ((IQ) packet);
                            }
                        }
                    } else if (packet instanceof Presence) {
                        handlePresence((Presence) packet);
                    }
                    Logger.info("RegisterPacket", "receive packet, " + packet.toXML());
                } catch (Exception e) {
                    Logger.error("RegisterPacket", "failed to process packet:");
                    e.printStackTrace();
                }
            }
        };
        // As a synchronous listener it handles one stanza at a time in arrival order, so slow
        // handling delays later stanzas.
        connection.addSyncStanzaListener(messageListener, filter);

        // add interceptor to log outgoing packets
        packetInterceptor = new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                Logger.info("RegisterPacket", "intercept packet, " + packet.toXML());
            }
        };
        // The interceptor sees each outgoing stanza before it is sent, and only logs it.
        connection.addPacketInterceptor(packetInterceptor, filter);
    }

    void stopListening() {
        if (messageListener  != null) {
            connection.removeSyncStanzaListener(messageListener);
            // Nulling the fields makes a second stopListening, such as the one inside
            // startListening, do nothing.
            messageListener = null;
        }
        if (packetInterceptor != null) {
            connection.removePacketInterceptor(packetInterceptor);
            packetInterceptor = null;
        }
    }
}

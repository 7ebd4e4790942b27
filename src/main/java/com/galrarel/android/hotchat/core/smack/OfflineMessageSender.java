/*
 * Resends chat messages that are stored as pending. It walks three stores in a fixed order: friend
 * chats, then unknown-user chats, then add-friend chats. Each message goes out as a chat stanza
 * with its stored body, a delay stamp of its stored time, a delivery receipt request and its
 * stored packet id. After a successful send, the row is marked status 1 and the MessageListener is
 * told, with that store's SourceType. A NotConnectedException is printed, and the loop moves on to
 * the next message.
 */
package com.galrarel.android.hotchat.core.smack;

import android.content.ContentValues;

import com.galrarel.android.hotchat.core.chat.db.ChatDataSets;
import com.galrarel.android.hotchat.core.chat.db.ChatDao;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.xmpp.MessageListener;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;
import com.galrarel.android.hotchat.core.xmpp.ServerConfig;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.Date;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

/**
 * 发送离线的消息。
 */
public class OfflineMessageSender {

    static void sendOfflineMessages(
            final XMPPTCPConnection connection,
            final ChatDataSets chatDataSets,
            final MessageListener callback) {
        sendMessageGroup(connection, chatDataSets.getChatData(), SourceType.SOURCE_TYPE_FRIEND, callback);
        sendMessageGroup(connection, chatDataSets.getUnknownUserData(), SourceType.SOURCE_TYPE_UNKNOWN_USER, callback);
        sendMessageGroup(connection, chatDataSets.getAddFriendData(), SourceType.SOURCE_TYPE_ADD_FRIEND, callback);
    }

    private static void sendMessageGroup(
            final XMPPTCPConnection connection,
            final ChatDao chatDao,
            final SourceType sourceType,
            final MessageListener callback) {
        // Rows without a body are skipped, neither sent nor updated.
        for (ChatMessage chatMessage : chatDao.getPendingMessages()) {
            if (chatMessage.getMessage() == null) {
                continue;
            }
            Logger.debug("OfflineMessages", "sendOfflineMessages: " + chatMessage.getJid() + " > " + chatMessage);
            String jid = chatMessage.getJid();
            if (jid == null) {
                // jid为空时停止发送本组剩余的消息
                ToastUtils.showDebugToastText("send offline message, jid == null");
                break;
            }
            // A name without "@" gets "@" plus ServerConfig.getDomain() appended. A name that
            // already has "@" is used as it is.
            if (!jid.contains("@")) {
                jid += "@" + ServerConfig.getDomain();
            }
            final Message msg = new Message(jid, Message.Type.chat);
            msg.setBody(chatMessage.getMessage().toString());
            msg.addExtension(new DelayInformation(new Date(chatMessage.getTimestamp().getTimestamp())));
            msg.addExtension(new DeliveryReceiptRequest());
            // The stored packet id is reused so the receipt that comes back with this id can be
            // matched to the same row when receipts are handled.
            msg.setStanzaId(chatMessage.getPacketId());
            try {
                connection.sendStanza(msg);
                ContentValues values = new ContentValues();
                values.put("status", 1);
                // The update is keyed by the jid with its resource stripped, plus the packet id.
                // The callback gets the jid as stored, without any domain that was appended.
                chatDao.updateMessage(JidUtils.stripResource(jid), chatMessage.getPacketId(), values);
                callback.onOfflineMessageSent(chatMessage.getJid(), chatMessage.getPacketId(), 1, sourceType);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }
}

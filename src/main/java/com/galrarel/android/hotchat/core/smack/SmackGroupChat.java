/*
 * Manages the multi-user chat rooms of one connection: it sends group messages, records them in
 * the room store, and routes incoming group messages to storage and listeners. Incoming messages
 * enter through onGroupMessage. A message for a room that is neither joined nor cached is queued
 * per room, and a room update is requested from the notifier. onRoomUpdated later replays that
 * queue through deliverIncomingMessage or discards it. Room holders are keyed by room JID through
 * findRoom and createRoom, and leaveAllRooms sets a closed flag that makes later sends and joins
 * fail. setRoomStorage must be called before any send or delivery, because messageStorage is used
 * without a null check.
 */
package com.galrarel.android.hotchat.core.smack;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galrarel.android.hotchat.core.model.GroupInfo;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.xmpp.ChatListener;
import com.galrarel.android.hotchat.core.xmpp.GroupListener;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;
import com.galrarel.android.hotchat.core.xmpp.MessageStore;
import com.galrarel.android.hotchat.core.xmpp.PacketParser;
import com.galrarel.android.hotchat.core.xmpp.PresenceListener;
import com.galrarel.android.hotchat.core.xmpp.ResultListener;
import com.galrarel.android.hotchat.core.xmpp.SaveResult;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.notice.NoticeBase;
import com.galrarel.android.hotchat.core.notice.TextNotice;
import com.galrarel.android.hotchat.core.message2.MessageIdRequest;
import com.galrarel.android.hotchat.core.chatroom.db.ChatRoomDao;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomInfo;
import com.galrarel.android.hotchat.core.chatroom.db.RoomOccupantJid;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

/**
 * 群聊实现类
 */
public class SmackGroupChat implements PresenceListener, MessageStore {

    /**
     * Keys are the room JIDs produced by JidUtils.toRoomJid. Entries are added by createRoom,
     * removed by setRoomMute and by a membership-required join failure, and cleared by
     * leaveAllRooms.
     */
    private Map<String, RoomHolder> rooms;
    /**
     * Captured once at construction and used for joins and outgoing rows; deliverIncomingMessage
     * instead reads the current user's nickname each time it runs.
     */
    private String nickname;
    /**
     * Set only by leaveAllRooms and never reset here. Once true, both send overloads return FAIL,
     * joinRoom returns false and setRoomMute does nothing but return true.
     */
    private boolean closed;
    private PresenceAwareConnection connection;
    private ChatListener receiveListener;
    private GroupListener statusCallback;
    private ChatRoomDao messageStorage;
    /**
     * Per-room queues of messages waiting for onRoomUpdated; every access locks this map, and each
     * room's list is created on first use.
     */
    private final Map<String, List<PendingMessage>> pendingMessages = new HashMap<>();
    private ResultListener messageNotifier;

    SmackGroupChat(PresenceAwareConnection connection) {
        this.connection = connection;
        nickname = CurrentUserManager.getCurrentUser().getNickname();
        rooms = new HashMap<>();
    }

    /**
     * Appends the message under the lock, then asks the notifier outside the lock to refresh the
     * room. The last argument is true for anything that is not a notice. With no notifier set, the
     * message waits until some other caller triggers onRoomUpdated for that room.
     */
    private void queuePendingMessage(RoomOccupantJid occupantJid, BaseMessage message,
                                     String stanzaId, long timestamp) {
        String roomName = occupantJid.getRoomName();
        synchronized (pendingMessages) {
            List<PendingMessage> pending = pendingMessages.get(roomName);
            if (pending == null) {
                pending = new ArrayList<>();
                pendingMessages.put(roomName, pending);
            }
            PendingMessage pendingMessage = new PendingMessage(occupantJid, message, stanzaId, timestamp);
            pending.add(pendingMessage);
        }
        if (messageNotifier != null)
            messageNotifier.requestRoomUpdate(roomName, this, !(message instanceof NoticeBase));
    }

    /**
     * A message whose sender nick equals the current user's nickname is this user's own echo: the
     * existing row is set to status 2, a shown row is written, and a receipt is reported. Messages
     * from anyone else are checked against the cached conversation's last packet id before both
     * rows are written with status 2.
     */
    private void deliverIncomingMessage(RoomOccupantJid occupantJid, BaseMessage message,
                                        String stanzaId, long timestamp) {
        String roomName = occupantJid.getRoomName();
        if (occupantJid.getNick().equals(CurrentUserManager.getCurrentUser().getNickname())) {
            messageStorage.updateMessageStatus(roomName, stanzaId, 2);
            messageStorage.insertMessageWithShow(roomName, 1,
                    nickname, message, timestamp, stanzaId, 2, true);
            if (statusCallback != null) {
                statusCallback.onRoomReceipt(roomName, stanzaId, 2);
            }
        } else {
            RoomInfo conversation = MessageCache.getInstance()
                    .getConversation(roomName);
            // With a cached packet id of "abc" and an incoming stanza id of "abc", only a debug
            // toast is shown and nothing is stored or reported. TextUtils.equals treats two nulls
            // as equal, so a null stanza id also matches a conversation with a null packet id.
            if (conversation != null && TextUtils.equals(conversation.getPacketId(), stanzaId)) {
                ToastUtils.showDebugToastText("repeat offline message!");
            } else {
                messageStorage.insertMessage(roomName, 0,
                        occupantJid.getNick(), message, timestamp, stanzaId, 2);
                // && binds tighter than ||, so a non-notice is always shown, while a notice is
                // shown only when the cached conversation exists and is already shown.
                boolean isShow = !(message instanceof NoticeBase) ||
                        conversation != null && conversation.isShow();
                messageStorage.insertMessageWithShow(roomName, 0,
                        occupantJid.getNick(), message, timestamp, stanzaId,
                        2, isShow);
                if (statusCallback != null) {
                    statusCallback.onRoomMessageReceived(roomName, 0,
                            occupantJid.getNick(), message, timestamp, stanzaId, 2);
                }
            }
        }
    }

    /**
     * Normalizes the JID first, so callers may pass occupant or bare JIDs; returns null for rooms
     * never created or already removed.
     */
    private RoomHolder findRoom(String jid) {
        jid = JidUtils.toRoomJid(jid);
        return rooms.get(jid);
    }

    class RoomHolder {
        MultiUserChat room;
        String roomJid;
    }

    /**
     * Holds the four arguments of deliverIncomingMessage so a queued message can be replayed
     * unchanged.
     */
    class PendingMessage {
        RoomOccupantJid participant;
        BaseMessage message;
        String stanzaId;
        long timestamp;

        PendingMessage(RoomOccupantJid participant, BaseMessage message, String stanzaId, long timestamp) {
            this.participant = participant;
            this.message = message;
            this.stanzaId = stanzaId;
            this.timestamp = timestamp;
        }
    }

    /**
     * Used for a first send. It returns FAIL with nothing stored when closed or when the room is
     * unknown. Otherwise a row is always written: status 1 with OK if the send went out, or status
     * 0 with FAIL_SAVE if it threw.
     */
    @Override
    public SaveResult sendRoomRequest(String jid, BaseMessage message) {
        SaveResult result;
        if (closed) {
            result = SaveResult.FAIL;
        } else {
            RoomHolder holder = findRoom(jid);
            if (holder == null) {
                result = SaveResult.FAIL;
            } else {
                Message xmppMsg = new Message(holder.roomJid, Message.Type.groupchat);
                xmppMsg.setBody(message.toString());
                // A fresh id on every call; the packetId overload resends under an existing row's
                // id.
                String stanZaId = UUID.randomUUID().toString();
                xmppMsg.setStanzaId(stanZaId);
                int status = 0;
                long timestamp = System.currentTimeMillis();
                // Reads back the id just set, so the stored row and the stanza share one id.
                String stanzaId = xmppMsg.getStanzaId();
                try {
                    holder.room.sendMessage(xmppMsg);
                    status = 1;
                    result = SaveResult.OK;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 0;
                    result = SaveResult.FAIL_SAVE;
                } finally {
                    // Rows are keyed by the caller's JID without its resource, not by
                    // holder.roomJid.
                    jid = JidUtils.stripResource(jid);
                    messageStorage.insertMessage(jid, 1,
                            nickname, message, timestamp, stanzaId, status);
                    messageStorage.insertMessageWithShow(jid, 1, nickname,
                            message, timestamp, stanzaId, status, true);
                    if (statusCallback != null) {
                        statusCallback.onRoomMessageSent(jid, 1,
                                nickname, message, timestamp, stanzaId, status);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resends under an existing id: the existing row's message and status are updated and
     * onRoomMessageStatus is reported, rather than a row being inserted. It returns FAIL without
     * touching storage when closed or when the room is unknown.
     */
    @Override
    public SaveResult sendRoomRequest(String jid, BaseMessage message, String packetId) {
        SaveResult result;
        if (closed) {
            result = SaveResult.FAIL;
        } else {
            RoomHolder holder = findRoom(jid);
            if (holder != null) {
                Message xmppMsg = new Message(holder.roomJid, Message.Type.groupchat);
                String strMessage = message.toString();
                xmppMsg.setBody(strMessage);
                xmppMsg.setStanzaId(packetId);
                int status = 0;
                try {
                    holder.room.sendMessage(xmppMsg);
                    status = 1;
                    result = SaveResult.OK;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 0;
                    result = SaveResult.FAIL_SAVE;
                } finally {
                    ContentValues values = new ContentValues();
                    values.put("message", strMessage);
                    values.put("status", status);
                    jid = JidUtils.stripResource(jid);
                    messageStorage.updateMessage(jid, packetId, values);
                    if (statusCallback != null) {
                        statusCallback.onRoomMessageStatus(jid, packetId, status, message, null);
                    }
                }
            } else result = SaveResult.FAIL;
        }
        return result;
    }

    /**
     * closed is set before leaving. A NotConnectedException for one room is printed and the loop
     * goes on, and the map is cleared regardless.
     */
    void leaveAllRooms() {
        closed = true;
        for (RoomHolder holder : rooms.values()) {
            try {
                holder.room.leave();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
        rooms.clear();
    }


    @Override
    public void setRoomStorage(ChatRoomDao messageStorage) {
        this.messageStorage = messageStorage;
    }

    public void setReceiveListener(ChatListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    public void setStatusCallback(GroupListener statusCallback) {
        this.statusCallback = statusCallback;
    }

    public void setMessageNotifier(ResultListener messageNotifier) {
        this.messageNotifier = messageNotifier;
    }

    /**
     * Acts only when isReady is true. When isBlocked is true, the room's queue is copied and
     * emptied under the lock, then delivered outside it, so storage and callbacks run without
     * holding the lock. Messages queued meanwhile land in the emptied list. When isBlocked is
     * false, the queue is dropped.
     */
    @Override
    public void onRoomUpdated(String room, boolean isReady,
                            boolean isBlocked, GroupInfo roomInfo) {
        if (isReady) {
            if (isBlocked) {
                List<PendingMessage> pending;
                synchronized (pendingMessages) {
                    List<PendingMessage> queued = pendingMessages.get(room);
                    if (queued != null && queued.size() > 0) {
                        pending = new ArrayList<>(queued);
                        queued.clear();
                    } else pending = null;
                }
                if (pending != null) {
                    for (PendingMessage pendingMessage : pending) {
                        deliverIncomingMessage(pendingMessage.participant, pendingMessage.message,
                                pendingMessage.stanzaId, pendingMessage.timestamp);
                    }
                    pending.clear();
                }
            } else {
                synchronized (pendingMessages) {
                    pendingMessages.remove(room);
                }
            }
        }
    }

    /**
     * An unparsable sender or unparsable content is dropped silently. A MessageIdRequest is marked
     * acked and passed to the receive listener only when a cached conversation exists, and it is
     * never stored here.
     */
    public void onGroupMessage(Message packet, String content) {
        RoomOccupantJid jid = RoomOccupantJid.parse(packet.getFrom());
        if (jid != null) {
            String room = jid.getRoomName();
            BaseMessage message = PacketParser.parse(content);
            if (message != null) {
                if (message instanceof MessageIdRequest) {
                    ((MessageIdRequest) message).setAcked(true);
                    if (receiveListener != null) {
                        RoomInfo info = MessageCache.getInstance().getConversation(room);
                        if (info != null) {
                            receiveListener.onChatMessage(room, message, packet.getStanzaId());
                        }
                    }
                } else {
                    String stanzaId = packet.getStanzaId();
                    long timestamp = JidUtils.getDelayStamp(packet);
                    RoomHolder holder = findRoom(room);
                    if (holder == null) {
                        RoomInfo roomInfo = MessageCache.getInstance().getConversation(room);
                        // Neither a joined room nor a cached conversation: the message waits for
                        // onRoomUpdated.
                        if (roomInfo == null) {
                            queuePendingMessage(jid, message, stanzaId, timestamp);
                            return;
                        }
                        // For a cached room with no holder, a non-notice triggers a blocking join,
                        // while notices skip it. Delivery follows either way, even if the join
                        // fails.
                        if (!(message instanceof NoticeBase)) {
                            joinRoom(room);
                        }
                    } else if (!holder.room.isJoined()) {
                        try {
                            holder.room.join(nickname, null, null,
                                    SmackConfiguration.getDefaultPacketReplyTimeout());
                        } catch (Exception e) {
                            ToastUtils.showDebugToastText(e.toString());
                        }
                    }
                    deliverIncomingMessage(jid, message, stanzaId, timestamp);
                }
            }
        }
    }

    /**
     * This and the next three overrides each make a single RoomIqSender call on the shared
     * connection and return its result; none of them reads closed or rooms.
     */
    @Override
    public boolean isJoined(String jid) {
        return RoomIqSender.sendRoomQuit(connection, jid);
    }

    @Override
    public boolean syncRoomSettings(String roomJid, String roomName,
                                    Map<String, String> ins, boolean isPublic) {
        return RoomIqSender.sendRoomCreate(connection, roomJid, roomName, ins, isPublic);
    }

    @Override
    public boolean updateMemberList(String roomJid, List<String> jids) {
        return RoomIqSender.sendRoomRemove(connection, roomJid, jids);
    }

    @Override
    public boolean updateRoomInfo(String room, Map<String, String> options) {
        return RoomIqSender.sendRoomAdd(connection, room, options);
    }

    /**
     * Leaves the room and drops its holder. The inner finally resets the connection's
     * unavailable-presence flag even if leave throws. Returns true when closed or when the room is
     * unknown, and false only on NotConnectedException, which leaves the holder in the map.
     */
    @Override
    public boolean setRoomMute(String jid, boolean isUnavailablePresence) {
        boolean ret = true;
        if (!closed) {
            RoomHolder holder = findRoom(jid);
            if (holder != null) {
                try {
                    if (isUnavailablePresence)
                        connection.setWrapUnavailablePresence(true);
                    try {
                        holder.room.leave();
                    } finally {
                        if (isUnavailablePresence)
                            connection.setWrapUnavailablePresence(false);
                    }
                    rooms.remove(holder.roomJid);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean isOnline(String jid) {
        // Being online here means a successful join through joinRoom.
        return joinRoom(jid);
    }

    /**
     * A known room returns true if already joined and otherwise tries a join. An unknown room gets
     * a holder registered before the join attempt, so a failed join leaves it in the map except in
     * the membership-required case.
     */
    boolean joinRoom(String jid) {
        boolean joined;
        if (closed) {
            joined = false;
        } else {
            RoomHolder holder = findRoom(jid);
            if (holder != null) {
                if (holder.room.isJoined())
                    joined = true;
                else {
                    try {
                        holder.room.join(nickname, null, null,
                                SmackConfiguration.getDefaultPacketReplyTimeout());
                        joined = true;
                    } catch (Exception e) {
                        ToastUtils.showDebugToastText(e.toString());
                        joined = false;
                    }
                }

            } else {
                holder = createRoom(jid);
                try {
                    holder.room.join(nickname, null, null, SmackConfiguration.getDefaultPacketReplyTimeout());
                    joined = true;
                } catch (Exception e) {
                    if (e instanceof XMPPException.XMPPErrorException) {
                        XMPPError error = ((XMPPException.XMPPErrorException) e).getXMPPError();
                        if (error != null) {
                            String content = error.getDescriptiveText();
                            // Matches the server's descriptive text exactly. Only when a receive
                            // listener is set is the holder removed and a TextNotice delivered
                            // with an empty stanza id; otherwise the holder stays.
                            if (TextUtils.equals("Membership is required to enter this room", content)) {
                                if (receiveListener != null) {
                                    rooms.remove(holder.roomJid);
                                    receiveListener.onChatMessage(jid, new TextNotice(jid), "");
                                }
                            }
                        }
                    }
                    ToastUtils.showDebugToastText(e.toString());
                    joined = false;
                }
            }
        }
        return joined;
    }

    /**
     * Gets the MultiUserChat for this connection from the manager and registers it, replacing any
     * holder stored under the same room JID.
     */
    private RoomHolder createRoom(String jid) {
        RoomHolder holder = new RoomHolder();
        holder.roomJid = JidUtils.toRoomJid(jid);
        holder.room = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(holder.roomJid);
        rooms.put(holder.roomJid, holder);
        return holder;
    }


}

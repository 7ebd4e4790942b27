package com.galrarel.android.hotchat.core.chat.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.xmpp.CodeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The in-memory side of one chat table (the one-to-one counterpart of the rooms' MessageCache):
 * the conversation list with unread counts, the open conversation's messages and the read marks
 * shown in it. One instance per table: friends, unknown users and friend requests.
 */
public class ChatData {

    private static final ChatData friendInstance = new ChatData();
    private static final ChatData unknownUserInstance = new ChatData();
    private static final ChatData addFriendInstance = new ChatData();

    private ChatDao dao;
    private List<ChatMessage> sessions = new ArrayList<>();
    private Map<String, ChatMessage> sessionMap = new HashMap<>();
    private final Map<String, List<ChatMessage>> parked = new HashMap<>();

    private String currentJid;
    private List<ChatMessage> currentMessages;
    /**
     * Database row index of currentMessages[0]; zero when the whole history is loaded.
     */
    private int currentOffset;
    private String pendingJid;
    private List<ChatMessage> pendingMessages;
    /**
     * Index of the newest incoming message already acknowledged with a read notice.
     */
    private int readIndex = -1;
    /**
     * Index of the newest outgoing message the peer has read.
     */
    private int unreadIndex = -1;

    public static ChatData getFriendInstance() {
        return friendInstance;
    }

    public static ChatData getUnknownUserInstance() {
        return unknownUserInstance;
    }

    public static ChatData getAddFriendInstance() {
        return addFriendInstance;
    }

    /**
     * Notifications have no chat table and give null.
     */
    public static ChatData forSourceType(SourceType type) {
        if (type == SourceType.SOURCE_TYPE_NOTIFICATION) return null;
        if (type == SourceType.SOURCE_TYPE_UNKNOWN_USER) return unknownUserInstance;
        if (type == SourceType.SOURCE_TYPE_ADD_FRIEND) return addFriendInstance;
        return friendInstance;
    }

    public synchronized void init(ChatDao dao) {
        this.dao = dao;
        parked.clear();
        currentJid = null;
        currentMessages = null;
        refreshSessions();
    }

    public synchronized void refreshSessions() {
        if (dao == null) return;
        List<ChatMessage> list = dao.getSessions();
        Map<String, ChatMessage> map = new HashMap<>();
        for (ChatMessage session : list) map.put(session.getJid(), session);
        sessionMap = map;
        sessions = list;
    }

    public List<ChatMessage> getSessions() {
        return new ArrayList<>(sessions);
    }

    public List<ChatMessage> getUnreadSessions() {
        List<ChatMessage> result = new ArrayList<>();
        for (ChatMessage session : sessions) {
            if (session.getUnreadCount() > 0) result.add(session);
        }
        return result;
    }

    public ChatMessage getSession(String jid) {
        return sessionMap.get(jid);
    }

    public int getUnreadCount(String jid) {
        ChatMessage session = sessionMap.get(jid);
        return session == null ? 0 : session.getUnreadCount();
    }

    public int getTotalUnreadCount() {
        int count = 0;
        for (ChatMessage session : sessions) count += session.getUnreadCount();
        return count;
    }

    public synchronized void setUnreadCount(String jid, int count) {
        if (dao != null) dao.setUnreadCount(jid, count);
        ChatMessage session = sessionMap.get(jid);
        if (session != null) session.setUnreadCount(count);
    }

    public void updateUnreadCount(String jid, int count) {
        setUnreadCount(jid, count);
    }

    /**
     * Opens a conversation: at least the last 100 rows, or more so that every unread row and
     * visibleCount rows are in memory. A list set by setPendingMessages for this jid is used once
     * instead. The listener hears the number of rows asked for.
     */
    public synchronized void loadHistory(String jid, int visibleCount, CodeListener listener) {
        readIndex = -1;
        unreadIndex = -1;
        if (pendingMessages != null && TextUtils.equals(pendingJid, jid)) {
            currentJid = jid;
            currentMessages = pendingMessages;
            currentOffset = 0;
            pendingJid = null;
            pendingMessages = null;
            return;
        }
        List<ChatMessage> page = parked.remove(jid);
        int count = dao.getMessageCount(jid);
        int limit = Math.max(100, Math.max(visibleCount, getUnreadCount(jid)));
        currentJid = jid;
        if (page != null && page.size() >= Math.min(count, limit) && page.size() <= count) {
            currentMessages = page;
            currentOffset = count - page.size();
            return;
        }
        currentOffset = Math.max(0, count - limit);
        if (listener != null) listener.onCode(limit);
        currentMessages = dao.getMessages(jid, currentOffset + "," + limit);
    }

    /**
     * Prepends up to 100 older rows; returns how many were added (0 at the start of history).
     */
    public synchronized int loadMoreMessages() {
        if (currentJid == null || currentOffset == 0) return 0;
        int offset = Math.max(0, currentOffset - 100);
        List<ChatMessage> older = dao.getMessages(currentJid, offset + "," + (currentOffset - offset));
        currentMessages.addAll(0, older);
        currentOffset = offset;
        return older.size();
    }

    public int getLoadedOffset() {
        return currentOffset;
    }

    public synchronized List<ChatMessage> getCurrentMessages() {
        return currentMessages == null ? new ArrayList<ChatMessage>() : new ArrayList<>(currentMessages);
    }

    /**
     * Closes the open conversation: writes its unread count and keeps its page for a quick reopen.
     */
    public synchronized void saveCurrentMessages(int unreadCount) {
        if (currentJid != null) {
            setUnreadCount(currentJid, unreadCount);
            if (currentMessages != null) parked.put(currentJid, currentMessages);
        }
        currentJid = null;
        currentMessages = null;
        currentOffset = 0;
    }

    public synchronized void setPendingMessages(String jid, List<ChatMessage> messages) {
        pendingJid = jid;
        pendingMessages = messages;
    }

    /**
     * The messages held in memory for this jid (open or parked), or null.
     */
    public synchronized List<ChatMessage> getCachedMessages(String jid) {
        if (TextUtils.equals(jid, currentJid) && currentMessages != null) return currentMessages;
        return parked.get(jid);
    }

    /**
     * The whole history of a conversation.
     */
    public synchronized List<ChatMessage> getMessages(String jid) {
        if (TextUtils.equals(jid, currentJid) && currentMessages != null && currentOffset == 0) {
            return new ArrayList<>(currentMessages);
        }
        return dao == null ? new ArrayList<ChatMessage>() : dao.getMessages(jid, null);
    }

    /**
     * Adds a message that is already in the table to memory, raises the unread count of an
     * incoming message outside the open conversation, and refreshes the conversation list.
     */
    public synchronized void insertMessage(String jid, long timestamp, int direction, BaseMessage message,
                                           int status, String packetId) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setJid(jid);
        chatMessage.setTimestamp(timestamp);
        chatMessage.setDirection(direction);
        chatMessage.setMessage(message);
        chatMessage.setStatus(status);
        chatMessage.setPacketId(packetId);
        List<ChatMessage> cached = getCachedMessages(jid);
        if (cached != null) cached.add(chatMessage);
        if (direction == 0 && !TextUtils.equals(jid, currentJid) && dao != null) {
            dao.setUnreadCount(jid, getUnreadCount(jid) + 1);
        }
        refreshSessions();
    }

    /**
     * Memory only; null arguments leave their field unchanged.
     */
    public synchronized void updateMessageFields(String jid, String packetId, Integer status,
                                                 BaseMessage message, Long timestamp) {
        List<ChatMessage> cached = getCachedMessages(jid);
        if (cached != null) {
            for (ChatMessage chatMessage : cached) {
                if (TextUtils.equals(packetId, chatMessage.getPacketId())) {
                    if (status != null) chatMessage.setStatus(status);
                    if (message != null) chatMessage.setMessage(message);
                    if (timestamp != null) chatMessage.setTimestamp(timestamp);
                    break;
                }
            }
        }
        ChatMessage session = sessionMap.get(jid);
        if (session != null && TextUtils.equals(packetId, session.getPacketId())) {
            if (status != null) session.setStatus(status);
            if (message != null) session.setMessage(message);
        }
    }

    /**
     * Rewrites the stored body of a message of the open conversation.
     */
    public synchronized void updateMessageText(String packetId, String text) {
        if (currentJid != null && dao != null) {
            ContentValues values = new ContentValues();
            values.put("message", text);
            dao.updateMessage(currentJid, packetId, values);
        }
    }

    public int getReadIndex() {
        return readIndex;
    }

    public void markReadIndex(int index) {
        readIndex = index;
    }

    public int getUnreadIndex() {
        return unreadIndex;
    }

    /**
     * The peer has read the message with this id: every outgoing row up to it counts as read.
     */
    public synchronized void markReadIndexByMessage(String jid, String packetId) {
        if (TextUtils.equals(jid, currentJid) && currentMessages != null) {
            for (int i = currentMessages.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(packetId, currentMessages.get(i).getPacketId())) {
                    if (i > unreadIndex) unreadIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * Clears the history of a conversation (it leaves the conversation list).
     */
    public synchronized void deleteSession(String jid) {
        if (dao != null) dao.deleteMessages(jid);
        parked.remove(jid);
        if (TextUtils.equals(jid, currentJid) && currentMessages != null) currentMessages.clear();
        refreshSessions();
    }

    public synchronized void removeSession(String jid) {
        deleteSession(jid);
    }

    public synchronized void clearSessions() {
        if (dao != null) dao.deleteAll();
        parked.clear();
        if (currentMessages != null) currentMessages.clear();
        refreshSessions();
    }

    public void clearAll() {
        clearSessions();
    }

    /**
     * Debug aid: stores count text messages from this jid in one go.
     */
    public void sendTestMessages(final String jid, final int count) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                String prefix = UUID.randomUUID().toString() + " - ";
                for (int i = 0; i < count; i++) {
                    dao.insertMessage(jid, start + i, 0, new Type101Message("test message " + i), 2, prefix + i);
                }
                refreshSessions();
            }
        }).start();
    }
}

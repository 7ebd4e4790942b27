package com.galrarel.android.hotchat.core.chatroom.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.cache2.MsgNotRemindStore;
import com.galrarel.android.hotchat.core.xmpp.CodeListener;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide singleton. It holds the open room's message list, soft-referenced pages for rooms
 * that were closed, the conversation list and per-room member lookups.
 */
public class MessageCache {

    private ChatRoomDao dao;

    private String currentJid;
    /**
     * Messages of the open room, oldest first; the first element is database row currentOffset.
     */
    private List<ChatMessage> currentMessages;
    private String pendingJid;
    private List<ChatMessage> pendingMessages;
    /**
     * Both conversation fields are replaced together on reload, never edited in bulk, so a
     * caller's earlier copy stays consistent.
     */
    private List<RoomInfo> conversationList = new ArrayList<>();
    private Map<String, RoomInfo> conversationMap = new HashMap<>();
    private Map<String, List<RoomMember>> membersByRoom = new HashMap<>();
    private Map<String, Map<String, RoomMember>> membersByShortJid = new HashMap<>();
    private static MessageCache instance = new MessageCache();
    /**
     * Database row index of currentMessages[0]. Zero means the whole history is in memory.
     */
    private int currentOffset;

    /**
     * A closed room's list together with the row offset it started at. Reopening the room can
     * reuse it without a query.
     */
    class CachedPage {
        int offset;
        List<ChatMessage> messages;

        CachedPage(int offset, List<ChatMessage> messages) {
            this.offset = offset;
            this.messages = messages;
        }
    }

    // Message pages of rooms that are not currently open, keyed by room jid
    private final Map<String, SoftReference<CachedPage>> softCache = new HashMap<>();
    private final Object lock = new Object();

    public static MessageCache getInstance() {
        return instance;
    }

    private MessageCache() {
    }

    /**
     * Pages from a previous dao belong to another database, so they are dropped. Conversations
     * must reload before members, because reloadAllMembers walks conversationList.
     */
    public void setDao(ChatRoomDao dao) {
        this.dao = dao;
        synchronized (softCache) {
            softCache.clear();
        }
        reloadConversations();
        reloadAllMembers();
    }

    /**
     * A pending list for the same room wins and is used only once. Otherwise a parked page or a
     * fresh query supplies the list.
     */
    public void loadMessages(String roomJid, int visibleCount, CodeListener listener) {
        if (pendingJid != null && pendingMessages != null && StringUtils.isEqual(pendingJid, roomJid)) {
            currentOffset = 0;
            currentMessages = pendingMessages;
            currentJid = roomJid;
            pendingJid = null;
            pendingMessages = null;
        } else {
            int count = dao.getMessageCount(roomJid);
            int unreadCount = getUnreadCount(roomJid);
            // Example: count 500, visibleCount 30, unread 5 gives visibleCount 470 and offset 30.
            // With a negative visibleCount only unread rows count: count 500, unread 20 gives
            // offset 480.
            if (visibleCount >= 0) visibleCount = Math.max(count - visibleCount, unreadCount);
            else visibleCount = unreadCount;
            int offset = count - visibleCount;

            synchronized (softCache) {
                // The entry is removed whether or not it is reused. A page that is cleared or too
                // short is discarded.
                SoftReference<CachedPage> reference = softCache.remove(roomJid);
                if (reference != null) {
                    CachedPage cachedPage = reference.get();
                    // Reuse only a page that starts at or before the needed row, so it covers
                    // every row that must be shown.
                    if (cachedPage != null && cachedPage.offset <= offset) {
                        currentOffset = cachedPage.offset;
                        currentMessages = cachedPage.messages;
                        currentJid = roomJid;
                        return;
                    }
                }
            }

            boolean debug = AppConfig.isShowTestToast();
            long start = 0l;
            if (debug) start = System.currentTimeMillis();

            // Load at least the last 100 messages
            int limit = Math.max(100, visibleCount);
            // Example: count 40, limit 100 gives -60, clamped to 0. The query "0,100" then returns
            // all 40 rows.
            currentOffset = count - limit;
            if (currentOffset < 0) {
                currentOffset = 0;
            }

            // The listener hears the intended row count before the query runs.
            if (listener != null) {
                listener.onCode(limit);
            }
            // The range is passed as "offset,count".
            List<ChatMessage> msgs = dao.getMessages(roomJid, (String) null, currentOffset + "," + limit);
            int msgCount = msgs.size();
            if (debug) {
                long length = System.currentTimeMillis() - start;
                ToastUtils.showDebugToastText("read db time : " + length + " ms, count : " + msgCount);
            }
            currentMessages = msgs;
            currentJid = roomJid;
        }
    }

    /**
     * Always returns a fresh list, empty when no room is open, so callers may modify it.
     */
    public List<ChatMessage> getCurrentMessages() {
        synchronized (lock) {
            if (currentMessages != null) return new ArrayList<>(currentMessages);
            else return new ArrayList<>();
        }
    }

    private ChatMessage appendMessage(List<ChatMessage> messages,
                                      int direction,
                                      String jid,
                                      BaseMessage message,
                                      int status,
                                      long timestamp,
                                      String packetId) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setDirection(direction);
        chatMessage.setJid(jid);
        chatMessage.setMessage(message);
        chatMessage.setStatus(status);
        chatMessage.setTimestamp(timestamp);
        chatMessage.setPacketId(packetId);
        messages.add(chatMessage);
        return chatMessage;
    }

    /**
     * Updates memory only: the open room's list or a parked page that is still reachable. Rooms
     * held by neither are skipped. An incoming message (direction 0) for a room other than the
     * open one raises unread only if that room is shown.
     */
    public synchronized void addMessage(String shortRoomJid,
                                        int direction,
                                        String jid,
                                        BaseMessage message,
                                        int status,
                                        long timestamp,
                                        String packetId) {
        if (TextUtils.equals(currentJid, shortRoomJid)) {
            synchronized (lock) {
                appendMessage(currentMessages, direction, jid, message, status, timestamp, packetId);
            }
        } else {
            appendToCachedMessage(shortRoomJid, direction, jid, message, status, timestamp, packetId);
        }
        if (direction == 0 && !TextUtils.equals(shortRoomJid, currentJid)) {
            RoomInfo roomInfo = getConversation(shortRoomJid);
            if (roomInfo.isShow()) {
                refreshUnreadCount(shortRoomJid);
            }
        }
        // Unread counts were written to the dao, so the conversation list is reread to pick them
        // up.
        reloadConversations();
    }

    public void updateMessage(String packetId, String message) {
        if (!TextUtils.isEmpty(currentJid) && dao != null) {
            ContentValues values = new ContentValues();
            values.put("message", message);
            dao.updateMessage(currentJid, packetId, values);
        }
    }

    /**
     * Prepends up to 100 older rows and moves currentOffset back. Example: offset 250 loads
     * "150,100"; offset 40 loads "0,40"; offset 0 loads nothing. Returns the rows added, so 0
     * means the start was reached.
     */
    public int loadMore() {
        boolean debug = AppConfig.isShowTestToast();
        long start = 0l;
        if (debug) start = System.currentTimeMillis();
        int offset = currentOffset - 100;
        if (offset < 0) offset = 0;
        int limit = this.currentOffset - offset;
        List<ChatMessage> temp = dao.getMessages(currentJid, null, offset + "," + limit);
        currentMessages.addAll(0, temp);
        int count = temp.size();

        currentOffset = offset;
        if (debug) {
            long length = System.currentTimeMillis() - start;
            ToastUtils.showDebugToastText("read db load more time : " + length + " ms, count : " + count);
        }
        return count;
    }

    /**
     * Edits the shared list and map in place and keeps them in step. A room that has a list is
     * expected to have a map too.
     */
    public void removeMembers(String shortRoomJid, List<String> shortJids) {
        List<RoomMember> originalMembers = membersByRoom.get(shortRoomJid);
        Map<String, RoomMember> originalMap = membersByShortJid.get(shortRoomJid);
        if (originalMembers != null) {
            for (String shortJid : shortJids) {
                RoomMember member = originalMap.remove(shortJid);
                if (member != null) {
                    originalMembers.remove(member);
                }
            }
        }
    }

    /**
     * Cleared references are pruned. If no live page exists the message is not kept in memory.
     */
    private void appendToCachedMessage(String shortRoomJid,
                                       int direction,
                                       String jid,
                                       BaseMessage message,
                                       int status,
                                       long timestamp,
                                       String packetId) {
        SoftReference<CachedPage> reference;
        synchronized (softCache) {
            reference = softCache.get(shortRoomJid);
            if (reference != null && reference.get() == null) {
                softCache.remove(shortRoomJid);
            }
        }
        if (reference != null && reference.get() != null) {
            List<ChatMessage> messages = reference.get().messages;
            appendMessage(messages, direction, jid, message, status, timestamp, packetId);
        }
    }

    /**
     * Muted rooms are reset to 0. Otherwise the count is the cached count plus one, and a room not
     * in conversationMap starts at 1. Only the dao is written; memory follows on the next
     * reloadConversations.
     */
    private void refreshUnreadCount(String shortRoomJid) {
        int unreadCount = 1;
        if (MsgNotRemindStore.contains(shortRoomJid)) {
            unreadCount = 0;
        } else {
            if (conversationMap.containsKey(shortRoomJid)) {
                unreadCount = conversationMap.get(shortRoomJid).getUnreadCount() + 1;
            }
        }
        if (dao != null) {
            dao.setUnreadCount(shortRoomJid, unreadCount);
        }
    }

    /**
     * A sender named by room nick is first taken to its member. Lookup order: friend nickname,
     * then room member nick, then friend display name by name.
     * After that comes defaultNick, or UnknownUserCache when defaultNick is null.
     */
    public String resolveNick(String shortRoomJid, String shortJid, String defaultNick) {
        RoomMember sender = findMember(shortRoomJid, shortJid);
        if (sender != null) shortJid = sender.getShortJid();
        String nick = FriendManager.getFriendRemarkByJid(shortJid);
        if (TextUtils.isEmpty(nick) && sender != null) nick = sender.getNick();
        if (TextUtils.isEmpty(nick)) {
            FriendList.Friend friend = FriendManager.findFriendByJid(shortJid);
            if (friend != null) nick = friend.getDisplayName();
            else {
                if (defaultNick == null) nick = UnknownUserCache.getUserName(shortJid);
                else nick = defaultNick;
            }
        }
        return nick;
    }

    /**
     * The open room gets a copy. A parked page is returned as its live list, which later appends
     * and updates will change. Returns null when nothing is held.
     */
    public List<ChatMessage> getCachedMessages(String shortRoomJid) {
        if (TextUtils.equals(currentJid, shortRoomJid) && currentMessages != null) {
            return new ArrayList<>(currentMessages);
        } else {
            synchronized (softCache) {
                SoftReference<CachedPage> reference = softCache.get(shortRoomJid);
                if (reference != null) {
                    if (reference.get() != null) {
                        return reference.get().messages;
                    } else {
                        softCache.remove(shortRoomJid);
                    }
                }
                return null;
            }
        }
    }

    /**
     * Memory is used only when it starts at row 0, so the result is always the full history.
     * Otherwise the whole table is read.
     */
    public List<ChatMessage> getMessages(String shortRoomJid) {
        if (TextUtils.equals(currentJid, shortRoomJid) && currentMessages != null && currentOffset == 0) {
            return new ArrayList<>(currentMessages);
        } else {
            synchronized (softCache) {
                SoftReference<CachedPage> reference = softCache.get(shortRoomJid);
                if (reference != null) {
                    CachedPage cachedPage = reference.get();
                    if (cachedPage == null) {
                        softCache.remove(shortRoomJid);
                    } else if (cachedPage.offset == 0) {
                        return cachedPage.messages;
                    }
                }
            }
            return dao.getMessages(shortRoomJid, (String) null, (String) null);
        }
    }

    public void insertTestMessage(String shortRoomJid, String shortJid, int count) {
        String msg = "this is a test message, abcd\tefghijkl\nmno\npqrestuvwxyz";
        insertBulkTestMessages(shortRoomJid, shortJid, new Type101Message(msg), count);
    }

    /**
     * Runs on its own thread in one transaction. Packet ids are a UUID prefix plus index, and
     * timestamps step by 1 ms from start.
     */
    public void insertBulkTestMessages(final String shortRoomJid,
                                       final String shortJid,
                                       final BaseMessage message,
                                       final int count) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                String suffix = UUID.randomUUID().toString() + " - ";
                dao.beginTransaction();
                for (int i = 0; i < count; i++) {
                    dao.insertMessage(shortRoomJid, 1,
                            shortJid, message, start + i, suffix + i,
                            3);
                }
                dao.endTransaction(true);
                long end = System.currentTimeMillis();
                ToastUtils.showToastText("insert finish : " + (end - start));
            }
        }).start();
    }

    /**
     * A room missing from conversationMap reports 0.
     */
    public int getUnreadCount(String shortRoomJid) {
        RoomInfo roomInfo = conversationMap.get(shortRoomJid);
        if (roomInfo == null) return 0;
        return roomInfo.getUnreadCount();
    }

    public List<RoomInfo> getConversations() {
        return new ArrayList<>(conversationList);
    }

    public void reloadConversations() {
        List<RoomInfo> temp = dao.getRooms();
        // The map is built apart and both references are swapped, so readers never see it
        // half-filled.
        Map<String, RoomInfo> map = new HashMap<>();
        for (RoomInfo info : temp) map.put(info.getShortRoomJid(), info);
        conversationMap = map;
        conversationList = temp;
    }

    /**
     * Updates only the first message whose packet id matches; null arguments leave that field
     * unchanged. Memory only.
     */
    public void updateMessageFields(String shortRoomJid, String packetId, Integer status, BaseMessage message, Long timestamp) {
        List<ChatMessage> messages = null;
        if (TextUtils.equals(shortRoomJid, currentJid)) {
            messages = currentMessages;
        }
        if (messages == null) {
            synchronized (softCache) {
                SoftReference<CachedPage> reference = softCache.get(shortRoomJid);
                if (reference != null) {
                    if (reference.get() != null) {
                        messages = reference.get().messages;
                    } else {
                        softCache.remove(shortRoomJid);
                    }
                }
            }
        }
        if (messages != null) {
            for (ChatMessage msg : messages) {
                if (TextUtils.equals(packetId, msg.getPacketId())) {
                    if (status != null) msg.setStatus(status);
                    if (message != null) msg.setMessage(message);
                    if (timestamp != null) msg.setTimestamp(timestamp);
                    break;
                }
            }
        }
    }

    /**
     * Hidden rooms are excluded from the total.
     */
    public int getTotalUnreadCount() {
        int unreadCount = 0;
        for (RoomInfo info : conversationList) {
            if (info.isShow()) {
                unreadCount += info.getUnreadCount();
            }
        }
        return unreadCount;
    }


    public List<RoomMember> getMembers(String roomJid) {
        return membersByRoom.get(roomJid);
    }

    /**
     * Requires the room's members to be loaded; a null entry makes the copy constructor throw.
     */
    public List<RoomMember> getMembersCopy(String roomJid) {
        return new ArrayList<>(membersByRoom.get(roomJid));
    }

    public Map<String, RoomMember> getMemberMap(String roomJid) {
        return membersByShortJid.get(roomJid);
    }

    /**
     * The member stored under this short jid, else the one with this room nick: room messages
     * are stored under the sender's nick.
     */
    public RoomMember findMember(String roomJid, String shortJidOrNick) {
        return findMember(membersByShortJid.get(roomJid), shortJidOrNick);
    }

    /** The same in a room's member map, keyed by short jid. */
    public static RoomMember findMember(Map<String, RoomMember> map, String shortJidOrNick) {
        if (map == null) return null;
        RoomMember byJid = map.get(shortJidOrNick);
        if (byJid != null) return byJid;
        for (RoomMember member : map.values()) {
            if (member.getNick().equals(shortJidOrNick)) return member;
        }
        return null;
    }

    public Map<String, RoomMember> getMemberMapCopy(String roomJid) {
        return new HashMap<>(membersByShortJid.get(roomJid));
    }

    /**
     * Copy-on-write: new outer maps replace the old ones, so lists and maps already handed out
     * stay unchanged.
     */
    public void loadMembers(String roomJid) {
        List<RoomMember> members = dao.getRoomMembers(roomJid);
        Map<String, List<RoomMember>> memberMap = new HashMap<>(membersByRoom);
        memberMap.put(roomJid, members);
        membersByRoom = memberMap;

        Map<String, RoomMember> map = new HashMap<>();
        for (RoomMember member : members) {
            map.put(member.getShortJid(), member);
        }
        Map<String, Map<String, RoomMember>> mapsByShortJid = new HashMap<>(membersByShortJid);
        mapsByShortJid.put(roomJid, map);
        membersByShortJid = mapsByShortJid;
    }

    /**
     * Reads only rooms in conversationList, so that list must be loaded first.
     */
    public void reloadAllMembers() {
        List<RoomInfo> roomList = conversationList;
        Map<String, List<RoomMember>> memberMap = new HashMap<>();
        Map<String, Map<String, RoomMember>> mapsByShortJid = new HashMap<>();
        for (RoomInfo info : roomList) {
            String roomJid = info.getShortRoomJid();
            List<RoomMember> members = dao.getRoomMembers(roomJid);
            memberMap.put(roomJid, members);

            Map<String, RoomMember> map = new HashMap<>();
            for (RoomMember member : members) {
                map.put(member.getShortJid(), member);
            }
            mapsByShortJid.put(roomJid, map);
        }
        membersByRoom = memberMap;
        membersByShortJid = mapsByShortJid;
    }

    public int getCurrentOffset() {
        return currentOffset;
    }

    /**
     * The unread count is written before reload so the conversation list reflects it. The open
     * list is then parked with its offset and the open state reset.
     */
    public void cacheCurrentMessages(int unreadCount) {
        if (currentJid != null && dao != null) {
            dao.setUnreadCount(currentJid, unreadCount);
        }
        reloadConversations();
        if (currentJid != null) {
            SoftReference<CachedPage> reference = new SoftReference<>(new CachedPage(currentOffset, currentMessages));
            synchronized (softCache) {
                softCache.put(currentJid, reference);
            }
            currentOffset = 0;
            currentJid = null;
            currentMessages = null;
        }
    }

    /**
     * shortRoomJid must be non-null because equals is called on it.
     */
    public void removeConversation(String shortRoomJid) {
        RoomInfo removedRoomInfo = conversationMap.remove(shortRoomJid);
        conversationList.remove(removedRoomInfo);
        membersByRoom.remove(shortRoomJid);
        membersByShortJid.remove(shortRoomJid);

        softCache.remove(shortRoomJid);

        dao.deleteRoom(shortRoomJid);
        if (shortRoomJid.equals(currentJid)) {
            currentJid = null;
            currentMessages = null;
        }
    }

    public void setPendingMessages(String shortRoomJid, List<ChatMessage> messages) {
        pendingJid = shortRoomJid;
        pendingMessages = messages;
    }

    public void clearAll() {
        if (dao != null) {
            // One transaction for all rooms. Only rooms in conversationList are cleared.
            dao.beginTransaction();
            for (RoomInfo roomInfo : conversationList) {
                dao.clearMessages(roomInfo.getShortRoomJid());
                dao.setUnreadCount(roomInfo.getShortRoomJid(), 0);
            }
            dao.endTransaction(true);
            reloadConversations();
            softCache.clear();
            currentJid = null;
            currentMessages = null;
        }
    }

    /**
     * Hides the room, zeroes unread in memory and the dao, and deletes its stored messages.
     */
    public void markAsRead(String shortRoomJid) {
        RoomInfo roomInfo = conversationMap.get(shortRoomJid);
        if (roomInfo != null) {
            roomInfo.setShow(false);
            roomInfo.setUnreadCount(0);

            dao.setRoomShow(shortRoomJid, false);
            dao.setUnreadCount(shortRoomJid, 0);

            dao.clearMessages(shortRoomJid);
        }
    }

    public RoomInfo getConversation(String shortRoomJid) {
        return conversationMap.get(shortRoomJid);
    }

    public void clearConversation(String shortRoomJid) {
        if (dao != null) {
            dao.clearMessages(shortRoomJid);
            if (TextUtils.equals(shortRoomJid, currentJid)) {
                currentJid = null;
                currentMessages = null;
            }
            softCache.remove(shortRoomJid);
        }
    }

    public String getMemberNames(String shortRoomJid) {
        StringBuilder builder = new StringBuilder();
        String separator = LibApplication.getStringRes(R.string.dot2);
        List<RoomMember> members = membersByRoom.get(shortRoomJid);
        if (members != null) {
            String name;
            for (RoomMember member : members) {
                name = FriendManager.getFriendRemark(member.getHotchat());
                if (TextUtils.isEmpty(name)) name = member.getNick();
                builder.append(name).append(separator);
            }
            // Drops the trailing separator: "A" sep "B" sep becomes "A" sep "B".
            if (builder.length() > 0) builder.setLength(builder.length() - separator.length());
        }
        return builder.toString();
    }
}

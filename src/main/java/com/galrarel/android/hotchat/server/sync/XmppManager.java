/*
 * Runs the background service's chat connection: it logs in on a worker thread, keeps the link
 * alive with handler-timed heartbeats and retries, and turns incoming chat, room, receipt and IQ
 * callbacks into database writes, cache updates and notifier events. Login flows from
 * updateAndLogin to startConnectThread, which builds a SmackImpl and registers this object under
 * each listener interface, so later callbacks arrive through the listener methods. The four
 * handler message codes form one timer loop: a heartbeat arms a 35-second timeout that onTick
 * cancels, and a timeout, a failed login or lost network all end in checkNetworkAndReconnect,
 * which disconnects and logs in again. Room membership is kept in step between MucApi responses,
 * the room DAO and the MessageCache singleton, and ChatNotifier is told after each change. The
 * storage fields stay null until updateAndLogin first sees an account.
 */
package com.galrarel.android.hotchat.server.sync;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.login.LoginActivity;
import com.galrarel.android.hotchat.activity.safe_chat.SafeChatRegistry;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.api.MucApi;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ContactListLoader;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.xmpp.ChatListener;
import com.galrarel.android.hotchat.core.xmpp.ConnectionManager;
import com.galrarel.android.hotchat.core.smack.SmackImpl;
import com.galrarel.android.hotchat.core.xmpp.GroupListener;
import com.galrarel.android.hotchat.core.xmpp.IQListener;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;
import com.galrarel.android.hotchat.core.xmpp.LifecycleListener;
import com.galrarel.android.hotchat.core.xmpp.MessageListener;
import com.galrarel.android.hotchat.core.xmpp.PresenceListener;
import com.galrarel.android.hotchat.core.xmpp.ResultListener;
import com.galrarel.android.hotchat.core.xmpp.SaveResult;
import com.galrarel.android.hotchat.core.xmpp.TickListener;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatDataSets;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.core.message.typed.FriendMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.message.notice.ArticleMessage;
import com.galrarel.android.hotchat.core.message.notice.FeedMessage;
import com.galrarel.android.hotchat.core.message.notice.MucNewMessage;
import com.galrarel.android.hotchat.core.message.notice.MucQuitMessage;
import com.galrarel.android.hotchat.core.message.notice.RoomMembersMessage;
import com.galrarel.android.hotchat.core.message.notice.RoomMembersUpdateMessage;
import com.galrarel.android.hotchat.core.message.notice.SenderMessage;
import com.galrarel.android.hotchat.core.message.notice.ShortFeedMessage;
import com.galrarel.android.hotchat.core.message.notice.Type10000Message;
import com.galrarel.android.hotchat.core.message.notice.Type20000Message;
import com.galrarel.android.hotchat.core.message.notice.Type610Message;
import com.galrarel.android.hotchat.core.message.notice.Type620Message;
import com.galrarel.android.hotchat.core.message.notice.Type621Message;
import com.galrarel.android.hotchat.core.message.notice.Type630Message;
import com.galrarel.android.hotchat.core.typecode.TypedPayload;
import com.galrarel.android.hotchat.core.message2.MessageIdRequest;
import com.galrarel.android.hotchat.core.message2.MessageToRequest;
import com.galrarel.android.hotchat.core.notice.GroupDataEvent;
import com.galrarel.android.hotchat.core.notice.MemberMapNotice;
import com.galrarel.android.hotchat.core.notice.MemberMapsNotice;
import com.galrarel.android.hotchat.core.notice.MemberSyncNotice;
import com.galrarel.android.hotchat.core.notice.RoomDataEvent;
import com.galrarel.android.hotchat.core.notice.TextNotice;
import com.galrarel.android.hotchat.core.notice.UserDataEvent;
import com.galrarel.android.hotchat.core.iq.UuidQueryIq;
import com.galrarel.android.hotchat.core.chatroom.db.ChatRoomDao;
import com.galrarel.android.hotchat.core.chatroom.db.ChatRoomDbUtil;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.chatroom.db.SqliteChatRoomDao;
import com.galrarel.android.hotchat.core.model.CreateRoomCache;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.GroupInfo;
import com.galrarel.android.hotchat.core.model.RoomResponse;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.DebugUtils;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.server.BackgroundService;
import com.galrarel.android.hotchat.server.FileTransferTokens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;

/**
 * Implements the connection's listener interfaces so each SmackImpl callback lands here, and
 * MessageHandler.HandlerCallback so its delayed messages come back through handleMessage.
 */
public class XmppManager implements LifecycleListener, MessageListener, TickListener,
        IQListener, ChatListener, GroupListener, ResultListener, MessageHandler.HandlerCallback {

    /**
     * Codes for the handler's timed messages. handleMessage sends MSG_HEARTBEAT to the connection,
     * while the other three all lead to checkNetworkAndReconnect(false, ...), so they differ only
     * in which code scheduled them and which removeMessages call cancels them.
     */
    private static final int MSG_HEARTBEAT = 0;
    private static final int MSG_HEARTBEAT_TIMEOUT = 1;
    private static final int MSG_LOGIN_RETRY = 2;
    private static final int MSG_RECONNECT = 3;

    /**
     * Runs the timer messages and posted runnables; its callback is this object, so every delayed
     * message arrives in handleMessage.
     */
    private MessageHandler handler;
    private BackgroundService service;
    /**
     * Receives every UI-facing event from this class; release unsubscribes it from the EventBus.
     */
    private ChatNotifier dbHelper;
    /**
     * Login phase read by getLoginStatusText: updateAndLogin sets 1, a successful login sets 2,
     * and a failure, an exception or missing network sets 0.
     */
    private int loginState;
    /**
     * Assigned on the login thread before login is attempted, so non-null does not mean logged in.
     * The send methods test only for null, while room operations go through isLoggedIn, which also
     * asks isReady; disconnect closes it and sets it to null.
     */
    private ConnectionManager connection;
    /**
     * Non-null while a login attempt is running; isConnecting reads it and startConnectThread
     * refuses to start a second thread while it is set.
     */
    private Thread loginThread;
    /**
     * Last user id passed to updateAndLogin; a different id triggers initComponents so storage is
     * rebuilt for that account.
     */
    private String account;
    /**
     * Room ids with a MucApi info request in flight; fetchRoomInfo drops a second request for the
     * same room until a callback removes the id.
     */
    private Set<String> loadingRooms = new HashSet<>();
    /**
     * Consecutive login failures since the last success or cancelPendingTasks, used by
     * scheduleLoginRetry to lengthen the delay.
     */
    private int loginRetryCount = 0;
    /**
     * Created by initComponents; null until updateAndLogin first sees an account, and most
     * handlers below use it without a null check.
     */
    private ChatDataSets messageStorage;
    private ChatRoomDao roomStorage;
    /**
     * Reconnect attempts used by scheduleReconnect. cancelPendingTasks does not reset it; only the
     * explicit resets at call sites and scheduleReconnect's own wrap-around do.
     */
    private int reconnectCount = 0;

    /**
     * Wires only the notifier and handler; storage and the connection come later, from
     * updateAndLogin and startConnectThread.
     */
    public XmppManager(BackgroundService service) {
        this.service = service;
        dbHelper = new ChatNotifier(service);
        handler = new MessageHandler(this);
    }

    /**
     * Completes a room this client prepared. The pending CreateRoomCache entry for the room id is
     * consumed, and the room and its members are written to the DAO. The cached members are
     * reloaded and sent to the room as a MemberMapNotice, then list, member and create-success
     * events go to the notifier. A notice for a room with no pending entry does nothing.
     */
    private void handleMucNew(MucNewMessage message) {
        String roomId = message.getRoomId();
        CreateRoomCache cache = CreateRoomCache.load();
        // remove rather than get consumes the entry, so a repeated notice for the same room finds
        // nothing and is ignored.
        CreateRoomCache.PrepareEntry entry = cache.getEntries().remove(roomId);
        if (entry != null) {
            cache.evictStale();
            roomStorage.saveRoom(roomId, entry.getName(), null, true);
            // The entry's flag decides whether the room is also marked saved in the DAO.
            if (entry.isFlag()){
                roomStorage.setRoomSave(roomId, true);
            }
            // Reload conversations after saveRoom so the cache knows the new room before its
            // members are loaded.
            MessageCache.getInstance().reloadConversations();
            for (com.galrarel.android.hotchat.core.model.RoomMember member : entry.getMembers()) {
                roomStorage.saveRoomMember(roomId, member.getShortJid(), member.getNick(), member.getHeadPortrait(), member.getHotchat(), member.getSex(), member.getNeedAuthorized());
            }
            // Must run after the member rows are written, because the getMembers call used for the
            // notice reads the cache this fills.
            MessageCache.getInstance().loadMembers(roomId);
            setRoomNotify(roomId, true);
            isRoomOnline(roomId);
            sendRoomRequest(roomId, new MemberMapNotice(MessageCache.getInstance().getMembers(roomId)));
            dbHelper.notifyRoomListChanged(roomId);
            dbHelper.notifyRoomUserChanged(roomId);
            dbHelper.notifyCreateRoomSuccess(roomId);
        }
    }

    /**
     * Aligns the local room with server data: it saves admin and name, then diffs the server
     * member list against the cached members. Members on both sides are rewritten only when
     * isSameMember reports a difference, and new ones are inserted. Local members absent from the
     * server are recorded as unknown users and deleted. Example: cached {A, B, C} and server {B,
     * C, D}; B and C are compared, D is inserted, and A is recorded and removed.
     */
    private void syncRoom(GroupInfo groupInfo, String roomId, boolean online) {
        String admin = groupInfo.getAdmin();
        String name = groupInfo.getRoomName();
        // update room data
        roomStorage.saveRoom(roomId, admin, name, false);
        MessageCache.getInstance().reloadConversations();
        dbHelper.notifyRoomListChanged(roomId);
        // update room member
        List<com.galrarel.android.hotchat.core.model.RoomMember> members = groupInfo.getMembers();
        List<RoomMember> roomMembers = MessageCache.getInstance().getMembers(roomId);
        // With no cached members there is nothing to diff, so the else branch inserts every server
        // member.
        if (roomMembers != null && roomMembers.size() > 0) {
            // Index cached members by short JID; each server member removes its match, so whatever
            // is left exists only locally.
            Map<String, RoomMember> roomMemberMap = new HashMap<>();
            for (RoomMember roomMember : roomMembers) {
                roomMemberMap.put(roomMember.getShortJid(), roomMember);
            }
            for (com.galrarel.android.hotchat.core.model.RoomMember mem : members) {
                RoomMember roomMember = roomMemberMap.remove(mem.getShortJid());
                if (roomMember != null) {
                    if (!ChatRoomDbUtil.isSameMember(roomMember, mem)) {
                        // A changed profile is saved under the room JID stored on the cached
                        // member rather than under roomId.
                        ChatRoomDbUtil.saveMemberProfile(roomStorage, mem, roomMember.getShortRoomJid());
                    }
                } else {
                    roomStorage.saveRoomMember(roomId, mem.getShortJid(), mem.getNick(), mem.getHeadPortrait(), mem.getHotchat(), mem.getSex(), mem.getNeedAuthorized());
                }
            }
            if (roomMemberMap.size() > 0) {
                List<String> jids = new ArrayList<>();
                for (RoomMember roomMember : roomMemberMap.values()) {
                    // Departing members are recorded in UnknownUserCache with their last nick,
                    // photo and other fields before their rows are deleted.
                    UnknownUserCache.cacheUnknownUser(roomMember.getShortJid(), roomMember.getHotchat(),
                            roomMember.getNick(), roomMember.getHeadPortrait(), roomMember.getSex());
                    jids.add(roomMember.getShortJid());
                }
                roomStorage.removeRoomMembers(jids, roomId);
            }
        } else {
            for (com.galrarel.android.hotchat.core.model.RoomMember mem : members) {
                roomStorage.saveRoomMember(roomId, mem.getShortJid(), mem.getNick(), mem.getHeadPortrait(), mem.getHotchat(), mem.getSex(), mem.getNeedAuthorized());
            }
        }
        // Reload after all writes so later getMembers calls see the merged list.
        MessageCache.getInstance().loadMembers(roomId);
        dbHelper.notifyRoomUserChanged(roomId);
        if (online) {
            isRoomOnline(roomId);
        }
    }

    /**
     * Handles a members notice for other users. Each id found in the cached friend list is saved
     * as a room member with its friend profile; ids that are not friends are not written here. The
     * copied member map is then split, with the given ids forming the detail list and every other
     * member the main list of the MemberMapsNotice. Example: members {A, B, C} with ids [C] give
     * detail [C] and list [A, B].
     */
    private void addMembersToRoom(List<String> shortJids, String roomId) {
        FriendList friends = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        Map<String, FriendList.Friend> friendMap = friends.getFriendsByJid();
        for (String shortJid : shortJids) {
            FriendList.Friend friend = friendMap.get(shortJid);
            if (friend != null) {
                roomStorage.saveRoomMember(roomId, friend.getJid(), friend.getNickName(),
                        friend.getPhoto(), friend.getAya(), friend.getGender(), null);
            }
        }
        MessageCache.getInstance().loadMembers(roomId);
        isRoomOnline(roomId);
        List<RoomMember> newMembers = new ArrayList<>();
        //用户详情
        List<RoomMember> shortUserDetail = new ArrayList<>();
        // A copy, so removing the listed ids leaves the cached map intact.
        Map<String, RoomMember> memberMap = MessageCache.getInstance().getMemberMapCopy(roomId);
        for (String shortjid : shortJids) {
            RoomMember mem = memberMap.remove(shortjid);
            shortUserDetail.add(mem);
        }
        for (RoomMember roomMember : memberMap.values()) {
            newMembers.add(roomMember);
        }
        sendRoomRequest(roomId, new MemberMapsNotice(newMembers, shortUserDetail));
        dbHelper.notifyRoomUserChanged(roomId);
        dbHelper.notifyAddMemberToRoom(roomId);
    }

    /**
     * Replaces a stored message body that keeps the same message id, in both the database and
     * memory. The saved text is message.toString(). The session preview is swapped only when its
     * packet id equals the id, and the cached list is searched from the newest end. The notifier
     * is then told through notifyRevocationSuccess. Callers must pass a MessageIdRequest, since
     * the first line casts to it.
     */
    private void saveAndDispatchMessage(String recipientId, BaseMessage message) {
        MessageIdRequest idPayload = (MessageIdRequest) message;
        // The acked flag routes the update to room storage and the room cache; when false the
        // friend chat store and friend sessions are used.
        boolean isRoomMessage = idPayload.isAcked();
        String messageId = idPayload.getMsgId();
        ContentValues updateValues = new ContentValues();
        updateValues.put("message", message.toString());

        ChatMessage session = null;
        if (isRoomMessage) {
            roomStorage.updateMessage(recipientId, messageId, updateValues);
            session = MessageCache.getInstance().getConversation(recipientId);
        } else {
            messageStorage.getChatData().updateMessage(recipientId, messageId, updateValues);
            session = ChatData.getFriendInstance().getSession(recipientId);
        }
        // A session holds only one packet, so its message is replaced only when that packet is the
        // one being changed.
        if (session != null && StringUtils.isEqual(session.getPacketId(), messageId)) {
            session.setMessage(message);
        }

        List<ChatMessage> cached = null;
        if (isRoomMessage) {
            cached = MessageCache.getInstance().getCachedMessages(recipientId);
        } else {
            cached = ChatData.getFriendInstance().getCachedMessages(recipientId);
        }
        if (cached != null) {
            // Search from the end and stop at the first match, so if a packet id appears twice
            // only the later entry is changed.
            for (int i = cached.size() - 1; i >= 0; i--) {
                ChatMessage cachedItem = cached.get(i);
                if (TextUtils.equals(cachedItem.getPacketId(), messageId)) {
                    cachedItem.setMessage(message);
                    break;
                }
            }
        }
        dbHelper.notifyRevocationSuccess(recipientId);
    }

    /**
     * Removes the given members from a room. Nicks of those present are captured, rows and cache
     * entries are deleted, and a MemberSyncNotice carrying the removed nicks is stored as an
     * outgoing room message from the current user. That message is then passed to
     * onRoomMessageSent.
     */
    private void inviteMembers(List<String> shortJids, String roomId) {
        Map<String, String> deletedMembers = new HashMap<>();
        Map<String, RoomMember> memberMap =
                MessageCache.getInstance().getMemberMap(roomId);
        // Nicks must be read before removeRoomMembers and removeMembers run; ids not in the cache
        // are left out of the map.
        for (String jid : shortJids) {
            RoomMember mem = memberMap.get(jid);
            if (mem != null) {
                deletedMembers.put(jid, mem.getNick());
            }
        }
        MemberSyncNotice member = new MemberSyncNotice(deletedMembers);
        roomStorage.removeRoomMembers(shortJids, roomId);
        MessageCache.getInstance().removeMembers(roomId, shortJids);

        String currentJid = CurrentUserManager.getCurrentUser().getShortJid();
        long timestamp = System.currentTimeMillis();
        // One timestamp and random packet id are shared by both DAO inserts and the in-memory copy
        // so they all refer to the same message.
        String packetId = UUID.randomUUID().toString();
        roomStorage.insertMessage(roomId, 1, currentJid, member, timestamp, packetId, 1);

        roomStorage.insertMessageWithShow(roomId, 1, currentJid, member, timestamp, packetId, 1, null);
        onRoomMessageSent(roomId, 1, currentJid, member, timestamp, packetId, 1);
        dbHelper.notifyRoomUserChanged(roomId);
        dbHelper.notifyRemoveRoomMember(roomId);
    }

    /**
     * Starts login on a new thread unless one is running. The thread builds a fresh SmackImpl,
     * gives it the storage, and registers this object once per listener interface; the casts pick
     * the addListener overload. No network schedules a reconnect, success sets state 2 and arms
     * the first heartbeat, failure schedules a login retry, and an exception either forces
     * re-login or schedules a retry.
     */
    private void startConnectThread(final String jsonAuth, final String password) {
        if (!isConnecting()) {
            loginThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connection = new SmackImpl();
                        connection.setMessageStorage(messageStorage);
                        connection.getStore().setRoomStorage(roomStorage);
                        connection.addListener((MessageListener) XmppManager.this);
                        connection.addListener((ChatListener) XmppManager.this);
                        connection.addListener((TickListener) XmppManager.this);
                        connection.addListener((GroupListener) XmppManager.this);
                        connection.addListener((LifecycleListener) XmppManager.this);
                        connection.addListener((ResultListener) XmppManager.this);
                        connection.addListener((IQListener) XmppManager.this);
                        // Without network the reconnect count restarts at 0, so the first
                        // scheduled reconnect waits 5 seconds.
                        if (!NetworkUtil.isNetworkAvailable()) {
                            dbHelper.notifyLoginFailure(LibApplication.getStringRes(R.string.no_network));
                            loginState = 0;
                            reconnectCount = 0;
                            scheduleReconnect();
                        } else if (connection.login(jsonAuth, password)) {
                            loginState = 2;
                            loginRetryCount = 0;
                            dbHelper.notifyLoginSuccess();
                            // Arms the first heartbeat; onTick and restartHeartbeat schedule the
                            // later ones.
                            handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, getReconnectInterval());
                        } else {
                            loginState = 0;
                            dbHelper.notifyLoginFailure("");
                            scheduleLoginRetry();
                        }
                    } catch (Exception e) {
                        // Compared against the exception's full toString text, so only this exact
                        // not-authorized SASL message takes the logout path; any other exception
                        // falls to the retry branch.
                        if ("org.jivesoftware.smack.sasl.SASLErrorException: SASLError using DIGEST-MD5: not-authorized"
                                .equals(e.toString())) {
                            // Stored credentials were rejected: the user is cleared, all
                            // activities close, the connection is torn down and the login screen
                            // opens. Starting an activity from a service needs
                            // FLAG_ACTIVITY_NEW_TASK. No retry is scheduled on this path.
                            CurrentUserManager.clearCurrentUser();
                            ActivityStack.getInstance().finishAll();
                            disconnect();
                            SafeChatRegistry.clearSessions();
                            service.startActivity(new Intent(service, LoginActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            ToastUtils.showToast(R.string.password_error_relogin);
                        } else {
                            loginState = 0;
                            dbHelper.notifyLoginFailure("XmppManager " + e);
                            scheduleLoginRetry();
                            e.printStackTrace();
                        }
                    } finally {
                        // Clearing runs on the handler and is guarded by identity: if disconnect
                        // and a new login already replaced loginThread, the newer reference is
                        // kept and isConnecting stays true for it.
                        final Thread self = Thread.currentThread();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loginThread == self) {
                                    loginThread = null;
                                }
                            }
                        });
                    }
                }
            });
            loginThread.start();
        }
    }

    /**
     * Runs when the current user was added to a room. It fetches room info with online set to
     * true, and if the server lists the user it marks the room shown. It then sends a
     * MemberMapsNotice with the current user as the detail entry and every other member in the
     * main list.
     */
    private void refreshRoom(final String roomId) {
        fetchRoomInfo(roomId, new PresenceListener() {
            @Override
            public void onRoomUpdated(String roomId, boolean found, boolean allowed, GroupInfo roomInfo) {
                if (found && allowed) {
                    setRoomNotify(roomId, true);
                    List<RoomMember> newMembers = new ArrayList<>();
                    // 用户详情
                    List<RoomMember> shortUserDetail = new ArrayList<>();
                    Map<String, RoomMember> memberMap = MessageCache.getInstance().getMemberMapCopy(roomId);
                    RoomMember mem = memberMap.remove(CurrentUserManager.getCurrentUser().getShortJid());
                    shortUserDetail.add(mem);
                    for (RoomMember roomMember : memberMap.values()) {
                        newMembers.add(roomMember);
                    }
                    sendRoomRequest(roomId, new MemberMapsNotice(newMembers, shortUserDetail));
                    dbHelper.notifyAddMeToRoom(roomId);
                }
            }
        }, true);
    }

    /**
     * Handles a quit notice. Each cached member except the current user is sent a GroupDataEvent
     * carrying the current user's nickname, then the room is left locally. If no member list is
     * cached, nothing is sent and the room is not left.
     */
    private void notifyRoomDissolved(String roomId) {
        List<RoomMember> members =
                MessageCache.getInstance().getMembers(roomId);
        if (members != null) {
            String currentPeerId = CurrentUserManager.getCurrentUser().getShortJid();
            String currentName = CurrentUserManager.getCurrentUser().getNickname();
            GroupDataEvent event = null;
            for (RoomMember member : members) {
                if (!currentPeerId.equals(member.getShortJid())) {
                    event = new GroupDataEvent(roomId, currentName);
                    sendNotifyMessage(member.getShortJid(), event, null);
                }
            }
            leaveRoom(roomId);
        }
    }

    /**
     * Local teardown: the conversation leaves the cache, and mute is cleared through setRoomMute,
     * which does nothing and returns false when not logged in. List-changed and delete events
     * follow.
     */
    private void leaveRoom(String roomId) {
        MessageCache.getInstance().removeConversation(roomId);
        setRoomMute(roomId, false);
        dbHelper.notifyRoomListChanged(roomId);
        dbHelper.notifyDelRoomSuccess(roomId);
    }

    // Heartbeat interval: short while an activity is in the foreground, longer otherwise.
    private int getReconnectInterval() {
        if (ActivityStack.getInstance().getCurrentActivity() != null) {
            return 30 * 1000;
        } else if (NetworkUtil.getNetworkType() == 2) {
            return 15 * 60 * 1000;
        } else {
            return 10 * 60 * 1000;
        }
    }

    /**
     * Linear backoff: attempts 1 to 5 wait 5, 10, 15, 20 and 25 seconds. The sixth resets the
     * count to 0 and waits 10 minutes, after which the 5-second steps begin again.
     */
    private void scheduleReconnect() {
        reconnectCount++;
        if (reconnectCount <= 5) {
            handler.sendEmptyMessageDelayed(MSG_RECONNECT, reconnectCount * 5 * 1000);
        } else {
            reconnectCount = 0;
            handler.sendEmptyMessageDelayed(MSG_RECONNECT, 10 * 60 * 1000);
        }
    }

    /**
     * Removes every pending timer so no heartbeat, timeout or retry fires after a disconnect or a
     * new login; the login retry count is reset as well.
     */
    private void cancelPendingTasks() {
        handler.removeMessages(MSG_HEARTBEAT);
        handler.removeMessages(MSG_HEARTBEAT_TIMEOUT);
        handler.removeMessages(MSG_LOGIN_RETRY);
        handler.removeMessages(MSG_RECONNECT);
        loginRetryCount = 0;
    }

    /**
     * Creates fresh stores for a new account and points the three ChatData singletons and
     * MessageCache at them; updateAndLogin calls this before starting the login thread.
     */
    private void initComponents() {
        messageStorage = new ChatDataSets();
        roomStorage = new SqliteChatRoomDao();
        ChatData.getFriendInstance().init(messageStorage.getChatData());
        ChatData.getUnknownUserInstance().init(messageStorage.getUnknownUserData());
        ChatData.getAddFriendInstance().init(messageStorage.getAddFriendData());
        MessageCache.getInstance().setDao(roomStorage);
        dbHelper.notifyDatabaseReady();
    }

    /**
     * Same backoff as scheduleReconnect on the login counter: 5 to 25 seconds for failures 1 to 5,
     * then a 10-minute wait with the count reset.
     */
    private void scheduleLoginRetry() {
        loginRetryCount++;
        if (loginRetryCount <= 5) {
            handler.sendEmptyMessageDelayed(MSG_LOGIN_RETRY, loginRetryCount * 5 * 1000);
        } else {
            loginRetryCount = 0;
            handler.sendEmptyMessageDelayed(MSG_LOGIN_RETRY, 10 * 60 * 1000);
        }
    }

    /**
     * Checks only for a non-null connection, so a message can reach one that is still logging in;
     * with no connection the user is asked to log in and FAIL is returned.
     */
    public SaveResult sendMessage(ChatMessage message) {
        if (connection != null) {
            return connection.sendMessage(message);
        } else {
            ToastUtils.showToast(R.string.do_login);
            return SaveResult.FAIL;
        }
    }

    /**
     * Needs a ready connection; otherwise FAIL is returned without a toast, unlike sendMessage.
     */
    public SaveResult sendRoomRequest(String roomId, BaseMessage message) {
        return isLoggedIn() ? connection.getStore().sendRoomRequest(roomId, message) : SaveResult.FAIL;
    }

    @Override
    public void onStart() {
        // With network, an automatic login is posted through the handler; without it, a reconnect
        // is scheduled.
        checkNetworkAndReconnect(true, "onConnectErrorEvent");
    }

    /**
     * Maps a numeric command to one of three notifier sound actions; any other value is ignored.
     */
    public void handleServiceCommand(int action) {
        switch (action) {
            case 0:
                dbHelper.prepareIncomingSound(service);
                break;
            case 1:
                dbHelper.playDefaultNotificationSound(service);
                break;
            case 2:
                dbHelper.playSelectedRingtone(service);
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // MSG_HEARTBEAT pings the connection and arms a 35-second timeout, which onTick removes
        // before scheduling the next heartbeat. If no tick comes in time, the timeout reaches the
        // shared branch below and forces a new login.
        switch (msg.what) {
            case MSG_HEARTBEAT:
                if (connection != null) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        connection.sendHeartbeat();
                        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT_TIMEOUT, 35 * 1000);
                    } else {
                        // Network lost: drop all timers and restart reconnect backoff at its first
                        // 5-second step.
                        cancelPendingTasks();
                        reconnectCount = 0;
                        scheduleReconnect();
                    }
                }
                break;
            case MSG_HEARTBEAT_TIMEOUT:
            // All three share one path: checkNetworkAndReconnect(false) logs in again at once when
            // network is up, or schedules another reconnect when it is not.
            case MSG_LOGIN_RETRY:
            case MSG_RECONNECT:
                checkNetworkAndReconnect(false, "mMainHandler");
                break;
        }
    }

    /**
     * Expects an Object[] with the FriendAddType at index 0 and the friend's short JID at index 1.
     * USER_REQUEST and USER_AUTO_ADD give direction 0 and the first text; any other type gives
     * direction 1 and the second. The message is stored with status 2, sessions are refreshed, and
     * a foreground MessageListener activity is told directly. The message is then published on the
     * EventBus.
     */
    public void handleFriendAddEvent(Object result) {
        Object[] objects = (Object[]) result;
        FriendManager.FriendAddType friendAddType = (FriendManager.FriendAddType) objects[0];
        String shortJid = (String) objects[1];
        int direction = friendAddType == FriendManager.FriendAddType.USER_REQUEST
                || friendAddType == FriendManager.FriendAddType.USER_AUTO_ADD ? 0 : 1;
        String msg = friendAddType == FriendManager.FriendAddType.USER_REQUEST
                || friendAddType == FriendManager.FriendAddType.USER_AUTO_ADD ? service
                .getString(R.string.add_friend_insert_msg) : service
                .getString(R.string.add_friend_insert_msg2);
        Type101Message message = new Type101Message(msg);
        long timestamp = System.currentTimeMillis();
        // The packet id is the timestamp in decimal, so timestamp 12345 gives packet id "12345".
        messageStorage.getChatData().insertMessage(shortJid, timestamp, direction, message,
                2, timestamp + "");
        ChatData.getFriendInstance().refreshSessions();
        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof MessageListener) {
            ((MessageListener) currentActivity).onMessageReceived(shortJid, timestamp, direction,
                    message, 2, timestamp + "");
        }
        EventBus.getInstance().publish(EventType.ISSUE_RECEIPT_MESSAGE, message);
    }

    public void removeRoomData(String roomId) {
        dbHelper.alertNewMessage(roomId);
    }

    @Override
    public void onRoomMessageQueued(String roomId, int chatType, String senderId, BaseMessage message, long timestamp, String packetId, int status) {
    }

    @Override
    public void onMessageQueued(String senderId, long timestamp, int chatType, BaseMessage message, int status, String packetId) {

    }

    /**
     * Dispatches a direct message by runtime type. Branches are tested in order and only the first
     * match runs, so a class passing several instanceof checks is handled by the earliest;
     * unmatched types are ignored.
     */
    @Override
    public void onChatMessage(String senderId, BaseMessage message, String jsonString) {
        // The notice's value is a room id, and the room is left only when a local conversation
        // exists for it.
        if (message instanceof TextNotice) { // Room destroyed
            String roomId = ((TextNotice) message).getValue();
            if (MessageCache.getInstance().getConversation(roomId) != null) {
                leaveRoom(roomId);
            }
        } else if (message instanceof GroupDataEvent) {
            // 群/话题 资料更新
            String roomId = ((GroupDataEvent) message).getData();
            if (MessageCache.getInstance().getConversation(roomId) != null) {
                // Refetch without the online check, then record the event as a received room
                // message with chat type 0 and status 2 under one fresh packet id, and pass it
                // through onRoomMessageReceived.
                fetchRoomInfo(roomId, null, false);
                long timestamp = System.currentTimeMillis();
                String uuid = UUID.randomUUID().toString();
                roomStorage.insertMessage(roomId, 0, senderId, message, timestamp, uuid, 2);
                roomStorage.insertMessageWithShow(roomId, 0, senderId, message, timestamp, uuid, 2, null);
                onRoomMessageReceived(roomId, 0, senderId, message, timestamp, uuid, 2);
            }
        } else if (message instanceof Type610Message) {
            // 回执
            String body = ((Type610Message) message).getBody();
            // The message whose id is in the body gets status 3 in the database and the friend
            // cache, the read index moves to it, and the notifier is told.
            ContentValues values = new ContentValues();
            values.put("status", 3);
            messageStorage.getChatData().updateMessage(senderId, body, values);
            ChatData.getFriendInstance().updateMessageFields(senderId, body, 3, null, null);
            ChatData.getFriendInstance().markReadIndexByMessage(senderId, body);
            dbHelper.notifyTargetRead(senderId, body);
        } else if (message instanceof Type620Message) {
            dbHelper.clearConversation(senderId);
        } else if (message instanceof Type621Message) {
            dbHelper.autoAgreeUser(((Type621Message) message).getBody());
        } else if (message instanceof Type630Message) {
            dbHelper.notifyWriteMessage(senderId);
        } else if (message instanceof Type10000Message) {
            dbHelper.notifyFriendsNewsUpdate();
        } else if (message instanceof FeedMessage || message instanceof ShortFeedMessage || message instanceof ArticleMessage) {
            dbHelper.notifyPraiseComment(message);
        } else if (message instanceof SenderMessage) {
            dbHelper.notifyFocusPush((SenderMessage) message);
        } else if (message instanceof Type20000Message) {
            dbHelper.notifyTeamMessagePush((Type20000Message) message);
        } else if (message instanceof MucNewMessage) {
            handleMucNew((MucNewMessage) message);
        } else if (message instanceof MucQuitMessage) {
            notifyRoomDissolved(((MucQuitMessage) message).getRoomId());
        } else if (message instanceof RoomMembersMessage) {
            RoomMembersMessage membersMessage = (RoomMembersMessage) message;
            // A list holding only the current user's JID means this user was added, which needs a
            // full refresh; any other list adds those members to the room.
            if (membersMessage.getMemberIds().size() == 1
                    && TextUtils.equals((CharSequence) membersMessage.getMemberIds().get(0),
                    CurrentUserManager.getCurrentUser().getShortJid())) {
                refreshRoom(membersMessage.getRoomId());
            } else {
                addMembersToRoom(membersMessage.getMemberIds(), membersMessage.getRoomId());
            }
        } else if (message instanceof RoomMembersUpdateMessage) {
            inviteMembers(((RoomMembersUpdateMessage) message).getMemberIds(), ((RoomMembersUpdateMessage) message).getRoomId());
        } else if (message instanceof MessageIdRequest) {
            MessageIdRequest payload = (MessageIdRequest) message;
            // A message that names a recipient is applied to that conversation; otherwise the
            // sender's conversation is used.
            String recipientId = payload instanceof MessageToRequest
                    ? ((MessageToRequest) payload).getFormattedTo() : senderId;
            saveAndDispatchMessage(recipientId, message);
        } else if (message instanceof TypedPayload) {
            dbHelper.handleSafeChatMessage(senderId, message);
        } else if (message instanceof FriendMessage) {
            dbHelper.dispatchSafeChatMsg(senderId, message, jsonString);
        }
    }

    @Override
    public void requestRoomUpdate(final String roomId, final PresenceListener room, final boolean data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fetchRoomInfo(roomId, room, data);
            }
        });
    }

    @Override
    public void onRoomReceipt(String byRoom, String fromId, Integer status) {
        MessageCache.getInstance().updateMessageFields(byRoom, fromId, status, null, null);
        dbHelper.notifyMyRoomReceipt(byRoom, fromId, status);
    }

    @Override
    public void onMessageStatus(String fromId, String messageId, Integer status, BaseMessage message, Long timestamp) {
        ChatData.getFriendInstance().updateMessageFields(fromId, messageId, status, message, timestamp);
        dbHelper.sendBogusMessage(fromId, messageId, status, message, timestamp);
    }

    @Override
    public void onOfflineMessageSent(String fromId, String messageId, Integer status, SourceType sourceType) {
        // forSourceType can return null; the chat store update is then skipped but the notifier is
        // still told.
        ChatData chatData = ChatData.forSourceType(sourceType);
        if (chatData != null) {
            chatData.updateMessageFields(fromId, messageId, status, null, null);
        }
        dbHelper.notifySentOffline(fromId, messageId, status, sourceType);
    }

    @Override
    public void onRoomMessageStatus(String roomId, String packetId, Integer status, BaseMessage message, Long replyTimestamp) {
        MessageCache.getInstance().updateMessageFields(roomId, packetId, status, message, replyTimestamp);
        dbHelper.sendBogusRoomMessage(roomId, packetId, status, message, replyTimestamp);
    }

    @Override
    public void onRoomMessageSent(String roomId, int chatType, String senderId, BaseMessage message, long timestamp, String packetId, int status) {
        MessageCache.getInstance().addMessage(roomId, chatType, senderId, message, status, timestamp, packetId);
        dbHelper.sendRoomMessage(roomId, chatType, senderId, message, timestamp, packetId, status);
    }

    @Override
    public void onMessageSent(String fromId, long timestamp, int chatType, BaseMessage message, int status, String packetId) {
        ChatData chatData = ChatData.forSourceType(message.getSourceType());
        if (chatData != null) {
            chatData.insertMessage(fromId, timestamp, chatType, message, status, packetId);
        }
        dbHelper.sendMessage(fromId, timestamp, chatType, message, status, packetId);
    }

    /**
     * The connection is checked but not used here. The message is stored with chat type 1 and
     * status 4 in the database and the friend cache, and handed to the notifier through
     * addBogusMessage. An empty recipient is ignored without a message, and a missing connection
     * only shows a login toast.
     */
    public void sendChatMessage(String recipientId, BaseMessage message, String requestId) {
        if (!TextUtils.isEmpty(recipientId)) {
            if (connection != null) {
                long timestamp = System.currentTimeMillis();
                // save message
                messageStorage.getChatData().insertMessage(recipientId, timestamp, 1, message,
                        4, requestId);
                ChatData.getFriendInstance().insertMessage(recipientId, timestamp, 1, message,
                        4, requestId);
                // send new message notify
                dbHelper.addBogusMessage(recipientId, timestamp, 1, message, 4, requestId);
            } else {
                ToastUtils.showToast(R.string.do_login);
            }
        }
    }

    /**
     * Fetches room details at most once at a time per room. On success, if the current user is in
     * the member list the room is synced; otherwise a locally known room is left. The listener
     * gets found true and allowed set to membership on success, or both false on failure. The room
     * id is released in both callbacks so a later call can fetch again.
     */
    public void fetchRoomInfo(final String roomId, final PresenceListener listener, final boolean online) {
        if (!loadingRooms.contains(roomId)) {
            loadingRooms.add(roomId);
            MucApi.getMucInfo(roomId).execute(new RequestCallback() {
                public void handleSuccess(RoomResponse response) {
                    String currentJid = CurrentUserManager.getCurrentUser().getShortJid();
                    Iterator<com.galrarel.android.hotchat.core.model.RoomMember> iterator = response.getRoom().getMembers().iterator();
                    // whether the current user is still a member of the room
                    boolean isMember = false;
                    // Linear scan for the current user's short JID, stopping at the first match.
                    while (iterator.hasNext()) {
                        if (TextUtils.equals(currentJid, iterator.next().getShortJid())) {
                            isMember = true;
                            break;
                        }
                    }
                    if (isMember) {
                        syncRoom(response.getRoom(), roomId, online);
                    } else if (MessageCache.getInstance().getConversation(roomId) != null) {
                        leaveRoom(roomId);
                    }
                    if (listener != null) {
                        listener.onRoomUpdated(roomId, true, isMember, response.getRoom());
                    }
                    // Released only after syncRoom and the listener return, so a request made
                    // during them is still dropped.
                    loadingRooms.remove(roomId);
                }

                public void handleFailure(RoomResponse response) {
                    ToastUtils.showDebugToastText("updateRoomInfo Failure");
                    if (listener != null) {
                        listener.onRoomUpdated(roomId, false, false, response.getRoom());
                    }
                    loadingRooms.remove(roomId);
                }

                @Override
                public void onRequestFailure(BaseResponse response) {
                    handleFailure((RoomResponse) response);
                }

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    handleSuccess((RoomResponse) response);
                }
            }, false);
        }
    }

    @Override
    public void onTargetRead(String jid, String packetId) {
        dbHelper.notifyTargetRead(jid, packetId);
    }

    @Override
    public void onTargetReceipt(String respondTo, String receiptId, Integer status, SourceType messageId) {
        // Notification receipts skip the chat store; other source types update it, and the
        // notifier is told in every case.
        if (messageId != SourceType.SOURCE_TYPE_NOTIFICATION) {
            ChatData chatData = ChatData.forSourceType(messageId);
            chatData.updateMessageFields(respondTo, receiptId, status, null, null);
        }
        dbHelper.notifyTargetReceipt(respondTo, receiptId, status, messageId);
    }

    public boolean setRoomMute(String roomId, boolean mute) {
        if (isLoggedIn()) {
            connection.getStore().setRoomMute(roomId, mute);
            return true;
        }
        return false;
    }

    public SaveResult sendDirectMessage(String to, BaseMessage message, String packetId) {
        if (connection != null) {
            return connection.sendDirectMessage(to, message, packetId);
        } else {
            ToastUtils.showToast(R.string.do_login);
            return SaveResult.FAIL;
        }
    }

    @Override
    public void onTick() {
        // A tick cancels the pending timeout and schedules the next heartbeat using the current
        // interval.
        handler.removeMessages(MSG_HEARTBEAT_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, getReconnectInterval());
    }

    @Override
    public void onRoomMessageReceived(String roomId, int chatType, String senderId, BaseMessage message, long timestamp, String packetId, int status) {
        // Cached before any type handling, so each room message reaches MessageCache even when the
        // notifier is not told.
        MessageCache.getInstance().addMessage(roomId, chatType, senderId, message, status, timestamp, packetId);

        // A member map notice triggers a fresh server fetch of the room without the online check.
        if (message instanceof MemberMapsNotice) {
            fetchRoomInfo(roomId, null, false);
        } else if (message instanceof RoomDataEvent) {
            // a member renamed the room (ChatRoomSettingActivity: the new name is data2)
            String roomName = ((RoomDataEvent) message).getExtraData();
            saveMemberFlag(roomId, null, roomName, false);
            MessageCache.getInstance().getConversation(roomId).setNick(roomName);
            dbHelper.notifyRoomUserChanged(roomId);
            dbHelper.notifyRoomListChanged(roomId);
        } else if (message instanceof UserDataEvent) {
            // a member changed the nick in the room (ChatRoomSettingActivity: the old nick is data,
            // the new one data2); the sender is a MUC nick, so the member is found by the old nick
            String nick = ((UserDataEvent) message).getExtraData();
            // The first member whose nick equals the old value is renamed in the DAO and on the
            // cached object; if nicks repeat, only that first one changes.
            for (RoomMember member : MessageCache.getInstance().getMembers(roomId)) {
                if (TextUtils.equals(member.getNick(), ((UserDataEvent) message).getData())) {
                    saveMemberInfo(roomId, member.getShortJid(), nick, null, null, null, null);
                    member.setNick(nick);
                    break;
                }
            }
            dbHelper.notifyRoomUserChanged(roomId);
            dbHelper.notifyRoomListChanged(roomId);
        }

        // The notifier hears of the message only when the room has a local conversation marked as
        // shown.
        if (MessageCache.getInstance().getConversation(roomId) != null && MessageCache.getInstance().getConversation(roomId).isShow()) {
            dbHelper.receiveRoomMessage(roomId, chatType, senderId, message, timestamp, packetId, status);
        }
    }

    @Override
    public void onMessageReceived(String senderId, long timestamp, int chatType, BaseMessage message, int status, String packetId) {
        // Only messages whose source type maps to a ChatData store are saved, but the notifier
        // receives each one.
        ChatData chatData = ChatData.forSourceType(message.getSourceType());
        if (chatData != null) {
            chatData.insertMessage(senderId, timestamp, chatType, message, status, packetId);
        }
        dbHelper.receiveMessage(senderId, timestamp, chatType, message, status, packetId);
    }

    @Override
    public void onStop() {
        // All activities close, the service's server stops, the user is cleared and the login
        // screen opens as a new task.
        ActivityStack.getInstance().finishAll();
        service.stopServer();
        CurrentUserManager.clearCurrentUser();
        service.startActivity(new Intent(service, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void clearRoom(String roomId) {
        dbHelper.cancelNotification(roomId);
    }

    /**
     * Logs in again from stored credentials; a missing user, JID or password changes nothing.
     * disconnect runs first, which also clears loginThread so the new login is not skipped as
     * already connecting.
     */
    public void checkAutoLogin(String from) {
        Logger.info("checkAutoLogin", from);
        UserInfo userInfo = CurrentUserManager.getCurrentUser();
        if (userInfo != null) {
            String shortJid = userInfo.getShortJid();
            String password = userInfo.getPassword();
            if (!TextUtils.isEmpty(shortJid) && !TextUtils.isEmpty(password)) {
                DebugUtils.setAppTag(userInfo.getLogTag());
                disconnect();
                updateAndLogin(userInfo.getShortJid(), userInfo.getPassword(), "checkAutoLogin");
            }
        }
    }

    public void pauseSync() {
        dbHelper.playSendSound();
    }

    public void sendNotifyMessage(String to, BaseMessage message, String packetId) {
        if (connection != null) {
            connection.sendNotifyMessage(to, message, packetId);
        } else {
            ToastUtils.showToast(R.string.do_login);
        }
    }

    public boolean isRoomJoined(String roomId) {
        return isLoggedIn() && connection.getStore().isJoined(roomId);
    }

    public String getLoginStatusText() {
        // 1 and 2 each have their own text; any other value, including the initial 0, shows the
        // failure text.
        switch (loginState) {
            case 1:
                return service.getString(R.string.hot_chat_login);
            case 2:
                return service.getString(R.string.hot_chat);
            default:
                return service.getString(R.string.hot_chat_login_fail);
        }
    }

    /**
     * Stores an outgoing room message with status 4 under the room id without its resource. It
     * goes to both DAO insert variants, MessageCache and the notifier. As in sendChatMessage the
     * connection is only checked, and an empty room id is ignored.
     */
    public void sendGroupMessage(String roomId, BaseMessage message, String packetId) {
        if (!TextUtils.isEmpty(roomId)) {
            if (connection != null) {
                long timestamp = System.currentTimeMillis();

                String userId = CurrentUserManager.getCurrentUser().getShortJid();
                String shortRoomId = JidUtils.stripResource(roomId);

                // save message
                roomStorage.insertMessage(shortRoomId, 1, userId, message, timestamp, packetId, 4);
                roomStorage.insertMessageWithShow(shortRoomId, 1, userId, message, timestamp, packetId, 4, true);
                MessageCache.getInstance().addMessage(shortRoomId, 1, userId, message, 4, timestamp, packetId);
                dbHelper.addBogusRoomMessage(shortRoomId, 1, userId, message, timestamp, packetId, 4);
            } else {
                ToastUtils.showToast(R.string.do_login);
            }
        }
    }

    public boolean isRoomOnline(String roomId) {
        return isLoggedIn() && connection.getStore().isOnline(roomId);
    }

    public SaveResult forwardRoomRequest(String roomId, BaseMessage message, String packetId) {
        return isLoggedIn() ? connection.getStore().sendRoomRequest(roomId, message, packetId) : SaveResult.FAIL;
    }

    /**
     * Removing first keeps at most one heartbeat pending; with no network or no connection none is
     * scheduled.
     */
    public void restartHeartbeat() {
        handler.removeMessages(MSG_HEARTBEAT);
        if (NetworkUtil.isNetworkAvailable() && connection != null) {
            handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, getReconnectInterval());
        }
    }

    /**
     * Each step is skipped when its object is already null, so this can run when nothing is
     * active; pending timers are always cleared.
     */
    public void disconnect() {
        if (loginThread != null) {
            loginThread.interrupt();
            loginThread = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
        cancelPendingTasks();
    }

    /**
     * The service is going away: its notifier stops listening to the app's events.
     */
    public void release() {
        EventBus.getInstance().unsubscribe(dbHelper);
    }

    public boolean isConnecting() {
        return loginThread != null;
    }

    /**
     * Needs more than a non-null connection, which exists from the start of a login attempt.
     */
    public boolean isLoggedIn() {
        return connection != null && connection.isReady();
    }

    /**
     * Passes this object's room store, handler and notifier to ContactSync.
     */
    public void syncRoomData() {
        ContactSync.syncContacts(roomStorage, handler, dbHelper);
    }

    @Override
    public void onIQ(IQ iq) {
        // Only uuid query results are handled. The reply's stanza id selects a pending transfer
        // task, whose fileExtension field receives the returned uuid before the notifier gets the
        // task; replies without a pending task are dropped.
        if (iq instanceof UuidQueryIq) {
            FileTransferTokens.TransferTask task = FileTransferTokens.takeTask(iq.getStanzaId());
            if (task != null) {
                task.fileExtension = ((UuidQueryIq) iq).getUuid();
                dbHelper.dispatchFileTokenResult(task);
            }
        }
    }

    /**
     * Immediate requests are posted so the login runs later from the handler's queue, while timer
     * paths call checkAutoLogin directly from handleMessage. Without network, timers are cleared
     * and a reconnect is scheduled from the current count.
     */
    public void checkNetworkAndReconnect(boolean immediate, String from) {
        Logger.info("checkNetworkAndAutoLogin", from);
        if (NetworkUtil.isNetworkAvailable()) {
            if (immediate) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkAutoLogin("checkNetworkAndAutoLogin1");
                    }
                });
            } else {
                checkAutoLogin("checkNetworkAndAutoLogin2");
            }
        } else {
            cancelPendingTasks();
            scheduleReconnect();
        }
    }

    /**
     * These room operations return false without a ready connection and otherwise return the
     * result from the connection or its store.
     */
    public boolean requestRoomAccess(String roomId, String nick) {
        return isLoggedIn() && connection.requestAccess(roomId, nick);
    }

    public boolean syncRoomSettings(String roomId, String password, Map<String, String> settings, boolean newRoom) {
        return isLoggedIn() && connection.getStore().syncRoomSettings(roomId, password, settings, newRoom);
    }

    public boolean joinRoom(String roomId, String password, boolean newRoom) {
        return isLoggedIn() && connection.joinRoom(roomId, password, newRoom);
    }

    public boolean updateRoomMemberList(String roomId, List<String> shortJids) {
        return isLoggedIn() && connection.getStore().updateMemberList(roomId, shortJids);
    }

    public boolean updateRoomInfo(String roomId, Map<String, String> info) {
        return isLoggedIn() && connection.getStore().updateRoomInfo(roomId, info);
    }

    /**
     * Writes the saved flag, reloads conversations so the cache matches the DAO, then tells the
     * notifier.
     */
    public void updateRoomStatus(String room, boolean status) {
        roomStorage.setRoomSave(room, status);
        MessageCache.getInstance().reloadConversations();
        dbHelper.notifyRoomListChanged(room);
    }

    /**
     * Login entry point: it sets state 1, clears timers, rebuilds storage when the user id differs
     * from the last one, and starts the login thread. The friend list and contact list are each
     * refetched for a new account or when their last update is over 5 minutes old. For example, an
     * update 4 minutes old is kept and one 6 minutes old is refetched.
     */
    public void updateAndLogin(String userId, String password, String from) {
        loginState = 1;
        dbHelper.notifyLoginStart();
        Logger.info("updateAndLogin", from);
        cancelPendingTasks();
        boolean isNewAccount = false;
        if (!TextUtils.equals(userId, this.account)) {
            this.account = userId;
            isNewAccount = true;
            initComponents();
        }
        // If a login thread is still running, this returns without starting another, even though
        // state and timers were already reset above.
        startConnectThread(userId, password);
        long now = System.currentTimeMillis();
        if (isNewAccount || (now - FriendManager.getLastUpdateTime() > 5 * 60 * 1000)) {
            FriendManager.refreshFriendList();
        }
        if (isNewAccount || (now - ContactListLoader.getLastRequestTime() > 5 * 60 * 1000)) {
            ContactListLoader.fetchContactList("0", null);
        }
    }

    public void saveMemberInfo(String roomId, String shortJid, String jidNickName, String jidImage, String requester, String jidAya, String jidGender) {
        roomStorage.saveRoomMember(roomId, shortJid, jidNickName, jidImage, requester, jidAya, jidGender);
    }

    /**
     * Passes straight through to roomStorage, so initComponents must have run first.
     */
    public void saveMemberFlag(String room, String shortJid, String nick, boolean flag) {
        roomStorage.saveRoom(room, shortJid, nick, flag);
    }

    public void setRoomNotify(String room, boolean show) {
        roomStorage.setRoomShow(room, show);
    }

}

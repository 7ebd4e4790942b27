/*
 * Runs as the app's long-lived Android service that owns one XmppManager and hands itself to
 * activities through a local binder, so most public methods forward to that manager. Several of
 * them first check the network and, when offline, show a check-network toast and return
 * SaveResult.FAIL. A connectivity receiver passes each network change to the foreground activity
 * and the event bus, and asks the manager to reconnect at most once every 5 s. As an event-bus
 * observer, it turns app events into session cleanup, notices, room calls and file-transfer setup.
 * onStartCommand retries auto-login at most once every 3 s.
 */
package com.galrarel.android.hotchat.server;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.UserBriefResponse;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.xmpp.PresenceListener;
import com.galrarel.android.hotchat.core.xmpp.SaveResult;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.notice.Type620Message;
import com.galrarel.android.hotchat.core.typecode.Type1000Payload;
import com.galrarel.android.hotchat.core.typecode.Type1001Payload;
import com.galrarel.android.hotchat.core.typecode.Type1003Payload;
import com.galrarel.android.hotchat.core.typecode.Type1004Payload;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.server.sync.XmppManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

/**
 * 服务
 */
public class BackgroundService extends Service implements Observer {

    /**
     * The same binder instance goes to every client from onBind, and its getService returns this
     * service object.
     */
    private LocalBinder binder = new LocalBinder();  //绑定服务
    private XmppManager serverManager; //服务管理
    /**
     * Set to the creation time in onCreate, so a connectivity broadcast that arrives within 5 s of
     * creation reports the state but does not reconnect.
     */
    private long lastNetworkCheckTime;//最后一次网络检查时间
    /**
     * Starts at 0, so the first onStartCommand is never throttled; after that, auto-login is tried
     * at most once per 3000 ms.
     */
    private long lastStartCommandTime;
    /**
     * Created in onCreate on the service's main thread; notifyNetworkState posts through it so
     * that listeners run on that thread.
     */
    private Handler mainHandler;
    //广播接收器
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only connectivity changes are handled here; the filter built in
            // registerConnectivityReceiver carries just this action.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtil.isNetworkAvailable()) {
                    // The availability notice fires on every broadcast, including those that fall
                    // inside the reconnect throttle window below.
                    notifyNetworkState(true);

                    //check the last time reconnect time elapse
                    long currentTimeInMillis = System.currentTimeMillis();
                    // Reconnect throttle: if the last check was at 10 000 ms, a broadcast at 14
                    // 000 only notifies (4 000 is not above 5 000), while one at 15 001 reconnects
                    // and moves the mark to 15 001.
                    if (currentTimeInMillis - lastNetworkCheckTime > 1000 * 5) {
                        lastNetworkCheckTime = currentTimeInMillis;
                        serverManager.checkNetworkAndReconnect(
                                true,
                                "BackgroundService-BroadcastReceiver:onReceive");
                    }
                }
                else {
                    notifyNetworkState(false);
                }
            }
        }
    };


    /**
     * 通知当前网络状态
     *
     * @param isNetworkAvailable 网络是否可用
     */
    private void notifyNetworkState(final boolean isNetworkAvailable) {
        // Posting runs the activity callback and the bus publish on the main thread, after the
        // receiver has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //notify current activity
                Activity current = ActivityStack.getInstance().getCurrentActivity();
                // Only the top activity from ActivityStack is told directly, and only when it
                // implements NetworkStateListener; every other subscriber gets the same boolean
                // through the event bus below.
                if (current != null && current instanceof NetworkStateListener) {
                    NetworkStateListener listener = (NetworkStateListener) current;
                    listener.onNetworkStateChanged(isNetworkAvailable);
                }

                //notify others through communication center
                EventBus.getInstance().publish(EventType.ISSUE_NETWORK_STATE, isNetworkAvailable);
            }
        });
    }

    /**
     * Runs when the friend-list event arrives. It drops each chat session whose jid no longer
     * matches a friend, removing that jid from both the friend and add-friend session lists. It
     * publishes a single list-changed event, and only when at least one session was removed.
     */
    private void cleanupStaleChats() {
        boolean changed = false;

        for (ChatMessage sessionMessage : ChatData.getFriendInstance().getSessions()) {
            if (FriendManager.findFriendByJid(sessionMessage.getJid()) == null) {
                ChatData.getFriendInstance().removeSession(sessionMessage.getJid());
                ChatData.getAddFriendInstance().removeSession(sessionMessage.getJid());
                changed = true;
            }
        }

        if (changed) EventBus.getInstance().publish(EventType.ISSUE_MESSAGE_LIST_CHANGED, null);
    }

    /**
     * 注册网络变化广播
     */
    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * 注销网络变化广播
     */
    private void unregisterConnectivityReceiver() {
        unregisterReceiver(this.connectivityReceiver);
    }

    /**
     * 发送消息
     *
     * @param msg 消息
     * @return 成功或者失败的结果
     */
    public SaveResult saveMessage(ChatMessage msg) {
        // An offline send is never attempted: the user sees the check-network toast and gets FAIL.
        // sendRoomMessage, sendToRoomFailure and sendChatMessage follow the same pattern.
        SaveResult result;
        if (NetworkUtil.isNetworkAvailable()) {
            result = serverManager.sendMessage(msg);
        }
        else {
            ToastUtils.showToast(R.string.check_network);
            result = SaveResult.FAIL;
        }

        return result;
    }

    /**
     * Makes a task with a fresh id, hashes the file, and asks the manager for access with that id
     * and hash; only an accepted task is registered for a later takeTask. The resulting status is
     * 0 when registered, 2 when the manager refused, and 1 when hashing threw, in which case no
     * request is made.
     */
    public FileTransferTokens.TransferTask startFileTransfer(String filePath, FileTransferTokens.TransferType type) {
        FileTransferTokens.TransferTask task = new FileTransferTokens.TransferTask(filePath, type);

        try {
            task.computeHash();

            if (serverManager.requestRoomAccess(task.taskId, task.fileHash)) {
                task.registerTask();
            }
            else {
                task.status = 2;
            }
        }
        catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();

            task.status = 1;
        }

        return task;
    }

    public String getAccountId() {
        // Returns the manager's login-status text rather than a stored account field.
        return serverManager.getLoginStatusText();
    }

    @Override
    public void onEvent(EventType type, Object anything) {


        // The payload is a String[]: index 0 is the removed friend's jid, and index 1 goes into
        // the Type620Message sent to that jid. Sessions are removed locally first, so they are
        // gone even when the notice is dropped offline.
        if (EventType.ISSUE_REMOVE_FRIEND.equals(type)) {
            ChatData.getFriendInstance().removeSession(((String[]) anything)[0]);
            ChatData.getAddFriendInstance().removeSession(((String[]) anything)[0]);
            this.sendNotice(((String[]) anything)[0], new Type620Message(((String[]) anything)[1]));
        }
        else if (EventType.ISSUE_ENTRY_BACKGROUND.equals(type)) {
            serverManager.restartHeartbeat();
        }
        else if (EventType.ISSUE_FRIEND_LIST.equals(type)) {
            cleanupStaleChats();
        }
        else if (EventType.ISSUE_ADD_FRIEND_INSERT_MSG.equals(type)) {
            serverManager.handleFriendAddEvent(anything);
        }
        else if (EventType.ISSUE_NOTIFICATION_VOICE_CHANGE.equals(type)) {
            serverManager.handleServiceCommand((Integer) anything);
        }
        else if (EventType.ISSUE_REVOCATION_REQUEST.equals(type)) {
            // The payload is Object[]{room name, user name, Boolean canInvite}; a failed join only
            // shows a toast.
            Object[] args = (Object[]) anything;
            String roomName = (String) args[0];
            String userName = (String) args[1];
            boolean canInvite = (Boolean) args[2];

            boolean success = serverManager.joinRoom(roomName, userName, canInvite);
            if (!success) {
                ToastUtils.showToast(R.string.revocation_fail);
            }
        }
        else if (EventType.ISSUE_DEL_ROOM_ITEM_IN_CHAT_PANEL.equals(type)) {
            // The payload is Object[]{room name, Boolean muted}, passed to setChatTop and on to
            // the manager's setRoomMute.
            Object[] args = (Object[]) anything;
            String roomName = (String) args[0];
            boolean muted = (Boolean) args[1];

            this.setChatTop(roomName, muted);
        }
        else if (EventType.ISSUE_REQUEST_FILE_TOKEN.equals(type)) {
            // The payload is Object[]{file path, Integer type code}; a code outside 1 to 3 leaves
            // the task with a null TransferType.
            Object[] args = (Object[]) anything;
            String filePath = (String) args[0];
            int type_code = (Integer) args[1];

            FileTransferTokens.TransferTask task = startFileTransfer(filePath, FileTransferTokens.TransferType.fromCode(type_code));
            // Only failed tasks (status 1 or 2) are published here; a registered task keeps status
            // 0 and gets no result event from this method.
            if (task.status != 0) {
                EventBus.getInstance().publish(EventType.ISSUE_REQUEST_FILE_TOKEN_RESULT, task);
            }
        }
    }

    public void clearUnread(String jid) {
        serverManager.clearRoom(jid);
    }

    /**
     * A fire-and-forget notice that returns no result. Offline, it shows the toast and sends
     * nothing. All four safe-chat methods below go through here.
     */
    public void sendNotice(String jid, BaseMessage msg) {
        if (NetworkUtil.isNetworkAvailable()) {
            serverManager.sendNotifyMessage(jid, msg, null);
        }
        else {
            ToastUtils.showToast(R.string.check_network);
        }
    }

    /**
     * This method has no network check, while sendChatMessage passes the same arguments to the
     * same manager call after checking.
     */
    public SaveResult sendMessage(String jid, BaseMessage msg, String extra) {
        return serverManager.sendDirectMessage(jid, msg, extra);
    }

    public void syncRoom(String chatId, PresenceListener p, boolean status) {
        serverManager.requestRoomUpdate(chatId, p, status);
    }


    /**
     * 登录
     *
     * @param user     用户
     * @param password 密码
     */
    public void login(String user, String password) {
        // Any current connection is dropped first, so the new credentials start from a
        // disconnected manager.
        stopServer();

        Logger.info("login_check", "login - server");
        serverManager.updateAndLogin(user, password, "BackgroundServer-login");
    }

    /**
     * Fetches a stranger's brief profile into the unknown-user cache, where chats and profile
     * screens read the names and photos of people who are not friends.
     */
    public void requestUserInfo(final String jid) {
        // A failure is ignored, and a response without a brief caches nothing, so the cache keeps
        // whatever it already held.
        AccountApi2.getBrief(jid).execute(new RequestCallback<UserBriefResponse>() {
            @Override
            public void onRequestSuccess(UserBriefResponse response) {
                UserBriefResponse.UserBrief brief = response.getUserBrief();
                if (brief != null) {
                    UnknownUserCache.cacheUnknownUser(jid, brief.getAccount(), brief.getNickname(), brief.getSex(),
                            brief.getPhoto());
                }
            }

            @Override
            public void onRequestFailure(UserBriefResponse response) {
            }
        }, false);
    }

    public void updateRoomMember(String id, String name, String headPart, String imagePart, String imageExtName,
                                  String mineTag, String shortMsg) {
        serverManager.saveMemberInfo(
                id,
                name,
                headPart,
                imagePart,
                imageExtName,
                mineTag,
                shortMsg);
    }

    public void updateRoom(String name, String msgId, String groupId, boolean homepageFlag) {
        serverManager.saveMemberFlag(name, msgId, groupId, homepageFlag);
    }

    public void setRoomSaved(String roomName, boolean muted) {
        serverManager.updateRoomStatus(roomName, muted);
    }

    public boolean createRoom(String url, String tag, Map<String, String> map, boolean upload) {
        return serverManager.syncRoomSettings(url, tag, map, upload);
    }

    public boolean removeMembers(String room, List<String> memberIds) {
        return serverManager.updateRoomMemberList(room, memberIds);
    }

    public boolean addMembersToRoom(String room, Map<String, String> info) {
        return serverManager.updateRoomInfo(room, info);
    }

    public SaveResult sendRoomMessage(String to, BaseMessage msg) {
        SaveResult result;
        if (NetworkUtil.isNetworkAvailable()) {
            result = serverManager.sendRoomRequest(to, msg);
        }
        else {
            ToastUtils.showToast(R.string.check_network);
            result = SaveResult.FAIL;
        }

        return result;
    }

    public SaveResult sendToRoomFailure(String to, BaseMessage msg, String tag) {
        SaveResult result;
        if (NetworkUtil.isNetworkAvailable()) {
            result = serverManager.forwardRoomRequest(to, msg, tag);
        }
        else {
            ToastUtils.showToast(R.string.check_network);
            result = SaveResult.FAIL;
        }

        return result;
    }

    /**
     * 是否正连接中
     *
     * @return true：正连接中，false：没连接
     */
    public boolean isConnected() {
        // Returns the manager's connecting state; onStartCommand uses it together with
        // isServerReady to skip auto-login.
        return serverManager.isConnecting();
    }

    public boolean exitRoom(String jid) {
        return serverManager.isRoomJoined(jid);
    }

    public boolean setChatTop(String room, boolean muted) {
        return serverManager.setRoomMute(room, muted);
    }

    /**
     * 停止服务
     */
	public void disconnect() {
        // Only closes the manager's connection; the service itself keeps running and stays bound.
        stopServer();
	}

	public void stopServer() {
        serverManager.disconnect();
	}

	/*
     * Stores the room row of a file being uploaded (status 4) under the upload's id.
	 */
    public void sendToRoom(String to, BaseMessage msg, String raw) {
        // Passes straight to the manager's sendGroupMessage, with no network check and no result.
        serverManager.sendGroupMessage(to, msg, raw);
    }

    public boolean loadRoomMessages(String jid) {
        // True only when a conversation for the jid is cached and the manager reports the room
        // online; with no cached conversation, the manager is not asked.
        return MessageCache.getInstance().getConversation(jid) != null && serverManager.isRoomOnline(jid);
    }

    public SaveResult sendRoomMessage(String to, BaseMessage msg, String extra) {
        SaveResult result;
        if (NetworkUtil.isNetworkAvailable()) {
            // Uses the same manager call and offline handling as sendToRoomFailure, with extra in
            // the place of that method's tag.
            result = serverManager.forwardRoomRequest(to, msg, extra);
        }
        else {
            ToastUtils.showToast(R.string.check_network);
            result = SaveResult.FAIL;
        }

        return result;
    }

    public void requestSafeChat(String jid) {
        // Asks the peer for a safe chat with a Type1000Payload notice; agree, reject and cancel
        // send Type1001, Type1003 and Type1004 payloads the same way.
        Type1000Payload payload = new Type1000Payload();
        sendNotice(jid, payload);
    }

    /**
     * Sends a chat message with a receipt request; packetId names a stored row to send again.
     */
    public SaveResult sendChatMessage(String jid, BaseMessage msg, String packetId) {
        SaveResult result;
        if (NetworkUtil.isNetworkAvailable()) {
            result = serverManager.sendDirectMessage(jid, msg, packetId);
        }
        else {
            ToastUtils.showToast(R.string.check_network);
            result = SaveResult.FAIL;
        }

        return result;
    }

    /**
     * Stores the row of a file being uploaded (status 4) under the upload's id.
     */
    public void sendToJid(String jid, BaseMessage msg, String packetId) {
        // Passes straight to the manager's sendChatMessage, with no network check and no result.
        serverManager.sendChatMessage(jid, msg, packetId);
    }

    /**
     * Sends the stored row of an uploaded file now that its url is known.
     */
    public SaveResult sendToGroup(String jid, BaseMessage msg, String packetId) {
        // Uses the same manager call as sendMessage and sendChatMessage, without a network check.
        return serverManager.sendDirectMessage(jid, msg, packetId);
    }

    public void syncRoom(String jid) {
        // Shorthand that passes no presence listener and a false status.
        syncRoom(jid, null, false);
    }

    public void acceptSafeChat(String jid) {
        agreeSafeChat(jid);
    }

    public void requestSavedRooms() {
        serverManager.syncRoomData();
    }

    public boolean isServerReady() {
        // Ready means logged in; isConnected covers a connection that is still in progress.
        return serverManager.isLoggedIn();

    }

    /**
     * 重新连接
     */
    public void reconnect() {
        serverManager.checkNetworkAndReconnect(true, "BackgroundService-reconnect");
    }

    public void cancelSafeChatRequest(String jid) {
        Type1004Payload payload = new Type1004Payload();
        sendNotice(jid, payload);
    }


    /**
     * Plays the send sound after a safe chat message went out (those are not stored, so the
     * notifier does not play it).
     */
    public void syncMessages() {
        // Only calls the manager's pauseSync.
        serverManager.pauseSync();
    }

    public void agreeSafeChat(String jid) {
        Type1001Payload payload = new Type1001Payload();
        sendNotice(jid, payload);
    }

    public void rejectSafeChat(String jid) {
        Type1003Payload payload = new Type1003Payload();
        sendNotice(jid, payload);
    }

    public void updateChat(String roomName) {
        // Calls the manager's removeRoomData for the given room name.
        serverManager.removeRoomData(roomName);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // URL setup runs once, before the manager is built, and is skipped when another component
        // has already done it.
        if (!ApiUrls.isInitialized()) {
            ApiUrls.init(AppConfig.isProfessionalService());
        }
        // The handler and the manager must exist before the receiver is registered, because the
        // receiver uses both as soon as a broadcast arrives.
        mainHandler = new Handler();
        serverManager = new XmppManager(this);
        lastNetworkCheckTime = System.currentTimeMillis();

        registerConnectivityReceiver();
        // These eight subscriptions match the eight branches of onEvent; a type added on one side
        // needs its counterpart on the other.
        EventBus.getInstance().subscribe(EventType.ISSUE_REMOVE_FRIEND, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_ENTRY_BACKGROUND, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_FRIEND_LIST, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_ADD_FRIEND_INSERT_MSG, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_NOTIFICATION_VOICE_CHANGE, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_REVOCATION_REQUEST, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_DEL_ROOM_ITEM_IN_CHAT_PANEL, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_REQUEST_FILE_TOKEN, this);

        // The log upload and version check start at creation; the traffic monitor starts only when
        // AppConfig enables traffic stats.
        LogUploader.getInstance().scheduleUpload();
        VersionChecker.getInstance().start(this);
        if (AppConfig.isTrafficStat()) TrafficMonitor.schedule(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connection is closed before the manager is released; then the receiver and every
        // event subscription of this service are removed.
        serverManager.disconnect();
        serverManager.release();
        unregisterConnectivityReceiver();
        EventBus.getInstance().unsubscribe(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long now = System.currentTimeMillis();
        // Auto-login is skipped when already logged in, while connecting, or when the last try was
        // at most 3000 ms ago. For example, after a try at 5 000, a call at 8 000 does nothing,
        // while one at 8 001 tries again.
        if (isServerReady() || isConnected() || now - lastStartCommandTime <= 3000) {
            //do nothing
        }
        else {
            lastStartCommandTime = now;
            Logger.info("login_check", "login - server onStartCommand");
            serverManager.checkAutoLogin("BackgroundServer-onStartCommand");
        }

        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // another onStartCommand and another auto-login check.
        return START_STICKY;
    }

    /**
     * Implemented by activities that want the network state delivered directly while they are on
     * top.
     */
    public interface NetworkStateListener {

        public void onNetworkStateChanged(boolean isNetworkAvailable);
    }

    public class LocalBinder extends Binder {

        /**
         * Lets a client in the same process that bound through onBind call the service's methods
         * directly.
         */
        public BackgroundService getService() {
            return BackgroundService.this;
        }
    }
}

package com.galrarel.android.hotchat.server.sync;

import android.app.Activity;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.safe_chat.SafeChatRequests;
import com.galrarel.android.hotchat.activity.safe_chat.SafeChatScreen;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.ActivityTracker;
import com.galrarel.android.hotchat.core.contact.ContactManager;
import com.galrarel.android.hotchat.core.contact.FriendStatus;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.server.sync.MessageCallback;
import com.galrarel.android.hotchat.core.im.RoomMessageCallback;
import com.galrarel.android.hotchat.core.im.payload.MessagePayload;
import com.galrarel.android.hotchat.core.im.payload.PacketState;
import com.galrarel.android.hotchat.core.im.payload.chat.ChatPayload;
import com.galrarel.android.hotchat.core.im.payload.push.FocusPushPayload;
import com.galrarel.android.hotchat.core.im.payload.push.TeamMsgPushPayload;
import com.galrarel.android.hotchat.core.typecode.DataType1005Payload;
import com.galrarel.android.hotchat.core.typecode.Type1000Payload;
import com.galrarel.android.hotchat.core.typecode.Type1001Payload;
import com.galrarel.android.hotchat.core.typecode.Type1002Payload;
import com.galrarel.android.hotchat.core.typecode.Type1003Payload;
import com.galrarel.android.hotchat.core.typecode.Type1004Payload;
import com.galrarel.android.hotchat.core.im.payload.share.FriendSharePayload;
import com.galrarel.android.hotchat.core.im.payload.system.AddFriendPayload;
import com.galrarel.android.hotchat.core.im.payload.system.SystemPayload;
import com.galrarel.android.hotchat.core.im.room.RoomManager;
import com.galrarel.android.hotchat.core.im.store.MessageStores;
import com.galrarel.android.hotchat.core.pref.MutedPrefs;
import com.galrarel.android.hotchat.core.pref.QuietTimePrefs;
import com.galrarel.android.hotchat.core.pref.ReminderPrefs;
import com.galrarel.android.hotchat.core.pref.SwitchPrefs;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.AppStateUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtil;
import com.galrarel.android.hotchat.server.FileTokenRequest;
import com.galrarel.android.hotchat.server.FocusPushStore;
import com.galrarel.android.hotchat.server.PraiseCommentStore;
import com.galrarel.android.hotchat.server.RingtoneSetting;
import com.galrarel.android.hotchat.server.TeamMessageStore;

import java.util.Calendar;

/**
 * Plays message alerts and forwards chat events to the current activity and event listeners.
 */
public class ChatNotifier implements Observer {

    private NotificationHelper notificationHelper;

    private Vibrator vibrator;

    private long lastSoundTime;

    private long lastVibrateTime;

    private long promptDisabledTime;

    private MediaPlayer incomingPlayer;

    private MediaPlayer sendPlayer;

    /**
     * This Handler binds to the Looper of the thread that builds the notifier. Every notify, send
     * and receive method posts to it, so listener callbacks, toasts and stores run on that thread
     * and not on the caller's thread.
     */
    private Handler handler = new Handler();

    long[] vibratePattern = new long[] { 100, 400, 100, 400 };

    /**
     * Brings an existing player back to the idle state so it can take a new source: stop it if it
     * is playing, then reset it. The player is then prepared synchronously. Any failure is only
     * printed, and the player stays unprepared.
     */
    private void playRawResource(Context context, MediaPlayer player, int resId) {
        if (player.isPlaying()) player.stop();
        player.reset();
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // MediaPlayer lets the caller close the descriptor once setDataSource returns.
            afd.close();
            player.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A notification shows only while the app is in the background and the jid is not muted. The
     * "new_message_notification" switch must also read false.
     */
    private void showMessageNotification(String jid, MessagePayload message) {
        if (!AppStateUtil.isForeground() && !MutedPrefs.isMuted(jid)) { // 非免打扰

            String name = ContactManager.getDisplayName(jid);
            int count = MessageStores.forChatType(message.getChatType()).getUnreadCount(jid);
            if (!SwitchPrefs.get("new_message_notification")){
                notificationHelper.showMessage(jid, name, message, count, true);
            }

        }
    }

    /**
     * The caller passes only SystemPayload instances, because this cast has no type check. The
     * friend status is always updated, and a friend is added only for an AddFriendPayload.
     */
    private void handleSystemMessage(String jid, MessagePayload message) {
        SystemPayload payload = (SystemPayload) message;
        // 更新AddMsg好友状态
        FriendStatus.update(jid, payload.getUserId(), payload.getNickname(),
                payload.getAvatar(), payload.getState());

        if (message instanceof AddFriendPayload) {
            ContactManager.addFriend(null, payload.getUserId(),
                    ((AddFriendPayload) message).getGreeting(),
                    ContactManager.AddSource.USER_REQUEST);
        }
    }

    private void dispatchReceipt(final String jid, final long time, final int direction, final MessagePayload message, final int status, final String arg) {
        if(AppStateUtil.isForeground()){
            // 转发回执回调事件
            Activity activity = ActivityTracker.getInstance().getTopActivity();
            if (activity != null && activity instanceof MessageCallback) {
                ((MessageCallback) activity).onMessageReceived(jid, time, direction, message, status, arg);
            }
            // 发送回执通知
            EventBus.getInstance().publish(EventType.ISSUE_RECEIPT_MESSAGE,message);
        }
    }

    /**
     * The friend status is updated for every share. The notification is skipped when the jid is
     * muted. It is also skipped when the top activity is FriendInfoActivity showing this same
     * user.
     */
    private void notifyFriendMessage(String jid, MessagePayload message) {
        FriendSharePayload payload = (FriendSharePayload) message;
        // 更新AddMsg好友状态
        FriendStatus.update(jid, payload.getUserId(), payload.getNickname(),
                payload.getAvatar(), payload.getState());
        // 判断是否需要通知
        boolean notify = !MutedPrefs.isMuted(jid); // 非免打扰
        if (notify) {
            Activity activity = ActivityTracker.getInstance().getTopActivity();
            if (activity instanceof FriendInfoActivity) {
                notify = !TextUtils.equals(((FriendInfoActivity)activity).getUserId(), jid); // 不在该好友资料界面
            }
        }
        if (notify) { // 发送通知
            int count = MessageStores.forChatType(message.getChatType()).getUnreadCount(jid);
            notificationHelper.showFriendShare(jid, payload, count);
        }
    }

    /**
     * Does nothing while a sound is already playing, so a burst of messages never restarts it. It
     * also stays silent while prompts are disabled.
     */
    private void playIncomingIfIdle() {
        if (incomingPlayer != null && !incomingPlayer.isPlaying() && isPromptEnabled()) {
            incomingPlayer.start();
        }
    }

    /**
     * A disable event mutes send and incoming sounds for 60000 ms (1*60*1000), even if no enable
     * event follows. An enable event sets the time back to 0, which turns prompts on again at
     * once.
     */
    private boolean isPromptEnabled() {
        return promptDisabledTime == 0 || System.currentTimeMillis() - promptDisabledTime > 1*60*1000;
    }

    /**
     * The incoming sound source is chosen by RingtoneSetting: the bundled raw sound, the system
     * default notification, or a ringtone the user picked. The send sound is always the bundled
     * raw resource.
     */
    ChatNotifier(Service context) {
        notificationHelper = new NotificationHelper(context);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        incomingPlayer = new MediaPlayer();

        if (RingtoneSetting.isDefaultIncoming()) { // 铃声提醒
            prepareIncomingSound(context);
        } else if (RingtoneSetting.isSystemNotification()) {
            playDefaultNotificationSound(context);
        } else { // 选择铃声
            playSelectedRingtone(context);
        }

        // init sendPlayer
        sendPlayer = new MediaPlayer();
        playRawResource(context, sendPlayer, R.raw.send_message);

        // 监听可用事件
        EventBus.getInstance().subscribe(EventType.ISSUE_AUDIO_PROMPT_DISABLE, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_AUDIO_PROMPT_ENABLE, this);
    }

    void prepareIncomingSound(Context context) {
        playRawResource(context, incomingPlayer, R.raw.incoming);
    }

    /**
     * Other events are ignored.
     */
    @Override
    public void onEvent(EventType event, Object arg) {
        switch (event) {
            case ISSUE_AUDIO_PROMPT_DISABLE:
                promptDisabledTime = System.currentTimeMillis();
                break;
            case ISSUE_AUDIO_PROMPT_ENABLE:
                promptDisabledTime = 0;
                break;
        }
    }

    void notifyLoginSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof LoginListener) {
                    ((LoginListener) activity).onLoginSuccess();
                }
                EventBus.getInstance().publish(EventType.ISSUE_LOGIN_SUCCESS, null);
                ToastUtil.show(R.string.login_success);
            }

        });
    }

    void notifyDatabaseReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof DatabaseListener) {
                    ((DatabaseListener) activity).onDatabaseLoaded();
                }
                EventBus.getInstance().publish(EventType.ISSUE_READ_DATABASE_COMPLETED, null);
            }

        });
    }

    void notifyRoomUserChanged(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof RoomUserListener) {
                    ((RoomUserListener) activity).onRoomUserChanged(jid);
                }
                EventBus.getInstance().publish(EventType.ISSUE_ROOM_USER_CHANGED,jid);
            }

        });
    }

    void notifyLoginFailure(final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof LoginListener) {
                    ((LoginListener) activity).onLoginFailure(reason);
                }
                EventBus.getInstance().publish(EventType.ISSUE_LOGIN_FAILURE, reason);
                // A null reason falls back to the generic login failure string.
                ToastUtil.show(reason == null ? LibApplication.getResString(R.string.login_failure) : reason);
            }
        });
    }

    void notifyLoginStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof LoginListener) {
                    ((LoginListener) activity).onLoginStart();
                }
                EventBus.getInstance().publish(EventType.ISSUE_START_LOGIN, null);
                ToastUtil.show("登录中...");
            }
        });
    }

    void notifyCreateRoomSuccess(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().publish(EventType.ISSUE_CREATE_ROOM_SUCCESS, jid);
            }
        });
    }

    void notifyDelRoomSuccess(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removes the mute entry for a deleted room, so no stale mute stays behind for
                // that jid.
                if(MutedPrefs.isMuted(jid)){
                    MutedPrefs.remove(jid);
                }
                EventBus.getInstance().publish(EventType.ISSUE_DEL_ROOM_SUCCESS, jid);
            }
        });
    }

    void notifyAddMemberToRoom(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().publish(EventType.ISSUE_ADD_MEMBER_TO_ROOM_SUCCESS, jid);
            }
        });
    }

    void notifyRemoveRoomMember(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().publish(EventType.ISSUE_REMOVE_ROOM_MEMBER_SUCCESS, jid);
            }
        });
    }

    void notifyAddMeToRoom(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().publish(EventType.ISSUE_ADD_ME_TO_ROOM_SUCCESS, jid);
            }
        });
    }

    void notifySentOffline(final String to, final String packetId, final Integer type, final PacketState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 转发离线消息回执回调事件
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof MessageCallback) {
                    ((MessageCallback) activity).onOfflineMessageSent(to, packetId, type, state);
                }
                EventBus.getInstance().publish(EventType.ISSUE_SENT_OFFLINE_MESSAGE, null);
            }
        });
    }

    void notifyTargetReceipt(final String to, final String packetId, final Integer type, final PacketState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 转发回执回调事件
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof MessageCallback) {
                    ((MessageCallback) activity).onTargetReceipt(to, packetId, type, state);
                }
                EventBus.getInstance().publish(EventType.ISSUE_TARGET_RECEIPT_MESSAGE, null);
            }
        });
    }

    void notifyTargetRead(final String to, final String msgId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 转发已读回调事件
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof MessageCallback) {
                    ((MessageCallback) activity).onTargetRead(to, msgId);
                }
                EventBus.getInstance().publish(EventType.ISSUE_TARGET_READ_MESSAGE, null);
            }
        });
    }

    void notifyMyRoomReceipt(final String to, final String packetId, final Integer type) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // 转发回调事件
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof RoomMessageCallback) {
                    ((RoomMessageCallback) activity).onMyRoomMessageReceipt(to, packetId, type);
                }
                EventBus.getInstance().publish(EventType.ISSUE_SERVER_RECEIPT_MY_ROOM_MESSAGE, null);
            }

        });
    }

    void notifyFriendsNewsUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof FriendsNewsListener) {
                    ((FriendsNewsListener) activity).onFriendsNewsUpdate();
                }
                EventBus.getInstance().publish(EventType.ISSUE_FRIENDS_NEWS_UPDATE, null);
            }
        });
    }

    void notifyRoomListChanged(final String type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof RoomListListener) {
                    ((RoomListListener) activity).onRoomListChanged(type);
                }
                EventBus.getInstance().publish(EventType.ISSUE_ROOM_LIST_CHANGED, type);
            }
        });
    }

    void notifyWriteMessage(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof WriteMessageListener) {
                    ((WriteMessageListener) activity).onWriteMessage(jid);
                }
                EventBus.getInstance().publish(EventType.ISSUE_WRITE_MESSAGE, jid);
            }
        });
    }

    void autoAgreeUser(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContactManager.addFriend(null, jid,
                        ContactManager.AddSource.USER_AUTO_AGREE);
            }
        });
    }

    /**
     * Removes the chat history first, then the recent entry, then the contact itself.
     */
    void clearConversation(final String fromJid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MessageStores.getChatStore().clear(fromJid);
                MessageStores.getRecentStore().clear(fromJid);
                ContactManager.deleteContact(fromJid);
            }
        });
    }

    void addBogusMessage(final String jid, final long time, final int direction, final MessagePayload message, final int status, final String arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 转发离线消息回调事件
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof MessageCallback) {
                    ((MessageCallback) activity).onBogusMessageAdded(jid, time, direction, message, status, arg);
                }

                EventBus.getInstance().publish(EventType.ISSUE_ADD_BOGUS_MESSAGE, null);
            }

        });
    }

    void addBogusRoomMessage(final String jid, final int direction, final String roomJid, final MessagePayload message, final long serverTime, final String userSessionId, final int bodyType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 转发离线消息回调事件
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof RoomMessageCallback) {
                    ((RoomMessageCallback) activity).onBogusRoomMessageAdded(jid, direction, roomJid, message, serverTime, userSessionId, bodyType);
                }
                EventBus.getInstance().publish(EventType.ISSUE_ADD_BOGUS_ROOM_MESSAGE, null);
            }
        });
    }



    /**
     * Plays the send sound before the callbacks run, as the other send paths do.
     */
    void sendBogusRoomMessage(final String to, final String packetId, final Integer type, final MessagePayload state, final Long serverTime) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playSendSound();
                // 转发回调事件
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof RoomMessageCallback) {
                    ((RoomMessageCallback) activity).onBogusRoomMessageSent(to, packetId, type, state, serverTime);
                }
                EventBus.getInstance().publish(EventType.ISSUE_SENT_BOGUS_ROOM_MESSAGE, null);
            }
        });
    }

    void sendBogusMessage(final String to, final String packetId, final Integer type, final MessagePayload state, final Long serverTime) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playSendSound();
                // 转发回调事件
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof MessageCallback) {
                    ((MessageCallback) activity).onBogusMessageSent(to, packetId, type, state, serverTime);
                }
                EventBus.getInstance().publish(EventType.ISSUE_SENT_BOGUS_MESSAGE, null);
            }
        });
    }

    void sendMessage(final String to, final long time, final int direction,
                     final MessagePayload payload, final int status, final String arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playSendSound();
                // 转发回调事件
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof MessageCallback) {
                    ((MessageCallback) activity).onMessageSent(to, time, direction, payload, status, arg);
                }
                EventBus.getInstance().publish(EventType.ISSUE_SEND_MESSAGE, null);
            }
        });
    }

    void sendRoomMessage(final String to, final int direction, final String roomJid, final MessagePayload payload, final long serverTime, final String userSessionId, final int bodyType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playSendSound();
                // 转发回调事件
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (activity != null && activity instanceof RoomMessageCallback) {
                    ((RoomMessageCallback) activity).onRoomMessageSent(to, direction, roomJid, payload, serverTime, userSessionId, bodyType);
                }
                EventBus.getInstance().publish(EventType.ISSUE_SENT_ROOM_MESSAGE, null);
            }
        });
    }

    /**
     * Sound and vibration run in both cases. In the foreground the message goes to the activity
     * and EventBus. In the background a notification is posted instead, unless the jid is
     * muted.
     */
    void receiveRoomMessage(final String jid, final int direction, final String roomJid, final MessagePayload message, final long serverTime, final String userSessionId, final int bodyType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                alertNewMessage(jid);
                if(AppStateUtil.isForeground()){
                    // 转发回调事件
                    Activity activity = ActivityTracker.getInstance().getTopActivity();
                    if (activity != null && activity instanceof RoomMessageCallback) {
                        ((RoomMessageCallback) activity).onRoomMessageReceived(jid, direction, roomJid, message, serverTime, userSessionId, bodyType);
                    }
                    EventBus.getInstance().publish(EventType.ISSUE_RECEIPT_ROOM_MESSAGE, null);
                } else {
                    // 非免打扰
                    if (!MutedPrefs.isMuted(jid)) {
                        String name = RoomManager.getInstance().getDisplayName(jid, roomJid, null);
                        int count = RoomManager.getInstance().getUnreadCount(jid);
                        notificationHelper.showMessage(jid, name, message, count, false);
                    }
                }
            }

        });
    }

    /**
     * Type-specific handling runs first, then the sound and vibration alert, then the receipt is
     * forwarded. The receipt goes to the top activity and EventBus only while the app is in the
     * foreground.
     */
    void receiveMessage(final String jid, final long time, final int direction,
                        final MessagePayload message, final int status, final String arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 处理消息
                if(message instanceof ChatPayload){ // 普通聊天消息
                    showMessageNotification(jid, message);
                } else if (message instanceof SystemPayload){// 系统消息
                    handleSystemMessage(jid, message);
                } else if (message instanceof FriendSharePayload){ // 好友分享消息
                    notifyFriendMessage(jid, message);
                }
                alertNewMessage(jid);
                dispatchReceipt(jid, time, direction, message, status, arg);
            }
        });
    }

    /**
     * Each payload type posts its own event. A request is recorded and announced only when the top
     * SafeChatScreen is not already chatting with this peer. Payload types not listed here are
     * dropped.
     */
    void handleSafeChatMessage(final String to, final MessagePayload message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getTopActivity();
                if (message instanceof Type1000Payload) {
                    // 判断是否需要通知
                    boolean notify = true;
                    if (activity instanceof SafeChatScreen) {
                        notify = !((SafeChatScreen) activity).isChattingWith(to); // 不在聊天界面
                    }
                    if (notify) {
                        SafeChatRequests.add(to);
                        EventBus.getInstance().publish(EventType.ISSUE_CREATE_SAFE_CHAT_REQUEST, to);
                    }
                } else if (message instanceof Type1004Payload) {
                    SafeChatRequests.remove(to);
                    EventBus.getInstance().publish(EventType.ISSUE_CANCEL_SAFE_CHAT_REQUEST, to);
                } else if (message instanceof Type1001Payload) {
                    EventBus.getInstance().publish(EventType.ISSUE_RECEIVE_AGREE_REPLY, to);
                } else if (message instanceof Type1003Payload) {
                    EventBus.getInstance().publish(EventType.ISSUE_RECEIVE_REJECT_REPLY, to);
                } else if (message instanceof DataType1005Payload) {
                    // Listeners receive a two-element String array: the peer, then the message id.
                    EventBus.getInstance().publish(EventType.ISSUE_TARGET_RECEIVE_NOTIFICATION,
                            new String[]{to, ((DataType1005Payload) message).getMessageId()});
                } else if (message instanceof Type1002Payload) {
                    EventBus.getInstance().publish(EventType.ISSUE_RECEIVE_SAFE_CHAT_END, to);
                }
            }
        });

    }

    void dispatchSafeChatMsg(final String to, final MessagePayload payload, final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Listeners receive an Object array in the order peer, payload, status.
                EventBus.getInstance().publish(EventType.ISSUE_RECEIVE_SAFE_CHAT_MSG,
                        new Object[]{to, payload, status});
            }
        });
    }

    void dispatchFileTokenResult(final FileTokenRequest.Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().publish(EventType.ISSUE_REQUEST_FILE_TOKEN_RESULT, result);
            }
        });
    }

    /**
     * The contains check comes before save, so each praise or comment alerts at most once. Its
     * alert uses "push_msg" as the mute key.
     */
    void notifyPraiseComment(final MessagePayload message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 未处理过的点赞评论才提醒
                if (!PraiseCommentStore.contains(message)) {
                    alertNewMessage("push_msg");
                    PraiseCommentStore.save(message);
                    EventBus.getInstance().publish(EventType.ISSUE_PRAISE_COMMENT, null);
                }
            }
        });
    }

    void notifyFocusPush(final FocusPushPayload payload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FocusPushStore.save(payload.getData());
                EventBus.getInstance().publish(EventType.ISSUE_FOCUS_PUSH, null);
            }
        });
    }

    void notifyTeamMessagePush(final TeamMsgPushPayload payload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TeamMessageStore.save(payload);
                EventBus.getInstance().publish(EventType.ISSUE_HOT_CHAT_TEAM_MSG_PUSH, null);
            }
        });
    }

    void notifyRevocationSuccess(final String msgId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().publish(EventType.ISSUE_REVOCATION_MSG_SUCCESS_NOTIFY, msgId);
            }
        });
    }

    /**
     * Uses the same stop-then-reset sequence as playRawResource, so it works on a player that is
     * already prepared or playing.
     */
    void playDefaultNotificationSound(Context context) {
        if (incomingPlayer.isPlaying()) {
            incomingPlayer.stop();
        }
        incomingPlayer.reset();
        try {
            incomingPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            incomingPlayer.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The content URI is built by appending the selected ringtone's id to its base URI. A ringtone
     * must be selected, because its fields are read here.
     */
    void playSelectedRingtone(Context context) {
        if (incomingPlayer.isPlaying()) {
            incomingPlayer.stop();
        }
        incomingPlayer.reset();
        RingtoneSetting voice = RingtoneSetting.getSelected();
        try {
            incomingPlayer.setDataSource(context, ContentUris.withAppendedId(Uri.parse(voice.getUri()), voice.getId()));
            incomingPlayer.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void cancelNotification(String from) {
        notificationHelper.cancel(from);
    }

    /**
     * Skipped while the send sound is still playing or while prompts are disabled.
     */
    void playSendSound() {
        if (sendPlayer != null && !sendPlayer.isPlaying() && isPromptEnabled()) {
            sendPlayer.start();
        }
    }

    /**
     * Sound and vibration run only when the "new_message_notification" switch reads false. The
     * "new_message_voice" and "new_message_vibration" switches must also read false for their
     * part, and a muted jid gets neither.
     */
    void alertNewMessage(final String from) {

        long now = System.currentTimeMillis();
        if (!SwitchPrefs.get("new_message_notification")) {
            // 非免打扰时提醒，300ms 内只提醒一次
            if (!SwitchPrefs.get("new_message_voice")
                    && !MutedPrefs.isMuted(from) && (now -
                    lastSoundTime) > 300) {
                lastSoundTime = now;
                if(!ReminderPrefs.get("set_not_remind_msg_time_range")){
                    playIncomingIfIdle();
                } else {
                    if(isOutsideQuietHours()){
                        playIncomingIfIdle();
                    }
                }
            }
            if (!SwitchPrefs.get("new_message_vibration") && !MutedPrefs.isMuted(from) && now - lastVibrateTime > 300) {
                lastVibrateTime = now;
                if(!ReminderPrefs.get("set_not_remind_msg_time_range")){
                    // The pattern is read as wait, vibrate, pause, vibrate: 100 ms, 400 ms, 100
                    // ms, 400 ms. A repeat index of -1 plays it once and does not loop.
                    vibrator.vibrate(vibratePattern, -1);
                } else {
                    if(isOutsideQuietHours()){
                        vibrator.vibrate(vibratePattern, -1);
                    }
                }

            }
        }
    }

    /**
     * Returns true when alerts may sound, false inside the quiet window. Both prefs must hold
     * "hour|minute" with a 24-hour hour; a value without the separator or with non-numbers makes
     * the index or parseInt throw. With either pref unset there is no quiet window and this
     * returns true.
     */
    private boolean isOutsideQuietHours(){
        if(QuietTimePrefs.getStart()!=null
                && QuietTimePrefs.getEnd()!=null){//声音以及震动的免打扰
            String str1 = QuietTimePrefs.getStart();
            // split takes a regex, so the pipe must be escaped; an unescaped pipe would split
            // between every character.
            String[] start = str1.split("\\|");
            int startHour = Integer.parseInt(start[0]);
            int startMinute = Integer.parseInt(start[1]);
            String str2 = QuietTimePrefs.getEnd();
            String[] end = str2.split("\\|");
            int endHour = Integer.parseInt(end[0]);
            int endMinute = Integer.parseInt(end[1]);
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            boolean flag = false;
            // Window from start to end within one day. Example with 9|30 to 17|00: 12:05 is
            // inside, so this returns false; 9:30 and 17:00 count as outside, because the start
            // minute must be passed and the end minute not yet reached.
            if (startHour<=endHour && !(startHour==endHour && startMinute>= endMinute)){ // 免打扰时段在同一天内
                // 当前时间不在免打扰时段内
                if(!((hour > startHour && hour < endHour)
                        || (hour == startHour && hour == endHour && minute >= startMinute && minute <= endMinute)
                        || (hour == startHour && hour < endHour && minute > startMinute)
                        || (hour > startHour && hour == endHour && minute < endMinute))){
                    flag = true;
                }
            } else {
                // A start at or after the end is treated as a window that crosses midnight. Hours
                // strictly between the end hour and the start hour are always outside it.
                if (hour > endHour && hour < startHour){
                    flag = true;
                } else {
                    if (minute >= startMinute && startHour<=endMinute){
                        flag = true;
                    }
                }
            }
            return flag;
        }
        return true;
    }
}

/*
 * Turns sync-layer events into user-facing feedback on one thread: most event methods post a
 * Runnable to a single Handler, and that Runnable calls the matching listener interface on the top
 * activity from ActivityStack, publishes an EventBus event, or both. Incoming messages also pass
 * through alertNewMessage, which starts the prepared incoming MediaPlayer and vibrates, gated by
 * CloseItemStore switches, per-jid mute entries in MsgNotRemindStore, a 300 ms throttle and an
 * optional quiet-hours window. Outgoing messages start the separate send MediaPlayer. Both players
 * are prepared once in the constructor and then reused, so a changed incoming sound takes effect
 * only after one of the prepare methods runs again. The subscription to the prompt enable and
 * disable events sets promptDisabledTime, which both play paths read to stay silent for up to one
 * minute.
 */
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
import com.galrarel.android.hotchat.activity.safe_chat.SafeChatFilter;
import com.galrarel.android.hotchat.activity.safe_chat.SafeChatRegistry;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.account.UnknownUserCache;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.core.message.extra.ExtraTypedMessage;
import com.galrarel.android.hotchat.core.xmpp.message.extra.Type122Message;
import com.galrarel.android.hotchat.core.message.notice.SenderMessage;
import com.galrarel.android.hotchat.core.message.notice.Type20000Message;
import com.galrarel.android.hotchat.core.message.typed.FriendMessage;
import com.galrarel.android.hotchat.core.xmpp.GroupListener;
import com.galrarel.android.hotchat.core.xmpp.MessageListener;
import com.galrarel.android.hotchat.server.FileTransferTokens;
import com.galrarel.android.hotchat.server.HotChatTeamMessages;
import com.galrarel.android.hotchat.server.NotificationVoiceState;
import com.galrarel.android.hotchat.server.PraiseManager;
import com.galrarel.android.hotchat.server.PushFocusStore;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.typecode.DataType1005Payload;
import com.galrarel.android.hotchat.core.typecode.Type1000Payload;
import com.galrarel.android.hotchat.core.typecode.Type1001Payload;
import com.galrarel.android.hotchat.core.typecode.Type1002Payload;
import com.galrarel.android.hotchat.core.typecode.Type1003Payload;
import com.galrarel.android.hotchat.core.typecode.Type1004Payload;
import com.galrarel.android.hotchat.core.cache2.MsgNotRemindStore;
import com.galrarel.android.hotchat.core.cache2.SettingAttribute;
import com.galrarel.android.hotchat.core.cache2.OpenItemStore;
import com.galrarel.android.hotchat.core.cache2.CloseItemStore;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.DebugUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.Calendar;

/**
 * Plays message alerts and forwards chat events to the current activity and event listeners.
 */
public class ChatNotifier implements Observer {

    /**
     * Builds and cancels the system notifications; created once from the Service in the
     * constructor.
     */
    private NotificationHelper notificationHelper;

    /**
     * Obtained from VIBRATOR_SERVICE in the constructor and used only by alertNewMessage.
     */
    private Vibrator vibrator;

    /**
     * Wall-clock time of the last message that passed the sound checks in alertNewMessage. It
     * starts at 0, so the first message is never throttled. It is updated even when quiet hours
     * then keep the sound from playing.
     */
    private long lastSoundTime;

    /**
     * Same role as lastSoundTime but for vibration; the two throttles are kept apart, so turning
     * sound off leaves vibration timing unchanged.
     */
    private long lastVibrateTime;

    /**
     * Time of the last ISSUE_AUDIO_PROMPT_DISABLE event, or 0 while prompts are enabled;
     * isPromptEnabled reads it before either player is started.
     */
    private long promptDisabledTime;

    /**
     * Incoming-message player; it is prepared in the constructor or by the three prepare methods
     * and only started by playIncomingIfIdle.
     */
    private MediaPlayer incomingPlayer;

    /**
     * Send-sound player, prepared once in the constructor from the bundled raw resource and
     * started by playSendSound.
     */
    private MediaPlayer sendPlayer;

    /**
     * Bound to the Looper of the thread that constructs this object. Every posted Runnable runs on
     * that thread in post order, so activity callbacks and EventBus publishes from different
     * callers never overlap.
     */
    private Handler handler = new Handler();

    /**
     * Passed to Vibrator.vibrate with repeat index -1: wait 100 ms, vibrate 400 ms, wait 100 ms,
     * vibrate 400 ms, then stop, about one second in all.
     */
    long[] vibratePattern = new long[] { 100, 400, 100, 400 };

    /**
     * Brings the player to the prepared state with a raw resource. A playing player is stopped
     * first, and reset returns it to idle so setDataSource is allowed. The offset and length pick
     * the resource's bytes out of the APK's file descriptor, and prepare loads synchronously. Any
     * failure is printed and swallowed, and the player is left without a prepared source.
     */
    private void playRawResource(Context context, MediaPlayer player, int resId) {
        if (player.isPlaying()) player.stop();
        player.reset();
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor is closed before prepare; once setDataSource has returned, the player
            // no longer needs the caller's handle.
            afd.close();
            player.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts a chat notification for a plain FriendMessage only when the app is in the background,
     * jid is not muted, and the global new-message notification switch is not closed. The unread
     * count comes from the ChatData store for the message's source type.
     */
    private void showMessageNotification(String jid, BaseMessage message) {
        if (!DebugUtils.isAppInForeground() && !MsgNotRemindStore.contains(jid)) { // 非免打扰

            String name = FriendManager.getFriendName(jid);
            int count = ChatData.forSourceType(message.getSourceType()).getUnreadCount(jid);
            if (!CloseItemStore.contains("new_message_notification")){
                notificationHelper.notifyChatMessage(jid, name, message, count, true);
            }

        }
    }

    /**
     * The caller passes only ExtraTypedMessage instances, because this cast has no type check. The
     * friend status is always updated, and a friend is added only when the peer agrees to our
     * request (Type122Message); a request itself waits for the user's "agree".
     */
    private void handleSystemMessage(String jid, BaseMessage message) {
        ExtraTypedMessage payload = (ExtraTypedMessage) message;
        // 更新AddMsg好友状态
        UnknownUserCache.cacheUnknownUser(jid, payload.getSenderIya(), payload.getSenderName(),
                payload.getHeadPic(), payload.getSex());

        // The friend request uses a null first argument and the sender id from the payload, not
        // the jid this method received.
        if (message instanceof Type122Message) {
            FriendManager.requestAddFriend(null, payload.getSenderIya(),
                    FriendManager.FriendAddType.USER_REQUEST);
        }
    }

    /**
     * Runs inside receiveMessage's Runnable, so it is already on the handler thread. In the
     * background nothing is forwarded, neither to an activity nor to EventBus.
     */
    private void dispatchReceipt(final String jid, final long time, final int direction, final BaseMessage message, final int status, final String arg) {
        if(DebugUtils.isAppInForeground()){
            // 转发回执回调事件
            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            if (activity != null && activity instanceof MessageListener) {
                ((MessageListener) activity).onMessageReceived(jid, time, direction, message, status, arg);
            }
            // 发送回执通知
            EventBus.getInstance().publish(EventType.ISSUE_RECEIPT_MESSAGE,message);
        }
    }

    private void notifyFriendMessage(String jid, BaseMessage message) {
        // Casts to the xmpp FriendMessage, a different class from the core.message.typed
        // FriendMessage that receiveMessage tests first; receiveMessage calls this only after an
        // instanceof check on this type.
        com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage payload = (com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage) message;
        // 更新AddMsg好友状态
        UnknownUserCache.cacheUnknownUser(jid, payload.getJid(), payload.getNickname(),
                payload.getAvatar(), payload.getGender());
        // 判断是否需要通知
        boolean notify = !MsgNotRemindStore.contains(jid); // 非免打扰
        if (notify) {
            // No foreground check is made here, unlike showMessageNotification. The notification
            // is suppressed only when the top activity is a FriendInfoActivity for this same jid;
            // any other screen still gets it.
            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            if (activity instanceof FriendInfoActivity) {
                notify = !TextUtils.equals(((FriendInfoActivity)activity).getJid(), jid); // 不在该好友资料界面
            }
        }
        if (notify) { // 发送通知
            // The same ChatData lookup showMessageNotification uses, keyed by the message's source
            // type.
            int count = ChatData.forSourceType(message.getSourceType()).getUnreadCount(jid);
            notificationHelper.notifyUnknownUser(jid, payload, count);
        }
    }

    /**
     * Leaves a sound that is already playing alone, so a burst of messages does not restart it
     * midway; it is also skipped while prompts are disabled.
     */
    private void playIncomingIfIdle() {
        if (incomingPlayer != null && !incomingPlayer.isPlaying() && isPromptEnabled()) {
            incomingPlayer.start();
        }
    }

    /**
     * Prompts stay disabled for one minute after the disable event and then come back without any
     * ISSUE_AUDIO_PROMPT_ENABLE. Example: disabled at t, a check at t+30 s gives false and one at
     * t+61 s gives true; a gap of exactly 60000 ms still gives false.
     */
    private boolean isPromptEnabled() {
        return promptDisabledTime == 0 || System.currentTimeMillis() - promptDisabledTime > 1*60*1000;
    }

    /**
     * The incoming sound source is chosen by NotificationVoiceState: the bundled raw sound, the system
     * default notification, or a ringtone the user picked. The send sound is always the bundled
     * raw resource.
     */
    ChatNotifier(Service context) {
        notificationHelper = new NotificationHelper(context);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Created before the branch because each of the three prepare paths stops and resets this
        // player and so needs it to exist.
        incomingPlayer = new MediaPlayer();

        // The source is chosen once here; a later change in NotificationVoiceState needs one of
        // the three prepare methods to be called again.
        if (NotificationVoiceState.isUnset()) { // 铃声提醒
            prepareIncomingSound(context);
        } else if (NotificationVoiceState.isFollowSystem()) {
            // Only prepares the system default notification URI into incomingPlayer; playback
            // waits for alertNewMessage.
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

    /**
     * Loads the bundled incoming sound, the same source the constructor uses when
     * NotificationVoiceState is unset.
     */
    void prepareIncomingSound(Context context) {
        playRawResource(context, incomingPlayer, R.raw.incoming);
    }

    @Override
    public void onEvent(EventType event, Object arg) {
        // Events other than the two subscribed ones fall through the switch with no effect.
        switch (event) {
            case ISSUE_AUDIO_PROMPT_DISABLE:
                // A timestamp rather than a flag, so isPromptEnabled can let the disable lapse
                // after one minute.
                promptDisabledTime = System.currentTimeMillis();
                break;
            case ISSUE_AUDIO_PROMPT_ENABLE:
                // Zero is the enabled marker that isPromptEnabled checks first.
                promptDisabledTime = 0;
                break;
        }
    }

    /**
     * Top-activity callback, then EventBus, then a toast; the other login methods keep the same
     * order.
     */
    void notifyLoginSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof LoginListener) {
                    ((LoginListener) activity).onLoginSuccess();
                }
                EventBus.getInstance().publish(EventType.ISSUE_LOGIN_SUCCESS, null);
                ToastUtils.showToast(R.string.login_success);
            }

        });
    }

    /**
     * Tells the top StateListener activity and EventBus subscribers that reading the database has
     * finished; no data is passed.
     */
    void notifyDatabaseReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof StateListener) {
                    ((StateListener) activity).onDone();
                }
                EventBus.getInstance().publish(EventType.ISSUE_READ_DATABASE_COMPLETED, null);
            }

        });
    }

    /**
     * The room jid goes both to a RoomUserListener activity and as the EventBus argument.
     */
    void notifyRoomUserChanged(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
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
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof LoginListener) {
                    ((LoginListener) activity).onLoginFailure(reason);
                }
                EventBus.getInstance().publish(EventType.ISSUE_LOGIN_FAILURE, reason);
                // A null reason shows the login_failure string resource in the toast, while the
                // listener and EventBus subscribers still receive null.
                ToastUtils.showToastText(reason == null ? LibApplication.getStringRes(R.string.login_failure) : reason);
            }
        });
    }

    void notifyLoginStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof LoginListener) {
                    ((LoginListener) activity).onLoginStart();
                }
                EventBus.getInstance().publish(EventType.ISSUE_START_LOGIN, null);
                ToastUtils.showToastText("登录中...");
            }
        });
    }

    /**
     * Publish-only wrappers like this one just move the event onto the handler thread; no activity
     * callback is made.
     */
    void notifyCreateRoomSuccess(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().publish(EventType.ISSUE_CREATE_ROOM_SUCCESS, jid);
            }
        });
    }

    /**
     * Clears the deleted room's mute entry before publishing, so subscribers already see the store
     * without it.
     */
    void notifyDelRoomSuccess(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(MsgNotRemindStore.contains(jid)){
                    MsgNotRemindStore.remove(jid);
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

    /**
     * Offline send results reach only a MessageListener activity with full details; the EventBus
     * event carries null, so subscribers get no packet details.
     */
    void notifySentOffline(final String to, final String packetId, final Integer type, final SourceType state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 转发离线消息回执回调事件
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof MessageListener) {
                    ((MessageListener) activity).onOfflineMessageSent(to, packetId, type, state);
                }
                EventBus.getInstance().publish(EventType.ISSUE_SENT_OFFLINE_MESSAGE, null);
            }
        });
    }

    /**
     * Same pattern as notifySentOffline, for delivery receipts reported by the peer.
     */
    void notifyTargetReceipt(final String to, final String packetId, final Integer type, final SourceType state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 转发回执回调事件
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof MessageListener) {
                    ((MessageListener) activity).onTargetReceipt(to, packetId, type, state);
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
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof MessageListener) {
                    ((MessageListener) activity).onTargetRead(to, msgId);
                }
                EventBus.getInstance().publish(EventType.ISSUE_TARGET_READ_MESSAGE, null);
            }
        });
    }

    /**
     * Room receipts go to a GroupListener rather than a MessageListener and carry no SourceType
     * argument.
     */
    void notifyMyRoomReceipt(final String to, final String packetId, final Integer type) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // 转发回调事件
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof GroupListener) {
                    ((GroupListener) activity).onRoomReceipt(to, packetId, type);
                }
                EventBus.getInstance().publish(EventType.ISSUE_SERVER_RECEIPT_MY_ROOM_MESSAGE, null);
            }

        });
    }

    void notifyFriendsNewsUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof FriendsNewsListener) {
                    ((FriendsNewsListener) activity).onFriendsNewsUpdate();
                }
                EventBus.getInstance().publish(EventType.ISSUE_FRIENDS_NEWS_UPDATE, null);
            }
        });
    }

    /**
     * The type string goes both to an IdCallback activity's onResult and as the EventBus argument.
     */
    void notifyRoomListChanged(final String type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof IdCallback) {
                    ((IdCallback) activity).onResult(type);
                }
                EventBus.getInstance().publish(EventType.ISSUE_ROOM_LIST_CHANGED, type);
            }
        });
    }

    /**
     * Passes jid to an ErrorCallback activity's onError and as the EventBus argument.
     */
    void notifyWriteMessage(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof ErrorCallback) {
                    ((ErrorCallback) activity).onError(jid);
                }
                EventBus.getInstance().publish(EventType.ISSUE_WRITE_MESSAGE, jid);
            }
        });
    }

    /**
     * Sends the friend request with USER_AUTO_AGREE on the handler thread, using jid directly as
     * the user id.
     */
    void autoAgreeUser(final String jid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FriendManager.requestAddFriend(null, jid,
                        FriendManager.FriendAddType.USER_AUTO_AGREE);
            }
        });
    }

    /**
     * Removes the peer's session from both the friend and the add-friend ChatData stores, then
     * drops the friend entry, so neither store keeps a session for the peer.
     */
    void clearConversation(final String fromJid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ChatData.getFriendInstance().removeSession(fromJid);
                ChatData.getAddFriendInstance().removeSession(fromJid);
                FriendManager.removeFriend(fromJid);
            }
        });
    }

    /**
     * Forwards a queued outgoing message through onMessageQueued; no send sound plays here, unlike
     * the sendBogus methods.
     */
    void addBogusMessage(final String jid, final long time, final int direction, final BaseMessage message, final int status, final String arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 转发离线消息回调事件
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof MessageListener) {
                    ((MessageListener) activity).onMessageQueued(jid, time, direction, message, status, arg);
                }

                EventBus.getInstance().publish(EventType.ISSUE_ADD_BOGUS_MESSAGE, null);
            }

        });
    }

    /**
     * Room counterpart of addBogusMessage, forwarded to a GroupListener through
     * onRoomMessageQueued.
     */
    void addBogusRoomMessage(final String jid, final int direction, final String roomJid, final BaseMessage message, final long serverTime, final String userSessionId, final int bodyType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 转发离线消息回调事件
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof GroupListener) {
                    ((GroupListener) activity).onRoomMessageQueued(jid, direction, roomJid, message, serverTime, userSessionId, bodyType);
                }
                EventBus.getInstance().publish(EventType.ISSUE_ADD_BOGUS_ROOM_MESSAGE, null);
            }
        });
    }



    /**
     * The send sound plays before any listener runs, so it is heard even when no GroupListener is
     * on top.
     */
    void sendBogusRoomMessage(final String to, final String packetId, final Integer type, final BaseMessage state, final Long serverTime) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playSendSound();
                // 转发回调事件
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof GroupListener) {
                    ((GroupListener) activity).onRoomMessageStatus(to, packetId, type, state, serverTime);
                }
                EventBus.getInstance().publish(EventType.ISSUE_SENT_BOGUS_ROOM_MESSAGE, null);
            }
        });
    }

    void sendBogusMessage(final String to, final String packetId, final Integer type, final BaseMessage state, final Long serverTime) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playSendSound();
                // 转发回调事件
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof MessageListener) {
                    ((MessageListener) activity).onMessageStatus(to, packetId, type, state, serverTime);
                }
                EventBus.getInstance().publish(EventType.ISSUE_SENT_BOGUS_MESSAGE, null);
            }
        });
    }

    /**
     * Every send path plays the send sound first; playSendSound skips it while it is still playing
     * or prompts are disabled, so rapid sends give one sound.
     */
    void sendMessage(final String to, final long time, final int direction,
                     final BaseMessage payload, final int status, final String arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playSendSound();
                // 转发回调事件
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof MessageListener) {
                    ((MessageListener) activity).onMessageSent(to, time, direction, payload, status, arg);
                }
                EventBus.getInstance().publish(EventType.ISSUE_SEND_MESSAGE, null);
            }
        });
    }

    void sendRoomMessage(final String to, final int direction, final String roomJid, final BaseMessage payload, final long serverTime, final String userSessionId, final int bodyType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playSendSound();
                // 转发回调事件
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && activity instanceof GroupListener) {
                    ((GroupListener) activity).onRoomMessageSent(to, direction, roomJid, payload, serverTime, userSessionId, bodyType);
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
    void receiveRoomMessage(final String jid, final int direction, final String roomJid, final BaseMessage message, final long serverTime, final String userSessionId, final int bodyType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The alert runs before the foreground check, so the mute, throttle and quiet-hour
                // rules inside alertNewMessage apply in both cases.
                alertNewMessage(jid);
                if(DebugUtils.isAppInForeground()){
                    // 转发回调事件
                    Activity activity = ActivityStack.getInstance().getCurrentActivity();
                    if (activity != null && activity instanceof GroupListener) {
                        ((GroupListener) activity).onRoomMessageReceived(jid, direction, roomJid, message, serverTime, userSessionId, bodyType);
                    }
                    EventBus.getInstance().publish(EventType.ISSUE_RECEIPT_ROOM_MESSAGE, null);
                } else {
                    // 非免打扰
                    if (!MsgNotRemindStore.contains(jid)) {
                        // Name and count both come from MessageCache, not from the ChatData stores
                        // used for one-to-one chats; the nick is resolved from jid and roomJid
                        // with a null third argument.
                        String name = MessageCache.getInstance().resolveNick(jid, roomJid, null);
                        int count = MessageCache.getInstance().getUnreadCount(jid);
                        notificationHelper.notifyChatMessage(jid, name, message, count, false);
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
                        final BaseMessage message, final int status, final String arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 处理消息
                if(message instanceof FriendMessage){ // 普通聊天消息
                    // Branches are tested in order, so a message that matches more than one type
                    // is handled only by the first match.
                    showMessageNotification(jid, message);
                } else if (message instanceof ExtraTypedMessage){// 系统消息
                    handleSystemMessage(jid, message);
                } else if (message instanceof com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage){ // 好友分享消息
                    notifyFriendMessage(jid, message);
                }
                // The alert runs for every message, including types that match none of the
                // branches, and uses jid for the mute check.
                alertNewMessage(jid);
                // The receipt is forwarded last, after notification and alert, and only in the
                // foreground.
                dispatchReceipt(jid, time, direction, message, status, arg);
            }
        });
    }

    /**
     * Each payload type posts its own event. A request is recorded and announced only when the top
     * SafeChatFilter does not already accept this peer. Payload types not listed here are
     * dropped.
     */
    void handleSafeChatMessage(final String to, final BaseMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read once before the type checks; only the Type1000Payload branch uses it.
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (message instanceof Type1000Payload) {
                    // 判断是否需要通知
                    boolean notify = true;
                    if (activity instanceof SafeChatFilter) {
                        notify = !((SafeChatFilter) activity).accept(to); // 不在聊天界面
                    }
                    if (notify) {
                        // The session is recorded before publishing, so subscribers can already
                        // find it in SafeChatRegistry.
                        SafeChatRegistry.addSession(to);
                        EventBus.getInstance().publish(EventType.ISSUE_CREATE_SAFE_CHAT_REQUEST, to);
                    }
                } else if (message instanceof Type1004Payload) {
                    // Cancel removes the session whatever screen is on top, with no filter check.
                    SafeChatRegistry.removeSession(to);
                    EventBus.getInstance().publish(EventType.ISSUE_CANCEL_SAFE_CHAT_REQUEST, to);
                } else if (message instanceof Type1001Payload) {
                    EventBus.getInstance().publish(EventType.ISSUE_RECEIVE_AGREE_REPLY, to);
                } else if (message instanceof Type1003Payload) {
                    EventBus.getInstance().publish(EventType.ISSUE_RECEIVE_REJECT_REPLY, to);
                } else if (message instanceof DataType1005Payload) {
                    // Published as a two-element String array: index 0 the peer, index 1 the
                    // payload's data.
                    EventBus.getInstance().publish(EventType.ISSUE_TARGET_RECEIVE_NOTIFICATION,
                            new String[]{to, ((DataType1005Payload) message).getData()});
                } else if (message instanceof Type1002Payload) {
                    EventBus.getInstance().publish(EventType.ISSUE_RECEIVE_SAFE_CHAT_END, to);
                }
            }
        });

    }

    void dispatchSafeChatMsg(final String to, final BaseMessage payload, final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Published as a three-element Object array in the order peer, payload, status.
                EventBus.getInstance().publish(EventType.ISSUE_RECEIVE_SAFE_CHAT_MSG,
                        new Object[]{to, payload, status});
            }
        });
    }

    /**
     * Only moves the token result onto the handler thread before publishing it.
     */
    void dispatchFileTokenResult(final FileTransferTokens.TransferTask result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().publish(EventType.ISSUE_REQUEST_FILE_TOKEN_RESULT, result);
            }
        });
    }

    void notifyPraiseComment(final BaseMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 未处理过的点赞评论才提醒
                if (!PraiseManager.isDuplicatePraise(message)) {
                    // The fixed key push_msg serves as the mute key in alertNewMessage, so a mute
                    // entry under that key silences praise alerts.
                    alertNewMessage("push_msg");
                    PraiseManager.addPraise(message);
                    EventBus.getInstance().publish(EventType.ISSUE_PRAISE_COMMENT, null);
                }
            }
        });
    }

    void notifyFocusPush(final SenderMessage payload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The count is incremented before the event, so subscribers read the updated
                // per-sender count.
                PushFocusStore.incrementCount(payload.getSender());
                EventBus.getInstance().publish(EventType.ISSUE_FOCUS_PUSH, null);
            }
        });
    }

    void notifyTeamMessagePush(final Type20000Message payload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Saved before publishing, so subscribers reading HotChatTeamMessages find the new
                // message.
                HotChatTeamMessages.saveMessage(payload);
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
     * Prepares incomingPlayer with the system default notification URI from RingtoneManager and
     * does not start playback. A failure is printed and swallowed.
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

    void playSelectedRingtone(Context context) {
        if (incomingPlayer.isPlaying()) {
            incomingPlayer.stop();
        }
        incomingPlayer.reset();
        NotificationVoiceState voice = NotificationVoiceState.get();
        try {
            // Builds the ringtone URI by appending voice.getTime() as a numeric id segment to the
            // parsed voice.getValue().
            incomingPlayer.setDataSource(context, ContentUris.withAppendedId(Uri.parse(voice.getValue()), voice.getTime()));
            incomingPlayer.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void cancelNotification(String from) {
        notificationHelper.cancelNotification(from);
    }

    /**
     * Called on the handler thread by every send path, with the same guards as playIncomingIfIdle.
     */
    void playSendSound() {
        if (sendPlayer != null && !sendPlayer.isPlaying() && isPromptEnabled()) {
            sendPlayer.start();
        }
    }

    /**
     * A closed new_message_notification switch silences both sound and vibration. Beyond that,
     * each needs its own switch open, the sender not muted, and more than 300 ms since its last
     * alert, plus isOutsideQuietHours when the time-range option is open. Example: messages at t=0
     * and t=200 ms give one sound and one vibration; a third at t=350 ms alerts again because 350
     * - 0 > 300.
     */
    void alertNewMessage(final String from) {

        long now = System.currentTimeMillis();
        if (!CloseItemStore.contains("new_message_notification")) {
            // 非免打扰时提醒，300ms 内只提醒一次
            if (!CloseItemStore.contains("new_message_voice")
                    && !MsgNotRemindStore.contains(from) && (now -
                    lastSoundTime) > 300) {
                // Stamped before the quiet-hours check, so a message held back by quiet hours
                // still starts a new 300 ms window.
                lastSoundTime = now;
                if(!OpenItemStore.contains("set_not_remind_msg_time_range")){
                    playIncomingIfIdle();
                } else {
                    if(isOutsideQuietHours()){
                        playIncomingIfIdle();
                    }
                }
            }
            if (!CloseItemStore.contains("new_message_vibration") && !MsgNotRemindStore.contains(from) && now - lastVibrateTime > 300) {
                lastVibrateTime = now;
                if(!OpenItemStore.contains("set_not_remind_msg_time_range")){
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
     * Both settings are read as hour|minute strings. When either is null the result is true and
     * alerts go through. Integer.parseInt throws on a non-numeric part, and nothing here catches
     * it.
     */
    private boolean isOutsideQuietHours(){
        if(SettingAttribute.loadRingtoneUri()!=null
                && SettingAttribute.loadWallpaperPath()!=null){//声音以及震动的免打扰
            String str1 = SettingAttribute.loadRingtoneUri();
            String[] start = str1.split("\\|");
            int startHour = Integer.parseInt(start[0]);
            int startMinute = Integer.parseInt(start[1]);
            String str2 = SettingAttribute.loadWallpaperPath();
            String[] end = str2.split("\\|");
            int endHour = Integer.parseInt(end[0]);
            int endMinute = Integer.parseInt(end[1]);
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            boolean flag = false;
            // Same-day window when start is before end. Example: 09:00|18:00 at 12:30 has the hour
            // strictly between, so it counts as inside and the result is false; at 20:00 none of
            // the four cases match and the result is true.
            if (startHour<=endHour && !(startHour==endHour && startMinute>= endMinute)){ // 免打扰时段在同一天内
                // 当前时间不在免打扰时段内
                if(!((hour > startHour && hour < endHour)
                        || (hour == startHour && hour == endHour && minute >= startMinute && minute <= endMinute)
                        || (hour == startHour && hour < endHour && minute > startMinute)
                        || (hour > startHour && hour == endHour && minute < endMinute))){
                    flag = true;
                }
            } else {
                // A start at or after the end is treated as a window that crosses midnight: the
                // time from the end up to the start is outside it, both ends included as above.
                int now = hour * 60 + minute;
                // Example: 22:00|07:00 gives start 1320 and end 420 minutes; at 12:00 (720) both
                // tests hold and alerts pass, while at 23:30 (1410) the first test fails and
                // alerts are held. An equal start and end, such as 08:00|08:00, also lands here
                // and passes only at exactly 08:00.
                flag = now <= startHour * 60 + startMinute && now >= endHour * 60 + endMinute;
            }
            return flag;
        }
        return true;
    }
}

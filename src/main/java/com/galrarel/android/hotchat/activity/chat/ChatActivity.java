/*
 * One-to-one chat screen for the friend whose jid the activity holds. The friend record is looked
 * up in initChatState, and onCreate and initAfterLoad only wire the UI and event subscriptions
 * when that lookup found the friend. Outgoing content goes either straight to the service through
 * sendChatMessage or through UploadManager uploads that report failures back to onError. The
 * MessageListener callbacks refresh the visible rows only while this activity is on top. A
 * safe-chat handshake (request, cancel, agree, reject) is tracked by the safeChatRequested flag
 * and two on-screen panels. Read receipts are sent from markVisibleMessagesRead after scrolling
 * stops or new friend messages arrive.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.ui.FindPopup;
import com.galrarel.android.hotchat.activity.safe_chat.SafeChatActivity;
import com.galrarel.android.hotchat.activity.safe_chat.SafeChatFilter;
import com.galrarel.android.hotchat.activity.safe_chat.SafeChatRegistry;
import com.galrarel.android.hotchat.adapter.ChatAdapter;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.cache2.GuideAttribute;
import com.galrarel.android.hotchat.core.xmpp.CodeListener;
import com.galrarel.android.hotchat.core.xmpp.MessageListener;
import com.galrarel.android.hotchat.core.xmpp.SaveResult;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;
import com.galrarel.android.hotchat.core.message.notice.Type610Message;
import com.galrarel.android.hotchat.core.message.notice.Type630Message;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.message.typed.Type104Message;
import com.galrarel.android.hotchat.core.message.typed.Type105Message;
import com.galrarel.android.hotchat.core.message.typed.Type106Message;
import com.galrarel.android.hotchat.core.message.typed.Type108Message;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.network.transfer.UploadManager;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.DebugUtils;
import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.server.sync.ErrorCallback;
import com.galrarel.android.hotchat.ui.send_message_layout.SendMessageLayout;

import java.util.List;

public class ChatActivity extends BaseChatActivity implements SafeChatFilter, MessageListener, MessageHandler.HandlerCallback, ErrorCallback, SendMessageLayout.InputListener {

    /**
     * Handler message id that hides the friend_state banner; onError posts it 3000 ms after
     * showing the banner.
     */
    private static final int MESSAGE_FRIEND_OFFLINE = 0x01;
    /**
     * Intent extra key for the jid when opening SafeChatActivity.
     */
    protected static final String EXTRA_DATA_KEY = "jid";

    /**
     * Set by initChatState; null means the jid is not in FriendManager, and then onCreate and
     * initAfterLoad skip their setup.
     */
    protected FriendList.Friend friend;
    /**
     * Assigned in onCreate only when friend was found, yet the safe-chat handlers dereference it
     * unconditionally.
     */
    protected View safeChatButton;
    private String friendName;
    /**
     * Separate observer for the agree and reject replies, so onDestroy can unsubscribe exactly
     * these two subscriptions by passing this object.
     */
    protected Observer issueListener = new Observer() {

        @Override
        public void onEvent(EventType eventType, Object data) {
            onIssueEvent(eventType, data);
        }
    };
    /**
     * True from tapping safe_chat until a reply, a cancel or a mutual invite clears it; onDestroy
     * cancels the request on the service if it is still true.
     */
    private boolean safeChatRequested;
    /**
     * Time of the last typing notice; it starts at 0, so the first keystroke always sends one.
     */
    private long lastRefreshTime;

    /**
     * One-time hint popup anchored to the safe chat button, triggered from hideOptionPanelDelayed.
     */
    private void showSafeChatHint() {
        FindPopup popup = new FindPopup(this);
        popup.setPopupTitle(LibApplication.getStringRes(R.string.click_safe_chat));
        popup.showAtAnchor(findViewById(R.id.safe_chat), 43);
    }

    /**
     * Both outcomes reset the pending-request state and hide the request panel. On success
     * SafeChatActivity opens with CLEAR_TOP and SINGLE_TOP, so an existing instance in the task is
     * brought forward instead of a second one being stacked.
     */
    private void handleSafeChatReply(boolean success) {
        safeChatButton.setEnabled(true);
        safeChatRequested = false;
        findViewById(R.id.request_safe_chat).setVisibility(View.GONE);
        if (success) {
            startActivity(new Intent(this, SafeChatActivity.class).putExtra(
                    EXTRA_DATA_KEY, jid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            ToastUtils.showToast(R.string.reject_response);
        }
    }


    /**
     * Sends content handed over in the launching intent. It is called from both onServiceBound and
     * initAfterLoad, and the guard makes a call return early unless connected and the chat is
     * visible.
     */
    protected void sendIntentMessage() {
        if (!isConnected() || !chatVisible) {
            return;
        }

        // Only the first extra found in this order is sent: txt, audio_url, image, address,
        // video_url, nick, then linkUrl or blogid.
        if (getIntent().getStringExtra("txt") != null) {
            String content = getIntent().getStringExtra("txt");
            if (content != null) {
                // Text is cut to 200 characters; a 250-character text sends its first 200.
                if (content.length() > 200) {
                    content = content.substring(0, 200);
                }
                Type101Message msg = new Type101Message(content);
                // The failure toast is skipped when another toast was shown recently, so repeated
                // failures do not stack toasts.
                if (onSendAudio(msg) == SaveResult.FAIL
                        && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
            }
        } else if (getIntent().getStringExtra("audio_url") != null) {
            String audioPath = getIntent().getStringExtra("audio_url");
            String audioSecond = getIntent().getStringExtra("duration");
            Type103Message msg = new Type103Message(audioPath, audioSecond);
            if (onSendAudio(msg) == SaveResult.FAIL
                    && !ToastUtils.wasToastRecentlyShown()) {
                ToastUtils.showToast(R.string.send_fail);
            }
        } else if (getIntent().getStringExtra("image") != null) {
            String img = getIntent().getStringExtra("image");
            String imgWidth = getIntent().getStringExtra("width");
            String imgHeight = getIntent().getStringExtra("height");
            // The same image path is passed as both the first and second argument.
            Type102Message msg = new Type102Message(img, img, imgWidth,
                    imgHeight);
            if (onSendAudio(msg) == SaveResult.FAIL
                    && !ToastUtils.wasToastRecentlyShown()) {
                ToastUtils.showToast(R.string.send_fail);
            }

        } else if (getIntent().getStringExtra("address") != null) {
            String address = getIntent().getStringExtra("address");
            String addressLatitude = getIntent().getStringExtra("latitude");
            String addressLongitude = getIntent().getStringExtra("longitude");
            String picture = getIntent().getStringExtra("picAddress");
            Type106Message msg = new Type106Message(address, addressLatitude,
                    addressLongitude, picture);
            if (onSendAudio(msg) == SaveResult.FAIL
                    && !ToastUtils.wasToastRecentlyShown()) {
                ToastUtils.showToast(R.string.send_fail);
            }
        } else if (getIntent().getStringExtra("video_url") != null) {
            String videoWidth = getIntent().getStringExtra("width");
            String videoHeight = getIntent().getStringExtra("height");
            String videoPath = getIntent().getStringExtra("video_url");
            String videoTime = getIntent().getStringExtra("duration");
            String size = getIntent().getStringExtra("size");
            String videoImage = getIntent().getStringExtra("picture_url");
            Type104Message msg = new Type104Message(videoPath, videoTime, size, videoImage, videoWidth, videoHeight);
            if (onSendAudio(msg) == SaveResult.FAIL
                    && !ToastUtils.wasToastRecentlyShown()) {
                ToastUtils.showToast(R.string.send_fail);
            }
        } else if (getIntent().getStringExtra("nick") != null) {
            String friendPic = getIntent().getStringExtra("photo");
            String friendNickname = getIntent().getStringExtra("nick");
            String shortjid = getIntent().getStringExtra("hotchat");
            String friendSex = getIntent().getStringExtra("sex");
            Type105Message msg = new Type105Message(friendPic, friendNickname, shortjid, friendSex);
            if (onSendAudio(msg) == SaveResult.FAIL
                    && !ToastUtils.wasToastRecentlyShown()) {
                ToastUtils.showToast(R.string.send_fail);
            }
        } else if (getIntent().getStringExtra("linkUrl") != null || getIntent().getStringExtra("blogid") != null) {
            String picurl = getIntent().getStringExtra("picUrl");
            String picTitle = getIntent().getStringExtra("title");
            // Missing extras get defaults: empty link and blog id, site id "000" and pic news type
            // "1".
            String linkUrl = getIntent().getStringExtra("linkUrl") == null ? "" : getIntent().getStringExtra("linkUrl");
            String bolgId = getIntent().getStringExtra("blogid") == null ? "" : getIntent().getStringExtra("blogid");
            String sideId = getIntent().getStringExtra("siteid") == null ? "000" : getIntent().getStringExtra("siteid");
            String picNewsType = getIntent().getStringExtra("picnewstype") == null ? "1" : getIntent().getStringExtra("picnewstype");
            Type108Message msg = new Type108Message(picurl, picTitle, linkUrl, bolgId, picNewsType, sideId);
            if (onSendAudio(msg) == SaveResult.FAIL
                    && !ToastUtils.wasToastRecentlyShown()) {
                ToastUtils.showToast(R.string.send_fail);
            }
        }

        // The extras are removed after any send attempt, so the second of onServiceBound and
        // initAfterLoad to pass the guard finds nothing and does not send the same content twice.
        getIntent().removeExtra("txt");
        getIntent().removeExtra("audio_url");
        getIntent().removeExtra("image");
        getIntent().removeExtra("address");
        getIntent().removeExtra("video_url");
        getIntent().removeExtra("nick");
        getIntent().removeExtra("linkUrl");
        getIntent().removeExtra("blogid");
    }

    @Override
    protected SaveResult onSendAudio(BaseMessage content) {
        return getService().sendChatMessage(jid, content, null);
    }

    @Override
    protected SaveResult sendMessageToChat(BaseMessage content, String toGroupName) {
        return getService().sendChatMessage(jid, content, toGroupName);
    }

    @Override
    protected void loadHistory(int messageCount, CodeListener listener) {
        ChatData.getFriendInstance().loadHistory(jid, messageCount, listener);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_FRIEND_OFFLINE:
                findViewById(R.id.friend_state).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onEvent(EventType eventType, Object data) {
        super.onEvent(eventType, data);

        switch (eventType) {
            case ISSUE_REMOVED_FRIEND:
                if (FriendManager.findFriendByJid(jid) == null) {
                    ToastUtils.showToast(R.string.remove_friend_notify);
                    finish();
                }
                break;
            case ISSUE_CANCEL_SAFE_CHAT_REQUEST:
                // A cancel event matters only for this jid. The toast appears only if the
                // incoming-invite panel was showing, which stops a second cancel from repeating
                // it.
                if (StringUtils.isEqual(data.toString(), jid)) {
                    View view = findViewById(R.id.notify_safe_chat);
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.GONE);
                        safeChatButton.setEnabled(true);
                        ToastUtils.showToast(R.string.cancel_safe_chat);
                    }
                }
                break;
        }
    }

    @Override
    protected void sendStoredMessage(ChatMessage message) {
        // Passing this as the error callback lets upload failures show the friend_state banner via
        // onError.
        UploadManager.getInstance().uploadMessage(message, jid, null, this);
    }

    @Override
    public void onMessageSent(String from, long timestamp, int messageId, BaseMessage body,
                              int type, String group) {
        // Refreshing only while this activity is current; every listener callback below applies
        // the same check.
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            chatAdapter.refreshVisibleItems();
        }
    }

    @Override
    protected void handleTextResult(String text, String path) {
        // Recognised text and the audio file path go to UploadManager together.
        UploadManager.getInstance().uploadAudio(text, path, jid, null, this);
    }

    @Override
    protected void sendVideoMessage(String videoPicPath, String size, int videoTime,
                                    int videoWeight, String videoHeight, String videoFileName) {
        UploadManager.getInstance().uploadVideo(videoPicPath, size, videoTime, videoWeight, videoHeight + "", videoFileName + "", jid, null, this);
    }

    @Override
    public void onMessageStatus(String msg, String friend, Integer errorCode,
                                BaseMessage body, Long timestamp) {
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            chatAdapter.refreshVisibleItems();
        }
    }

    @Override
    public void onOfflineMessageSent(String msgId, String content, Integer direction, SourceType errorCode) {
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            chatAdapter.refreshVisibleItems();
        }
    }

    @Override
    protected void sendLocationMessage(String latitude, String longitude, String address, String mapPicName) {
        UploadManager.getInstance().uploadAddress(latitude, longitude, address, mapPicName, jid, null, this);
    }

    @Override
    protected boolean shouldCutPhoto(Uri imageUri) {
        String imagePath = capturePic ? imageUri.getPath() : DebugUtils.getFilePathFromUri(this, imageUri);
        UploadManager.getInstance().uploadPicture(imagePath, jid, null, capturePic, this);
        return false;
    }

    @Override
    protected boolean initChatState(boolean load) {
        friend = FriendManager.findFriendByJid(jid);
        boolean validFriend = friend != null;
        if (!validFriend) {
            ToastUtils.showToast(load ? R.string.get_friend_info_fail : R.string.remove_friend_notify);
            skipCleanup = load;
            finish();
        }
        return validFriend;
    }

    /**
     * Safe-chat replies are acted on only when the data names this chat's jid.
     */
    protected void onIssueEvent(EventType type, Object data) {
        switch (type) {
            case ISSUE_RECEIVE_AGREE_REPLY:
                if (StringUtils.isEqual(jid, data.toString())) {
                    handleSafeChatReply(true);
                }
                break;
            case ISSUE_RECEIVE_REJECT_REPLY:
                if (StringUtils.isEqual(jid, data.toString())) {
                    handleSafeChatReply(false);
                }
                break;
        }
    }

    @Override
    public void onMessageQueued(String from, long timestamp, int messageId, BaseMessage body,
                                 int type, String group) {
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            chatAdapter.refreshVisibleItems();
        }
    }

    @Override
    public void onTargetRead(String filepath, String mimeType) {
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            chatAdapter.refreshVisibleItems();
        }
    }

    @Override
    public void onTargetReceipt(String surl, String path, Integer offset, SourceType complete) {
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            chatAdapter.refreshVisibleItems();
        }
    }

    @Override
    public void onMessageReceived(String friendJid, long timestamp, int messageType,
                                BaseMessage message, int messageId, String nickname) {
        // Only messages whose source type is SOURCE_TYPE_FRIEND refresh the list and schedule a
        // read receipt.
        if (ActivityStack.getInstance().isCurrentActivity(this)
                && message.getSourceType() == SourceType.SOURCE_TYPE_FRIEND) {
            chatAdapter.refreshVisibleItems();
            scheduleReadReceipt();
        }
    }

    @Override
    protected void onTitleBarReady() {
        super.onTitleBarReady();
        ((TextView) findViewById(R.id.title)).setTextSize(16);
        ((TextView) findViewById(R.id.total_number)).setTextSize(16);
    }

    @Override
    protected void sendPhotoPath(String photoPath) {
        // Gallery path, so the capture flag is false.
        UploadManager.getInstance().uploadPicture(photoPath, jid, null, false, ChatActivity.this);
    }

    @Override
    public void onError(String from) {
        if (TextUtils.equals(from, jid)) {
            findViewById(R.id.friend_state).setVisibility(View.VISIBLE);
            mainHandler.removeMessages(MESSAGE_FRIEND_OFFLINE);
            mainHandler.sendEmptyMessageDelayed(MESSAGE_FRIEND_OFFLINE, 3000);
        }
    }

    @Override
    public boolean accept(String jid) {
        if (StringUtils.isEqual(this.jid, jid)) {
            if (safeChatRequested) {
                findViewById(R.id.request_safe_chat).setVisibility(View.GONE);
                safeChatButton.setEnabled(true);
                safeChatRequested = false;
                getService().agreeSafeChat(this.jid);
                startActivity(new Intent(this, SafeChatActivity.class).putExtra(
                        EXTRA_DATA_KEY, this.jid).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            } else {
                findViewById(R.id.notify_safe_chat).setVisibility(View.VISIBLE);
                safeChatButton.setEnabled(false);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        sendIntentMessage();
    }

    @Override
    protected void initAfterLoad() {
        super.initAfterLoad();

        // Subscribes this activity to friend-removal and cancel events, then checks read state and
        // retries the intent content now that history is loaded.
        if (friend != null) {
            EventBus.getInstance().subscribe(EventType.ISSUE_REMOVED_FRIEND, this);
            EventBus.getInstance().subscribe(EventType.ISSUE_CANCEL_SAFE_CHAT_REQUEST, this);
            scheduleReadReceipt();
            sendIntentMessage();
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activiy_chat);
        // The adapter is built with friend as it stands at this point.
        chatAdapter = new ChatAdapter(this, friend);
    }

    @Override
    protected View getBackgroundView() {
        return findViewById(R.id.chat_set_background_layout);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.refuse_safe_chat:
                // Refusing drops the stored invite, hides its panel, re-enables the button and
                // informs the service.
                SafeChatRegistry.removeSession(jid);
                findViewById(R.id.notify_safe_chat).setVisibility(View.GONE);
                safeChatButton.setEnabled(true);
                getService().rejectSafeChat(jid);
                break;
            case R.id.agree_safe_chat:
                agreeSafeChat();
                break;
            case R.id.cancel_safe_chat:
                safeChatButton.setEnabled(true);
                findViewById(R.id.request_safe_chat).setVisibility(View.GONE);
                // The service is told to cancel only if a request was actually outstanding.
                if (safeChatRequested) {
                    safeChatRequested = false;
                    getService().cancelSafeChatRequest(jid);
                }
                break;
            case R.id.safe_chat:
                // The button stays disabled until a reply, a cancel or a mutual invite re-enables
                // it.
                view.setEnabled(false);
                safeChatRequested = true;
                findViewById(R.id.request_safe_chat).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.request_safe_chat_msg))
                        .setText(LibApplication
                                .getStringRes(R.string.invite_txt));
                getService().requestSafeChat(jid);
                break;
            case R.id.chat_set:
                // Opens chat settings for this jid; SINGLE_TOP reuses an instance already on top.
                Intent intent = new Intent(this, ChatSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("jid", this.jid);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        eventCallback = ObserverScope.createChatScope();
        super.onCreate(savedInstanceState);

        // When the friend is missing, initChatState has already called finish, so none of this
        // setup runs.
        if (friend != null) {
            friendName = FriendManager.getFriendName(jid);
            ((TextView) findViewById(R.id.title)).setText(friendName);
            // mainHandler is created only here; handleMessage, onError and scheduleReadReceipt all
            // use it.
            mainHandler = new MessageHandler(this);
            sendMessageLayout.setOnInputListener(this);
            safeChatButton = findViewById(R.id.safe_chat);
            safeChatButton.setVisibility(View.VISIBLE);
            safeChatButton.setOnClickListener(ChatActivity.this);
            findViewById(R.id.agree_safe_chat).setOnClickListener(this);
            findViewById(R.id.refuse_safe_chat).setOnClickListener(this);
            findViewById(R.id.cancel_safe_chat).setOnClickListener(this);

            ((TextView) findViewById(R.id.safe_chat_msg))
                    .setText(getString(R.string.invite_safe_chat));
            EventBus.getInstance().subscribe(
                    EventType.ISSUE_RECEIVE_AGREE_REPLY, issueListener);
            EventBus.getInstance().subscribe(
                    EventType.ISSUE_RECEIVE_REJECT_REPLY, issueListener);
            hideOptionPanelDelayed();
            showSafeChatHintIfNeeded();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (safeChatRequested) {
            getService().cancelSafeChatRequest(jid);
        }
        if (!skipCleanup) {
            EventBus.getInstance().unsubscribe(issueListener);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // Read receipts are checked only once scrolling settles, not on every frame.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && chatAdapter != null) {
            markVisibleMessagesRead();
        }
    }

    @Override
    protected void pauseChat() {
        // Hands the friend chat store the value 0 when the chat pauses.
        ChatData.getFriendInstance().saveCurrentMessages(0);
    }

    @Override
    protected int getUnreadStartIndex() {
        // The friend chat store's unread count for this jid is used as the start index.
        return ChatData.getFriendInstance().getUnreadCount(jid);
    }

    @Override
    protected int getUnreadEndIndex() {
        // The end index is the number of messages currently held by the friend chat store.
        return ChatData.getFriendInstance().getCurrentMessages().size();
    }

    @Override
    protected int getHeaderItemCount() {
        // The header item count is the store's loaded offset.
        return ChatData.getFriendInstance().getLoadedOffset();
    }

    @Override
    protected int getPreviousPosition() {
        // Loads more messages from the store and returns the position it reports.
        return ChatData.getFriendInstance().loadMoreMessages();
    }

    protected void showSafeChatHintIfNeeded() {
        // An invite received earlier and still stored in SafeChatRegistry is shown straight away,
        // with the request button disabled.
        if (SafeChatRegistry.hasSession(jid)) {
            findViewById(R.id.notify_safe_chat).setVisibility(View.VISIBLE);
            safeChatButton.setEnabled(false);
        }
    }

    protected void hideOptionPanelDelayed() {
        // After 500 ms, shows the safe-chat hint popup only if the persisted guide flag is unset,
        // then sets it so later chats skip it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!GuideAttribute.loadHomeGuideShown()) {
                    showSafeChatHint();
                    GuideAttribute.saveHomeGuideShown(true);
                }
            }
        }, 500);
    }

    // Sends a typing notice at most once every 3 seconds.
    @Override
    public void onInputNotEmpty() {
        // Keystrokes at 0 s, 1 s and 3.5 s after a fresh start send notices at 0 s and 3.5 s; the
        // 1 s one is within 3000 ms of the last and is dropped.
        long now = System.currentTimeMillis();
        if ((now - lastRefreshTime) > 3000) {
            lastRefreshTime = now;
            getService().sendNotice(jid, new Type630Message());
        }
    }

    /**
     * Accepting a received invite clears it from the registry, restores the button, notifies the
     * service and opens SafeChatActivity.
     */
    protected void agreeSafeChat() {
        SafeChatRegistry.removeSession(jid);
        findViewById(R.id.notify_safe_chat).setVisibility(View.GONE);
        safeChatButton.setEnabled(true);
        getService().agreeSafeChat(jid);
        startActivity(new Intent(ChatActivity.this, SafeChatActivity.class).putExtra(EXTRA_DATA_KEY, jid).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    protected void scheduleReadReceipt() {
        // Defers the read check by 500 ms on mainHandler, so it uses the list positions at that
        // moment rather than at the call.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                markVisibleMessagesRead();
            }
        }, 500);
    }

    // Sends a read receipt for the newest visible incoming message not yet marked as read.
    protected void markVisibleMessagesRead() {
        // No list or adapter data yet means nothing to mark.
        if (listView == null) {
            return;
        }
        // Converts the last visible list position to an adapter index by removing header rows.
        int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        if (last < 0) {
            return;
        }
        List<ChatMessage> messages = chatAdapter.getMessages();
        if (messages == null) {
            return;
        }
        // Clamps to the data size: last visible position 12 with 1 header gives 11, and with 8
        // messages that becomes 7.
        last = Math.min(last, messages.size() - 1);
        // Walks back to the newest message with direction 0 and stops there, so at most one
        // receipt is sent per call.
        for (int i = last; i >= 0; --i) {
            ChatMessage message = messages.get(i);
            if (message.getDirection() == 0) {
                // A receipt goes out only when this index is past the stored read index, so
                // scrolling back over read messages sends nothing again.
                if (i > ChatData.getFriendInstance().getReadIndex()) {
                    ChatData.getFriendInstance().markReadIndex(i);
                    getService().sendNotice(jid, new Type610Message(message.getPacketId()));
                }
                break;
            }
        }
    }
}

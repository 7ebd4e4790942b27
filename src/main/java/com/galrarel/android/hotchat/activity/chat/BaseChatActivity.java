/*
 * Shared base for chat screens: it wires the message list, the compose bar and the proximity
 * sensor, and leaves storage, sending and history loading to subclasses through abstract hooks.
 * onCreate reads the jid and the target position, builds the list with a small footer and attaches
 * listeners. onResume loads the background image and runs loadHistory on a worker thread. Then, on
 * the UI thread, initAfterLoad selects the target row, works out the unread badge and subscribes
 * to EventBus. Text, share intents, picker results and resends become typed messages passed to
 * onSendAudio(BaseMessage), whose SaveResult decides whether a send_fail toast appears. onPause
 * undoes the resume work and saves or clears the draft for the jid.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.BaseChatAdapter;
import com.galrarel.android.hotchat.helper.MainGuard;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.activity.SelectedLocationActivity;
import com.galrarel.android.hotchat.activity.home_page.StoreActivity;
import com.galrarel.android.hotchat.core.cache2.ChatBackgroundStore;
import com.galrarel.android.hotchat.core.cache2.CloseItemStore;
import com.galrarel.android.hotchat.core.cache2.SettingAttribute;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.cache3.AudioRecorder;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.message.typed.Type104Message;
import com.galrarel.android.hotchat.core.message.typed.Type105Message;
import com.galrarel.android.hotchat.core.message.typed.Type106Message;
import com.galrarel.android.hotchat.core.message.typed.Type108Message;
import com.galrarel.android.hotchat.core.xmpp.CodeListener;
import com.galrarel.android.hotchat.core.xmpp.SaveResult;
import com.galrarel.android.hotchat.core.network.transfer.TransferListener;
import com.galrarel.android.hotchat.core.network.transfer.UploadManager;
import com.galrarel.android.hotchat.lib.album.Photo;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.server.ChatDraftStore;
import com.galrarel.android.hotchat.server.sync.ConversationListener;
import com.galrarel.android.hotchat.ui.AudioRecorderView;
import com.galrarel.android.hotchat.ui.chat_items.BaseChatItemView;
import com.galrarel.android.hotchat.ui.send_message_layout.SendMessageLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is handed to the list, adapter, compose layout, EventBus, upload callbacks
 * and sensor manager, so all of them call back into this one object. onCreate dereferences
 * chatAdapter right after initContentView, so a subclass must have assigned it by then.
 */
public abstract class BaseChatActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,
        AbsListView.OnScrollListener, Observer, TransferListener, ConversationListener,
        AudioRecorderView.SendAudioListener, BaseChatItemView.RefreshListener,
        BaseChatItemView.ResendListener, SendMessageLayout.OptionPanelListener,
        SendMessageLayout.LocalImageListener {

    /**
     * Used to post list selections as a later message on its looper. It is never assigned in this
     * class, so a subclass must set it before initAfterLoad or onOptionPanelOpen runs.
     */
    protected Handler mainHandler;
    /**
     * Last value reported by onScroll. onScrollStateChanged reads it to tell whether any row is on
     * screen before it pages in history.
     */
    protected int visibleItemCount;
    /**
     * Time of the last history-page selection in onScrollStateChanged. No new page is requested
     * within 1000 ms of it, which stops one settled scroll from firing repeated loads.
     */
    protected long lastSelectTime;
    protected ListView listView;
    protected BaseChatAdapter chatAdapter;
    protected SendMessageLayout sendMessageLayout;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Set from getUnreadStartIndex in initAfterLoad and shown as the count in the badge text.
     */
    private int newMessageCount;
    /**
     * Equals getUnreadEndIndex() minus newMessageCount. For example, end 50 and count 8 give row
     * 42, the row the badge scrolls to and the row whose visibility hides it again.
     */
    private int newMessageIndex;
    private TextView unreadCountView;
    /**
     * Raised by initAfterLoad when the unread row index is valid. The next onScroll with visible
     * rows consumes it, so the badge decision is made at most once per load.
     */
    private boolean showNewMessageHint;
    /**
     * Time the post-load selection ran. onOptionPanelOpen skips its jump to the last row for 1000
     * ms after this, so a restored target position is not overridden at once.
     */
    private long lastScrollTime;
    protected int firstVisibleItem;
    /**
     * Conversation key from the "jid" extra. It is used for clearing unread counts, drafts and the
     * background lookup, and for matching revocation events.
     */
    protected String jid;
    private AudioManager audioManager;
    // -1 scrolls to the last item, -2 means no pending selection
    private int targetPosition = -2;
    /**
     * True from the end of initAfterLoad until onPause.
     */
    protected boolean chatVisible;
    /**
     * When true, onResume stops right after marking the chat resumed, and onDestroy skips all
     * teardown. Nothing in this class sets it.
     */
    protected boolean skipCleanup;
    /**
     * Read by the history-load callback: if the activity paused before loading finished,
     * initAfterLoad is not run for that load.
     */
    private boolean chatResumed;

    /**
     * Blank input after trimming only shows a toast. The connection is checked before network
     * availability, each with its own message. The box is cleared for any result other than FAIL,
     * so every other SaveResult counts as sent here.
     */
    protected void sendTextMessage() {
        String text = ((EditText) findViewById(R.id.input_box)).getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(R.string.disable_empty_message);
        } else {
            if (!isConnected()) {
                ToastUtils.showToast(R.string.connect_server_failed);
                return;
            }
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtils.showToast(R.string.check_network);
                return;
            }
            Type101Message chatContentMessage = new Type101Message(text);

            SaveResult saveResult = onSendAudio(chatContentMessage);
            if (saveResult != SaveResult.FAIL) {
                ((EditText) findViewById(R.id.input_box)).setText(null);
            } else {
                // The failure toast is suppressed when another toast appeared moments earlier, so
                // two messages do not stack.
                if (!ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
            }
        }
    }

    /**
     * Called when a touch on the list is released and on a refresh request. An open option panel
     * is switched back to keyboard mode and reset. Nothing happens when it is closed.
     */
    protected void hideOptionPanel() {
        if (sendMessageLayout.isPanelActive()) {
            sendMessageLayout.showKeyboardAndReset();
        }
    }

    /**
     * Hook that the text, share, card and resend paths pass new messages to. Its SaveResult drives
     * their failure toasts. It is distinct from the overload further down that takes a recorded
     * audio file.
     */
    protected abstract SaveResult onSendAudio(BaseMessage message);

    /**
     * Used by resend for status 0 messages, so the stored packet id is reused instead of a new
     * message being created.
     */
    protected abstract SaveResult sendMessageToChat(BaseMessage message, String packetId);

    /**
     * Does nothing when the screen was opened without a jid. Otherwise the bound service drops
     * this conversation's unread count, which is why it runs from onServiceBound, once
     * getService() is usable.
     */
    protected void clearUnread() {
        if (jid == null) {
            return;
        }
        getService().clearUnread(jid);
    }

    /**
     * Runs on a worker thread from onResume with targetPosition. It may report a code above 1000
     * to have a loading dialog shown. initAfterLoad is scheduled as soon as it returns, so the
     * load must be complete by then.
     */
    protected abstract void loadHistory(int index, CodeListener listener);

    /**
     * Builds one typed message from the "type" extra, 1 to 6; any other value, including the
     * default 0, sends nothing. Extras travel under generic keys. For type 2, "width" and "height"
     * carry latitude and longitude, and "duration" and "size" carry the picture and share paths.
     * Each case shows send_fail only on FAIL.
     */
    protected void handleShareIntent(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        switch (type) {
            case 1:
                String resentContent = intent.getStringExtra("data1");
                Type101Message textMessage = new Type101Message(resentContent);
                SaveResult saveResult2 = onSendAudio(textMessage);
                if ((saveResult2 == SaveResult.FAIL) && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
                break;
            case 2:
                String name = intent.getStringExtra("data1");
                String address = intent.getStringExtra("data2");
                String latitude = intent.getStringExtra("width");
                String longitude = intent.getStringExtra("height");
                String picPath = intent.getStringExtra("duration");
                String sharePath = intent.getStringExtra("size");
                Type104Message locationMessage = new Type104Message(address, picPath, sharePath, name, latitude, longitude);
                SaveResult saveResult3 = onSendAudio(locationMessage);
                if ((saveResult3 == SaveResult.FAIL) && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
                break;
            case 3:
                String fileid = intent.getStringExtra("data1");
                String filename = intent.getStringExtra("duration");
                Type103Message collectMessage = new Type103Message(fileid, filename);
                SaveResult saveResult4 = onSendAudio(collectMessage);
                if ((saveResult4 == SaveResult.FAIL) && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
                break;
            case 4:
                String photo = intent.getStringExtra("data1");
                String orign = intent.getStringExtra("width");
                String thumb = intent.getStringExtra("height");
                // The single "data1" value is passed as both of the first two image fields.
                Type102Message imageMessage = new Type102Message(photo, photo, orign, thumb);
                SaveResult saveResult5 = onSendAudio(imageMessage);
                if ((saveResult5 == SaveResult.FAIL) && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
                break;
            case 5:
                String imgurl = intent.getStringExtra("picUrl");
                String title = intent.getStringExtra("title");
                // Missing type 5 extras fall back to defaults: an empty blog id and link, site id
                // "000" and news type "1". picUrl and title are passed on even when null.
                String blogId = intent.getStringExtra("blogid") == null ? "" : intent.getStringExtra("blogid");
                String siteId = intent.getStringExtra("siteid") == null ? "000" : intent.getStringExtra("siteid");
                String picnewstype = intent.getStringExtra("picnewstype") == null ? "1" : intent.getStringExtra("picnewstype");
                String url = intent.getStringExtra("linkUrl") == null ? "" : intent.getStringExtra("linkUrl");
                Type108Message activeMessage = new Type108Message(imgurl, title, url, blogId, picnewstype, siteId);
                SaveResult type108SaveResult = onSendAudio(activeMessage);
                if ((type108SaveResult == SaveResult.FAIL) && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
                break;
            case 6:
                String sharePic = intent.getStringExtra("data1");
                String shareTitle = intent.getStringExtra("data2");
                String shareName = intent.getStringExtra("data3");
                String shareCode = intent.getStringExtra("data4");
                Type106Message shareMessage = new Type106Message(sharePic, shareTitle, shareName, shareCode);
                SaveResult saveResult6 = onSendAudio(shareMessage);
                if ((saveResult6 == SaveResult.FAIL) && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
                break;
        }
    }

    /**
     * Handles the EventBus events subscribed in initAfterLoad. Picker events start activities
     * whose request codes (1 card, 2 location, 3 collect, 4 photos) pick the branch in
     * onActivityResult. A font change redraws the list. A revocation redraws only when the event
     * payload's string form equals this jid.
     */
    @Override
    public void onEvent(EventType eventType, Object message) {
        switch (eventType) {
            case ISSUE_SEND_VIDEO:
                captureVideo();
                break;
            case ISSUE_CAPTURE_PIC:
                capturePicture();
                break;
            case ISSUE_PICK_PIC:
                Intent intent3 = new Intent(this, ChatLocalPhotoActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent3, 4);
                break;
            case ISSUE_SEND_COLLECT:
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra("select_collect", true);
                intent.putExtra("ayaNumber", "1");
                startActivityForResult(intent, 3);
                break;
            case ISSUE_SEND_BUSINESS_CARD:
                Intent intent2 = new Intent(this, SelectedFriendActivity.class);
                this.startActivityForResult(intent2, 1);
                break;
            case ISSUE_SEND_LOCATION:
                Intent intent4 = new Intent(this, SelectedLocationActivity.class);
                this.startActivityForResult(intent4, 2);
                break;
            case ISSUE_AUDIO_RECORD:
                chatAdapter.resumePlayback();
                break;
            case ISSUE_CHAT_FONT:
                chatAdapter.notifyDataSetChanged();
                break;
            case ISSUE_REVOCATION_MSG_SUCCESS_NOTIFY:
                if (TextUtils.equals(jid, message.toString())) {
                    chatAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onSendAudio(AudioRecorder.AudioFile audioFile) {
        if (null == audioFile) {
            ToastUtils.showToast(R.string.record_fail);
        } else {
            handleTextResult(audioFile.getPath(), audioFile.getDuration() + "");
        }
        sendMessageLayout.setAudioRecordingState(false);
    }

    /**
     * Called only for messages in status 4, and only after UploadManager reports that no upload
     * for the message is running.
     */
    protected abstract void sendStoredMessage(ChatMessage unsentMessage);

    @Override
    public void onResendRequest(ChatMessage chatMessage, boolean remove) {
        if (remove) {
            if (chatMessage.getStatus() != 4) {
                SaveResult saveResult = onSendAudio(chatMessage.getMessage());
                if (saveResult != SaveResult.OK) {
                    if (!ToastUtils.wasToastRecentlyShown()) {
                        ToastUtils.showToast(R.string.send_fail);
                    }
                }
            }
        } else {
            if (chatMessage.getStatus() == 0) {
                SaveResult saveResult = sendMessageToChat(chatMessage.getMessage(), chatMessage.getPacketId());
                if (saveResult != SaveResult.OK) {
                    if (!ToastUtils.wasToastRecentlyShown()) {
                        ToastUtils.showToast(R.string.send_fail);
                    }
                }
            } else if (chatMessage.getStatus() == 4) {
                if (!UploadManager.getInstance().isUploading(chatMessage.getMessage())) {
                    sendStoredMessage(chatMessage);
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onUploadStarted(BaseMessage message, String url, String group, String messageId) {
        if (isConnected()) {
            if (url != null) {
                sendToJid(url, message, messageId);
            } else if (group != null) {
                getService().sendToRoom(group, message, messageId);
            }
        } else {
            ToastUtils.showToast(R.string.not_connect_server);
        }
    }

    protected void sendToJid(String url, BaseMessage message, String messageId) {
        getService().sendToJid(url, message, messageId);
    }

    /**
     * Receives the recorded audio file's path and its duration as a decimal string from
     * onSendAudio(AudioFile).
     */
    protected abstract void handleTextResult(String path, String duration);

    @Override
    protected void onVideoCaptured(String videoPath, String thumbnail, int width, int height, int duration, int size) {
        super.onVideoCaptured(videoPath, thumbnail, width, height, duration, size);
        sendVideoMessage(videoPath, thumbnail, width, height, duration + "", size + "");
    }

    protected abstract void sendVideoMessage(String videoPath, String thumbnail, int width, int height, String duration, String size);

    protected abstract void sendLocationMessage(String address, String latitude, String longitude, String picPath);

    /**
     * A false result aborts setup: onCreate then leaves the views unbuilt, and onResume skips the
     * sensor, background and history. first is true only for the call from onCreate.
     */
    protected abstract boolean initChatState(boolean first);

    @Override
    public void onUploadCompleted(BaseMessage message, String url, String group, String messageId) {
        // Same routing as onUploadStarted: the url path is tried before the group path, and
        // nothing is sent while disconnected.
        if (isConnected()) {
            if (url != null) {
                sendToGroup(url, message, messageId);
            } else if (group != null) {
                getService().sendToRoomFailure(group, message, messageId);
            }
        } else {
            ToastUtils.showToast(R.string.not_connect_server);
        }
    }

    protected void sendToGroup(String url, BaseMessage message, String messageId) {
        getService().sendToGroup(url, message, messageId);
    }

    @Override
    public void onUploaded(String url) {
    }

    @Override
    protected int getTitleViewId() {
        return R.id.chat_title;
    }

    /**
     * Runs the same connection check and then the network check as sendTextMessage, each with its
     * own toast, before passing the local path to sendPhotoPath.
     */
    @Override
    public void onImageSelected(String path) {
        if (!isConnected()) {
            ToastUtils.showToast(R.string.connect_server_failed);
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.check_network);
            return;
        }
        sendPhotoPath(path);
    }

    protected abstract void sendPhotoPath(String path);

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        clearUnread();
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
        List<ChatMessage> messages = chatAdapter.getMessages();
        if (messages != null) {
            List<ChatMessage> unsentMessages = new ArrayList<>();
            for (ChatMessage message : messages) {
                if (message.getStatus() == 4) {
                    if (!UploadManager.getInstance().isUploading(message.getMessage())) {
                        unsentMessages.add(message);
                    }
                }
            }
            if (unsentMessages.size() > 0) {
                for (ChatMessage unsentMessage : unsentMessages) {
                    sendStoredMessage(unsentMessage);
                }
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        hideOptionPanel();
    }

    @Override
    public void onOptionPanelOpen() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastScrollTime > 1000) {
                    listView.setSelection(chatAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Runs on the UI thread after history loads. The posted task turns a non-negative
     * targetPosition into a row by subtracting header items, clamped at 0: target 5 with 2 headers
     * selects row 3, and target 1 with 2 headers selects row 0. A value of -1 jumps to the last
     * row. The target is then reset to -2 so a later load does not apply it again.
     */
    protected void initAfterLoad() {
        chatAdapter.refreshVisibleItems();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (targetPosition >= 0) {
                    int position = targetPosition - getHeaderItemCount();
                    listView.setSelection(position < 0 ? 0 : position);
                } else if (targetPosition == -1) {
                    listView.setSelection(chatAdapter.getCount() - 1);
                }
                targetPosition = -2;
                lastScrollTime = System.currentTimeMillis();
            }
        });
        // The unread hint is worked out only while the badge is hidden. A zero count or a negative
        // row index leaves the hint off.
        if (unreadCountView.getVisibility() != View.VISIBLE) {
            newMessageCount = getUnreadStartIndex();
            if (newMessageCount > 0) {
                newMessageIndex = getUnreadEndIndex() - newMessageCount;
                if (newMessageIndex >= 0) {
                    showNewMessageHint = true;
                }
            }
        }
        // All of these subscriptions are dropped together by unsubscribe in onPause, so they are
        // renewed on every completed resume load.
        EventBus.getInstance().subscribe(EventType.ISSUE_CAPTURE_PIC, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_PICK_PIC, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_SEND_VIDEO, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_SEND_LOCATION, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_SEND_BUSINESS_CARD, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_SEND_COLLECT, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_CHAT_FONT, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_AUDIO_RECORD, this);
        EventBus.getInstance().subscribe(EventType.ISSUE_REVOCATION_MSG_SUCCESS_NOTIFY, this);
        chatAdapter.startPlayback();
        chatVisible = true;
    }

    protected abstract void initContentView();

    protected abstract View getBackgroundView();

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String photo = data.getStringExtra("photo");
                    String name = data.getStringExtra("nick");
                    // This local shadows the jid field: it holds the picked friend's id from the
                    // "hotchat" extra, not this conversation's id.
                    String jid = data.getStringExtra("hotchat");
                    String sex = data.getStringExtra("sex");
                    Type105Message chatTypeCard = new Type105Message(photo, name, jid, sex);
                    SaveResult saveResult = onSendAudio(chatTypeCard);
                    if (saveResult == SaveResult.FAIL) {
                        if (!ToastUtils.wasToastRecentlyShown()) {
                            ToastUtils.showToast(R.string.send_fail);
                        }
                    }
                    break;
                case 2:
                    String address = data.getStringExtra("address");
                    String latitude = data.getStringExtra("latitude");
                    String longitude = data.getStringExtra("longitude");
                    String picPath = data.getStringExtra("pic_path");
                    sendLocationMessage(address, latitude, longitude, picPath);
                    break;
                case 3:
                    handleShareIntent(data);
                    break;
                case 4:
                    List<Photo> photos = (List<Photo>) data.getSerializableExtra("send_photo_list");
                    for (Photo photo2 : photos) {
                        sendPhotoPath(photo2.getPath());
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (sendMessageLayout.isPanelActive()) {
            sendMessageLayout.handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send_txt:
                sendTextMessage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jid = getIntent().getStringExtra("jid");
        boolean success = initChatState(true);
        if (!success) {
            return;
        }
        targetPosition = getIntent().getIntExtra("position", -1);
        initContentView();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.chat_set).setOnClickListener(this);
        findViewById(R.id.send_txt).setOnClickListener(this);
        chatAdapter.setRequestCloseListener(this);
        chatAdapter.setResendListener(this);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnScrollListener(this);
        // In normal transcript mode the list follows new rows only when the last row is already
        // visible, so scrolling back through history is not interrupted.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // An empty footer 10 dp tall pads the space under the last message.
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(10f)));
        listView.addFooterView(footerView);
        listView.setAdapter(chatAdapter);
        // Returning false leaves scrolling and item clicks to the list; a released touch only
        // closes the option panel.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideOptionPanel();
                }
                return false;
            }
        });

        sendMessageLayout = (SendMessageLayout) findViewById(R.id.send_message_layout);
        sendMessageLayout.setOnOpenOptionPanelListener(this);
        sendMessageLayout.setOnSendAudioRequestListener(this);
        sendMessageLayout.setOnSendLocalImageListener(this);
        sendMessageLayout.setObserverGroup(eventCallback);

        unreadCountView = ((TextView) findViewById(R.id.unread_count_view));
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // A saved draft for this jid is restored with the cursor at its end. onPause writes or
        // removes the draft.
        if (ChatDraftStore.hasDraft(jid)) {
            EditText inputBox = (EditText) findViewById(R.id.input_box);
            inputBox.setText(ChatDraftStore.getDraft(jid));
            ViewSizeUtils.moveCursorToEnd(inputBox);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (skipCleanup) {
            return;
        }
        if (sendMessageLayout.isPanelActive()) {
            sendMessageLayout.showKeyboardAndReset();
        }
        sendMessageLayout.releaseAudioRecorder();
        chatAdapter.stopPlayback();
        MainGuard.ensureMainActivity(this);
        audioManager = null;
        sensorManager = null;
        proximitySensor = null;
        ((ViewGroup) findViewById(R.id.chat_layout)).removeView(sendMessageLayout);
        unreadCountView = null;
        listView = null;
        chatAdapter = null;
        sendMessageLayout = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        targetPosition = intent.getIntExtra("position", -1);
        listView.setAdapter(chatAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first so a history load still running will not call initAfterLoad after this
        // pause.
        chatResumed = false;
        pauseChat();
        EventBus.getInstance().unsubscribe(this);
        sendMessageLayout.setAudioRecordingState(true);
        chatAdapter.pausePlayback();
        sensorManager.unregisterListener(this, proximitySensor);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        chatVisible = false;
        // Trimmed non-empty input is saved as this jid's draft; empty input removes any older
        // draft.
        String message = ((EditText) findViewById(R.id.input_box)).getText().toString().trim();
        if (!StringUtils.isEmpty(message)) {
            ChatDraftStore.saveDraft(jid, message);
        } else {
            ChatDraftStore.removeDraft(jid);
        }
    }

    protected abstract void pauseChat();

    @Override
    protected void onResume() {
        super.onResume();
        chatResumed = true;
        if (skipCleanup) {
            return;
        }
        boolean success = initChatState(false);
        if (!success) {
            return;
        }
        sensorManager.registerListener(BaseChatActivity.this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        // A background stored for this jid wins, otherwise the value from SettingAttribute is
        // used. The image is requested at half the screen size plus one pixel in each direction,
        // so a 1080 by 1920 screen gives 541 by 961.
        String bgUrl = ChatBackgroundStore.contains(jid) ? ChatBackgroundStore.get(jid) : SettingAttribute.loadLanguageCode();
        ImageLoader.showImage3(getBackgroundView(), bgUrl, ScreenUtils.getScreenWidth() / 2 + 1, ScreenUtils.getScreenHeight() / 2 + 1, R.drawable.transparent, false);

        // History loads off the UI thread. The loader's code callback is routed through
        // runOnUiThread before touching the dialog. The dialog is dismissed once loading returns,
        // whether or not it was ever shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadHistory(targetPosition, new CodeListener() {
                    @Override
                    public void onCode(int code) {
                        if (code > 1000) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showProgressDialogRes(BaseChatActivity.this, R.string.loading_data, true, false);
                                }
                            });
                        }
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.dismissProgressDialog();
                        if (!chatResumed || chatAdapter == null) {
                            return;
                        }
                        initAfterLoad();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        if (visibleItemCount > 0) {
            if (showNewMessageHint) {
                showNewMessageHint = false;
                if (firstVisibleItem > 0 && newMessageIndex < firstVisibleItem) {
                    unreadCountView.setText(getString(R.string.new_msg, newMessageCount));
                    unreadCountView.setVisibility(View.VISIBLE);
                    unreadCountView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The captured view is the list that reported this scroll.
                            view.smoothScrollToPosition(newMessageIndex);
                        }
                    });
                }
            } else {
                if (unreadCountView.getVisibility() == View.VISIBLE) {
                    if (firstVisibleItem <= newMessageIndex) {
                        unreadCountView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    protected abstract int getUnreadStartIndex();

    protected abstract int getUnreadEndIndex();

    protected abstract int getHeaderItemCount();

    protected abstract int getPreviousPosition();

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        long now = System.currentTimeMillis();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if ((firstVisibleItem == 0) && (visibleItemCount > 0) && (getHeaderItemCount() > 0)
                    && ((now - lastSelectTime) > 1000)) {
                if (absListView.getChildAt(0).getTop() >= 0) {
                    int index = getPreviousPosition();
                    chatAdapter.refreshVisibleItems();
                    absListView.setSelection(index);
                    lastSelectTime = now;
                }
            }
        }
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float distance = sensorEvent.values[0];
        // Route audio to the earpiece while something is near the proximity sensor
        if (!CloseItemStore.contains("auto_switch_listen_audio_model")) {
            if (distance >= proximitySensor.getMaximumRange()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }
}

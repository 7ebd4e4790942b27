/*
 * Drives the chat-room screen on top of BaseChatActivity. It looks up the room in MessageCache,
 * builds the title and member count, and sends every outgoing message or upload to the room by its
 * jid, through the bound service or UploadManager. Once the service is bound, it loads stored room
 * messages in the background, syncs the room unless it was just created, and sends any content
 * handed over in Intent extras. Typing '@' or tapping the title opens ChooseReplyActivity under
 * request code 1004, and onActivityResult turns the picked nicks into '@nick ' mentions at the
 * cursor. Room deletion, member changes and message status callbacks refresh or close the screen.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.ChooseReplyActivity;
import com.galrarel.android.hotchat.adapter.ChatAdapter;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.xmpp.CodeListener;
import com.galrarel.android.hotchat.core.xmpp.GroupListener;
import com.galrarel.android.hotchat.core.xmpp.SaveResult;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.message.typed.Type104Message;
import com.galrarel.android.hotchat.core.message.typed.Type105Message;
import com.galrarel.android.hotchat.core.message.typed.Type106Message;
import com.galrarel.android.hotchat.core.message.typed.Type108Message;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomInfo;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.core.network.transfer.UploadManager;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.DebugUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.server.sync.MessageCallback;
import com.galrarel.android.hotchat.ui.chat_items.BaseChatItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室 界面
 */
public class MultiChatActivity extends BaseChatActivity implements GroupListener, MessageCallback, BaseChatItemView.HeadPortraitLongClickListener {
    private String roomName;//群主的缩略jid

    private RoomInfo roomInfo;
    /**
     * Text of the input box after the previous change. onTextChanged compares against it so that
     * only a real one-character insertion of '@' opens the member picker.
     */
    private String lastInputText;
    /**
     * True when the Intent carries is_create=true; onServiceBound then skips syncRoom for this
     * room.
     */
    private boolean isCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set, like isCreate, before super.onCreate so both are already assigned while the base
        // class sets itself up.
        super.eventCallback = ObserverScope.createChatRoomScope();
        isCreate = getIntent().getBooleanExtra("is_create", false);
        super.onCreate(savedInstanceState);
        // roomInfo is assigned only in initChatState. When the room lookup failed, that method
        // already called finish(), so the rest of the setup is skipped.
        if (roomInfo == null) {
            return;
        }
        roomName = roomInfo.getShortAdminJid();
        mainHandler = new Handler();
        findViewById(R.id.room_title).setOnClickListener(this);
        ((ChatAdapter) chatAdapter).setHeadPortraitLongClickListener(this);
        //聊天室不显示密聊图标
        findViewById(R.id.safe_chat).setVisibility(View.GONE);
        EditText inputBox = (EditText) findViewById(R.id.input_box);
        // Seeded with the initial text so the first change is compared against what was already
        // there.
        lastInputText = inputBox.getText().toString();
        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int position, int i1, int count) {
                // Opens the picker only when exactly one character was inserted at position, that
                // character is '@', and the text differs from the last seen value. Example: typing
                // '@' after 'hi' gives position 2, count 1, and substring(2,3) = '@'. Pasting 'a@'
                // has count 2 and does not open it.
                if (!StringUtils.isEqual(charSequence.toString(), lastInputText) && count == 1
                        && "@".equals(charSequence.toString().substring(position, position + 1))
                        ) {
                    Intent intent = new Intent(MultiChatActivity.this, ChooseReplyActivity.class);
                    intent.putExtra("room_jid", jid);
                    startActivityForResult(intent, 1004);//choosereply
                }
                // Updated on every change, including the setText in onActivityResult, so the next
                // comparison starts from the current text.
                lastInputText = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1004:
                if (resultCode == RESULT_OK) {
                    // Each picked nick becomes '@' + nick + ' '. An empty list builds nothing to
                    // insert.
                    ArrayList<String> list = data.getStringArrayListExtra("selected_result");//choosereply
                    StringBuilder sb = new StringBuilder();
                    for (String nick : list) {
                        sb.append("@").append(nick).append(" ");
                    }
                    EditText inputBox = (EditText) findViewById(R.id.input_box);
                    // getSelectionStart can be -1 when there is no cursor, so the value is clamped
                    // into 0..length before the text is sliced.
                    int currentPosition = inputBox.getSelectionStart();
                    if (currentPosition < 0) {
                        currentPosition = 0;
                    }
                    String inputContent = inputBox.getText().toString();
                    int length = inputContent.length();
                    if (currentPosition > length) {
                        currentPosition = length;
                    }
                    // If the character just before the cursor is '@' (the one that opened the
                    // picker), it is dropped so the built mentions replace it. Example: text 'hi
                    // @' with cursor 4 and picks Ann and Bo gives prefix 'hi ' and the result 'hi
                    // @Ann @Bo '.
                    String prefix = currentPosition > 0 ? ('@' == inputContent.charAt(currentPosition - 1) ? inputContent.substring(0, currentPosition - 1) : inputContent.substring(0, currentPosition)) : "";
                    // Text after the cursor is kept. The cursor is then moved to the end of the
                    // whole text, not to just after the mentions.
                    inputBox.setText(prefix + sb.toString() + inputContent.substring(currentPosition, inputContent.length()));
                    ViewSizeUtils.moveCursorToEnd(inputBox);
                }
                break;
        }
    }

    @Override
    protected void pauseChat() {
        MessageCache.getInstance().cacheCurrentMessages(0);
    }


    @Override
    protected View getBackgroundView() {
        return findViewById(R.id.set_group_chat_frame);
    }


    @Override
    protected void initContentView() {
        setContentView(R.layout.activiy_chat_room);
        // The adapter is bound to this room's jid. onCreate later casts chatAdapter back to
        // ChatAdapter to attach the head-portrait long-click listener.
        chatAdapter = new ChatAdapter(this, jid);
    }

    /**
     * Both unread bounds come from MessageCache: the start is the room's unread count, and the end
     * is the size of the currently loaded message list.
     */
    @Override
    protected int getUnreadStartIndex() {
        return MessageCache.getInstance().getUnreadCount(jid);
    }

    @Override
    protected int getUnreadEndIndex() {
        return MessageCache.getInstance().getCurrentMessages().size();
    }

    /**
     * The header count and the position to keep after paging are both delegated to MessageCache,
     * as its current offset and the return of loadMore.
     */
    @Override
    protected int getHeaderItemCount() {
        return MessageCache.getInstance().getCurrentOffset();
    }

    @Override
    protected int getPreviousPosition() {
        return MessageCache.getInstance().loadMore();
    }


    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // Stored room messages are read off the UI thread in an AsyncTask. The sync and intent
        // sending below do not wait for it.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                getService().loadRoomMessages(jid);
                return null;
            }
        }.execute();
        // A room opened right after its creation (is_create) is not synced.
        if (!isCreate) {
            getService().syncRoom(jid, null, true);
        }
        // Also called from initAfterLoad. Whichever call finds the service connected and the chat
        // visible sends the content, and the extras it then clears keep the other call from
        // sending it again.
        sendIntentMessage();
    }

    @Override
    protected void initAfterLoad() {
        super.initAfterLoad();
        // Title, event subscriptions and intent sending run only when a room was found.
        if (roomInfo != null) {
            refreshRoomTitle();
            EventBus.getInstance().subscribe(EventType.ISSUE_DEL_ROOM_SUCCESS, this);
            EventBus.getInstance().subscribe(EventType.ISSUE_ROOM_USER_CHANGED, this);
            sendIntentMessage();
        }

    }


    /**
     * 处理聊天室删除和成员变更事件
     *
     * @param type 事件类型
     * @param data 聊天室的jid
     */
    @Override
    public void onEvent(EventType type, Object data) {
        super.onEvent(type, data);
        switch (type) {
            case ISSUE_ROOM_USER_CHANGED:
                // A null payload is treated as a change for every room, so the list is redrawn.
                if (data == null || TextUtils.equals(jid, data.toString())) {
                    chatAdapter.notifyDataSetChanged();
                }
                break;
            case ISSUE_DEL_ROOM_SUCCESS:
                final String delJid = data.toString();
                // Only the deletion of this room closes the screen, after a toast.
                if (TextUtils.equals(delJid, jid)) {
                    ToastUtils.showToast(R.string.delete_room_note);
                    finish();
                }
                break;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    private void refreshRoomTitle() {
        // Reads the room again from MessageCache instead of using the roomInfo field.
        RoomInfo roomInfo = MessageCache.getInstance().getConversation(jid);
        if (roomInfo == null) {
            return;
        }
        String title = roomInfo.getNick();
        // With no room nick, the member names that MessageCache joins for the room are used.
        if (TextUtils.isEmpty(title)) {
            title = MessageCache.getInstance().getMemberNames(jid);
        }
        // Titles longer than 7 characters are cut to 7 plus '...'; 'Weekend hikers' (14
        // characters) shows as 'Weekend...'.
        title = title.length() > 7 ? title.substring(0, 7) + "..." : title;
        ((TextView) findViewById(R.id.title)).setText(title);
        // The member count is formatted into the multi_chat_name string.
        int memberSize = MessageCache.getInstance().getMembers(jid).size();
        ((TextView) findViewById(R.id.total_number)).setText(LibApplication.getStringFormat(R.string.multi_chat_name, memberSize));
    }


    /**
     * Returns false and finishes when the room is not in MessageCache. The toast depends on
     * skipCleanup (get_room_info_fail when true, delete_room_note when false), and the flag is
     * stored on the activity before finish().
     */
    @Override
    protected boolean initChatState(boolean skipCleanup) {
        roomInfo = MessageCache.getInstance().getConversation(jid);
        if (roomInfo == null) {
            ToastUtils.showToast(skipCleanup ? R.string.get_room_info_fail : R.string.delete_room_note);
            this.skipCleanup = skipCleanup;
            finish();
            return false;
        }
        return true;
    }

    /**
     * Sends an already built message to the room through the service. sendIntentMessage routes
     * every forwarded message through this method.
     */
    @Override
    protected SaveResult onSendAudio(BaseMessage body) {
        return getService().sendRoomMessage(jid, body);
    }

    /**
     * Each upload helper below passes null, this room's jid and this activity to UploadManager, so
     * the room is the target.
     */
    @Override
    protected void sendVideoMessage(String compressed, String videoPath, int width, int height, String videoTime, String videoSize) {
        UploadManager.getInstance().uploadVideo(compressed, videoPath, width, height, "" + videoTime, "" + videoSize, null, jid, this);
    }

    /**
     * Hands the recorded audio file name and its time to UploadManager.uploadAudio for this room.
     */
    @Override
    protected void handleTextResult(String audioName, String time) {
        UploadManager.getInstance().uploadAudio(audioName, time, null, jid, this);
    }

    /**
     * Passes the given packetId through to the service together with the message.
     */
    @Override
    protected SaveResult sendMessageToChat(BaseMessage body, String packetId) {
        return getService().sendRoomMessage(jid, body, packetId);
    }


    @Override
    protected void sendStoredMessage(ChatMessage temp) {
        UploadManager.getInstance().uploadMessage(temp, null, jid, this);
    }

    /**
     * History pages come from MessageCache, which reports back through listener.
     */
    @Override
    protected void loadHistory(int pageIndex, CodeListener listener) {
        MessageCache.getInstance().loadMessages(jid, pageIndex, listener);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The title opens the same picker with request code 1004, so its result also goes
            // through the mention insertion in onActivityResult.
            case R.id.room_title:
                Intent intentInfo = new Intent(this, ChooseReplyActivity.class);
                intentInfo.putExtra("room_jid", jid);
                startActivityForResult(intentInfo, 1004);//choosereply
                break;
            case R.id.chat_set:
                Intent intent = new Intent(this, ChatRoomSettingActivity.class);
                intent.putExtra("jid", jid);
                // SINGLE_TOP reuses a settings activity already on top of the stack instead of
                // starting another.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(String roomJid) {
        // Only failures for this room matter. If MessageCache still has a member list, the title
        // is redrawn; otherwise the screen closes.
        if (roomJid != null && TextUtils.equals(roomJid, jid)) {
            if (MessageCache.getInstance().getMembers(roomJid) != null) {
                refreshRoomTitle();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void sendLocationMessage(String hasChina, String latitude, String longitude, String thumbPath) {
        UploadManager.getInstance().uploadAddress(hasChina, latitude, longitude, thumbPath, null, jid, this);
    }

    @Override
    protected void sendPhotoPath(String originPath) {
        UploadManager.getInstance().uploadPicture(originPath, null, jid, false, this);
    }


    @Override
    protected boolean shouldCutPhoto(Uri uri) {
        // A camera capture already has a file URI, so its path is used directly. A picked image is
        // resolved through DebugUtils.getFilePathFromUri.
        String path = capturePic ? uri.getPath() : DebugUtils.getFilePathFromUri(this, uri);
        UploadManager.getInstance().uploadPicture(path, null, jid, capturePic, this);
        // Returning false skips cropping, and the picture is uploaded as chosen.
        return false;
    }

    @Override
    public void onRoomMessageQueued(String conversationJid, int conversationType, String chatType, BaseMessage body, long sendTimeStamp, String packetId, int status) {
        // This and the other status callbacks below refresh visible items only while this activity
        // is the current one on ActivityStack. conversationJid is not compared, so events from any
        // room refresh it.
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            chatAdapter.refreshVisibleItems();
        }

    }


    @Override
    public void onRoomMessageSent(String conversationJid, int conversationType, String chatType, BaseMessage body, long sendTimeStamp, String packetId, int status) {
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            chatAdapter.refreshVisibleItems();
        }
    }

    @Override
    public void onRoomMessageReceived(String conversationJid, int conversationType, String chatType, BaseMessage body, long sendTimeStamp, String packetId, int status) {
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            chatAdapter.refreshVisibleItems();
        }

    }

    @Override
    public void onRoomReceipt(String conversationJid, String packetId, Integer statusObj) {
    }

    @Override
    public void onRoomMessageStatus(String conversationJid, String packetId, Integer statusObj, final BaseMessage body, Long sendTimeStamp) {
        if (ActivityStack.getInstance().isCurrentActivity(this)) {
            chatAdapter.refreshVisibleItems();
        }
    }

    protected void sendIntentMessage() {
        // Sends nothing while disconnected or while the chat is not visible. The extras then stay
        // on the Intent for a later call.
        if (isConnected() && chatVisible) {
            // Only the first branch whose key extra is present runs, in this order: txt,
            // audio_url, image, address, video_url, nick, then linkUrl or blogid.
            if (getIntent().getStringExtra("txt") != null) {
                String message = getIntent().getStringExtra("txt");
                if (message != null) {
                    // Text is capped at 200 characters; a 250-character text sends only its first
                    // 200.
                    message = (message.length() > 200) ? message.substring(0, 200) : message;
                    SaveResult saveResult = onSendAudio(new Type101Message(message));
                    // A failed save shows send_fail unless a toast was shown recently, so repeated
                    // failures do not stack toasts.
                    if (saveResult == SaveResult.FAIL && !ToastUtils.wasToastRecentlyShown()) {
                        ToastUtils.showToast(R.string.send_fail);
                    }
                }
            } else if (getIntent().getStringExtra("audio_url") != null) {
                String connectJid = getIntent().getStringExtra("audio_url");
                String lenstr = getIntent().getStringExtra("duration");
                SaveResult saveResult = onSendAudio(new Type103Message(connectJid, lenstr));
                if (saveResult == SaveResult.FAIL && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
            } else if (getIntent().getStringExtra("image") != null) {
                String image = getIntent().getStringExtra("image");
                String width = getIntent().getStringExtra("width");
                String height = getIntent().getStringExtra("height");
                // The image extra fills both of the first two message fields.
                SaveResult saveResult = onSendAudio(new Type102Message(image, image, width, height));
                if (saveResult == SaveResult.FAIL && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
            } else if (getIntent().getStringExtra("address") != null) {
                String address = getIntent().getStringExtra("address");
                String latitude = getIntent().getStringExtra("latitude");
                String longitude = getIntent().getStringExtra("longitude");
                String picAddress = getIntent().getStringExtra("picAddress");
                SaveResult saveResult = onSendAudio(new Type106Message(address, latitude, longitude, picAddress));
                if (saveResult == SaveResult.FAIL && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
            } else if (getIntent().getStringExtra("video_url") != null) {
                String width = getIntent().getStringExtra("width");
                String height = getIntent().getStringExtra("height");
                String video_url = getIntent().getStringExtra("video_url");
                String duration = getIntent().getStringExtra("duration");
                String size = getIntent().getStringExtra("size");
                String picture_url = getIntent().getStringExtra("picture_url");
                SaveResult saveResult = onSendAudio(new Type104Message(video_url, duration, size, picture_url, width, height));
                if (saveResult == SaveResult.FAIL && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
            } else if (getIntent().getStringExtra("nick") != null) {
                String headImg = getIntent().getStringExtra("photo");
                String nick = getIntent().getStringExtra("nick");
                String hotchatId = getIntent().getStringExtra("hotchat");
                String sex = getIntent().getStringExtra("sex");
                SaveResult saveResult = onSendAudio(new Type105Message(headImg, nick, hotchatId, sex));
                if (saveResult == SaveResult.FAIL && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
            } else if (getIntent().getStringExtra("linkUrl") != null || getIntent().getStringExtra("blogid") != null) {
                String picUrl = getIntent().getStringExtra("picUrl");
                String title = getIntent().getStringExtra("title");
                // Missing link fields take defaults: linkUrl and blogid become empty, siteid
                // becomes '000' and picnewstype becomes '1'.
                String linkUrl = getIntent().getStringExtra("linkUrl") == null ? "" : getIntent().getStringExtra("linkUrl");
                String blogid = getIntent().getStringExtra("blogid") == null ? "" : getIntent().getStringExtra("blogid");
                String siteid = getIntent().getStringExtra("siteid") == null ? "000" : getIntent().getStringExtra("siteid");
                String picnewstype = getIntent().getStringExtra("picnewstype") == null ? "1" : getIntent().getStringExtra("picnewstype");
                SaveResult saveResult = onSendAudio(new Type108Message(picUrl, title, linkUrl, blogid, picnewstype, siteid));
                if (saveResult == SaveResult.FAIL && !ToastUtils.wasToastRecentlyShown()) {
                    ToastUtils.showToast(R.string.send_fail);
                }
            }
            // Removing these eight keys is enough to stop a resend, since every other extra is
            // read only when one of them is present.
            getIntent().removeExtra("txt");
            getIntent().removeExtra("audio_url");
            getIntent().removeExtra("image");
            getIntent().removeExtra("address");
            getIntent().removeExtra("video_url");
            getIntent().removeExtra("nick");
            getIntent().removeExtra("linkUrl");
            getIntent().removeExtra("blogid");
        }
    }

    @Override
    public void onHeadPortraitLongClick(ChatMessage item) {
        EditText inputBox = (EditText) findViewById(R.id.input_box);
        String content = inputBox.getText().toString();
        // Appends '@nick ' for the first member whose short jid matches the message's jid. With no
        // match, the text is set back unchanged and the cursor still moves to the end.
        List<RoomMember> members = MessageCache.getInstance().getMembers(jid);
        for (RoomMember member : members) {
            if (item.getJid().equals(member.getShortJid())) {
                content = content + "@" + member.getNick() + " ";
                break;
            }
        }
        inputBox.setText(content);
        ViewSizeUtils.moveCursorToEnd(inputBox);
    }

}

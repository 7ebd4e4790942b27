/*
 * Lists the saved conversations whose isShow() is true and lets the user pick one room. The
 * content carried in the starting intent's string extras is then forwarded to MultiChatActivity,
 * or passed to CreateMultiUserChatActivity to make a new room. initViews creates the adapter
 * before loadChatRooms fills it, and onItemClick maps a clicked row back to a room through the
 * same chatRooms list. When the extra "send_news_to_hotchat_group" is present, a
 * SendNewsLinkDialog asks for confirmation before the room is opened.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.CreateMultiUserChatActivity;
import com.galrarel.android.hotchat.activity.chat.MultiChatActivity;
import com.galrarel.android.hotchat.adapter.SelectedChatRoomAdapter;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomInfo;
import com.galrarel.android.hotchat.widget.dialog.choice.SendNewsLinkDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectChatRoomActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created in initViews; loadChatRooms calls setRooms on it, so it must exist before the rooms
     * are loaded.
     */
    private SelectedChatRoomAdapter adapter;

    /**
     * Rooms in the same order as the adapter rows, because onItemClick indexes this list by the
     * clicked position.
     */
    private List<RoomInfo> chatRooms = new ArrayList<>();

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.chat_room_list);
        // The adapter is assigned before loadChatRooms runs; reversing these steps would call
        // setRooms on a null field.
        adapter = new SelectedChatRoomAdapter(this);
        list.setAdapter(adapter);
        loadChatRooms();
        list.setOnItemClickListener(this);
        findViewById(R.id.create_chat_room).setOnClickListener(this);
    }

    /**
     * Copies each payload extra from the starting intent under the same key, so MultiChatActivity
     * sees what this screen received; an extra that is absent is read as null and put as null.
     */
    private void startChat(String roomJID) {
        final Intent intent = new Intent(this, MultiChatActivity.class);
        intent.putExtra("jid", roomJID);
        intent.putExtra("nick", getIntent().getStringExtra("nick"));
        intent.putExtra("photo", getIntent().getStringExtra("photo"));
        intent.putExtra("sex", getIntent().getStringExtra("sex"));
        intent.putExtra("hotchat", getIntent().getStringExtra("hotchat"));
        intent.putExtra("txt", getIntent().getStringExtra("txt"));
        intent.putExtra("image", getIntent().getStringExtra("image"));
        intent.putExtra("address", getIntent().getStringExtra("address"));
        intent.putExtra("latitude", getIntent().getStringExtra("latitude"));
        intent.putExtra("longitude", getIntent().getStringExtra("longitude"));
        intent.putExtra("picAddress", getIntent().getStringExtra("picAddress"));
        intent.putExtra("video_url", getIntent().getStringExtra("video_url"));
        intent.putExtra("picture_url", getIntent().getStringExtra("picture_url"));
        intent.putExtra("picUrl", getIntent().getStringExtra("picUrl"));
        intent.putExtra("title", getIntent().getStringExtra("title"));
        intent.putExtra("linkUrl", getIntent().getStringExtra("linkUrl"));
        intent.putExtra("blogid", getIntent().getStringExtra("blogid"));
        intent.putExtra("siteid", getIntent().getStringExtra("siteid"));
        intent.putExtra("picnewstype", getIntent().getStringExtra("picnewstype"));
        intent.putExtra("width", getIntent().getStringExtra("width"));
        intent.putExtra("height", getIntent().getStringExtra("height"));
        intent.putExtra("duration", getIntent().getStringExtra("duration"));
        intent.putExtra("size", getIntent().getStringExtra("size"));
        intent.putExtra("audio_url", getIntent().getStringExtra("audio_url"));
        intent.putExtra("duration", getIntent().getStringExtra("duration"));
        // With CLEAR_TOP, if a MultiChatActivity is already in the task, the activities above it
        // are removed rather than stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The news path shows a confirmation first; its confirm starts the chat but leaves this
        // screen open, while the direct path finishes it right after starting the chat.
        if(getIntent().getStringExtra("send_news_to_hotchat_group") != null){
            final SendNewsLinkDialog newsDialog = new SendNewsLinkDialog(this);
            newsDialog.setTitle(getIntent().getStringExtra("title"));
            newsDialog.setHeadPic(getIntent().getStringExtra("picUrl"));
            newsDialog.setListener(new SendNewsLinkDialog.OnSendNewsListener() {
                @Override
                public void onConfirm() {
                    startActivity(intent);
                    newsDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    newsDialog.dismiss();
                }
            });
            newsDialog.show();
        }else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position picks the room from chatRooms, and its short room JID is sent as the
        // "jid" extra.
        startChat(chatRooms.get(position).getShortRoomJid());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.create_chat_room:
                createChatRoom();
                break;

            default:
                break;
        }
    }

    private void loadChatRooms() {
        // Keeps only visible conversations; for three conversations with isShow true, false, true,
        // rows 0 and 1 map to the first and third.
        for (RoomInfo info : MessageCache.getInstance().getConversations()) {
            if (info.isShow()) {
                chatRooms.add(info);
            }
        }
        // The adapter gets this same list instance, which keeps its rows and onItemClick's lookups
        // aligned.
        adapter.setRooms(chatRooms);
    }

    /**
     * Passes the same payload extras as startChat but no "jid", and this screen stays on the back
     * stack.
     */
    private void createChatRoom() {
        final Intent intent = new Intent(this, CreateMultiUserChatActivity.class);
        intent.putExtra("nick", getIntent().getStringExtra("nick"));
        intent.putExtra("photo", getIntent().getStringExtra("photo"));
        intent.putExtra("sex", getIntent().getStringExtra("sex"));
        intent.putExtra("hotchat", getIntent().getStringExtra("hotchat"));
        intent.putExtra("txt", getIntent().getStringExtra("txt"));
        intent.putExtra("image", getIntent().getStringExtra("image"));
        intent.putExtra("address", getIntent().getStringExtra("address"));
        intent.putExtra("latitude", getIntent().getStringExtra("latitude"));
        intent.putExtra("longitude", getIntent().getStringExtra("longitude"));
        intent.putExtra("picAddress", getIntent().getStringExtra("picAddress"));
        intent.putExtra("video_url", getIntent().getStringExtra("video_url"));
        intent.putExtra("picture_url", getIntent().getStringExtra("picture_url"));
        intent.putExtra("picUrl", getIntent().getStringExtra("picUrl"));
        intent.putExtra("title", getIntent().getStringExtra("title"));
        intent.putExtra("linkUrl", getIntent().getStringExtra("linkUrl"));
        intent.putExtra("blogid", getIntent().getStringExtra("blogid"));
        intent.putExtra("siteid", getIntent().getStringExtra("siteid"));
        intent.putExtra("picnewstype", getIntent().getStringExtra("picnewstype"));
        intent.putExtra("width", getIntent().getStringExtra("width"));
        intent.putExtra("height", getIntent().getStringExtra("height"));
        intent.putExtra("duration", getIntent().getStringExtra("duration"));
        intent.putExtra("size", getIntent().getStringExtra("size"));
        intent.putExtra("audio_url", getIntent().getStringExtra("audio_url"));
        intent.putExtra("duration", getIntent().getStringExtra("duration"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_chat_room_activity);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

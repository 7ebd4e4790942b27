/*
 * Shows the user's saved chat rooms in a grid and opens either a room or the room-creation screen.
 * Rooms come from the shared MessageCache, filtered down to those marked as saved. The grid is
 * rebuilt on each resume and whenever onResult fires. Binding to the service sends a request for
 * saved rooms. Tapping a room opens the multi-user chat screen for its short room JID. Both create
 * buttons open the creation screen with the save extra set to true.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.adapter.ChatRoomListAdapter;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomInfo;
import com.galrarel.android.hotchat.server.sync.IdCallback;

import java.util.Iterator;
import java.util.List;

public class ChatRoomListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IdCallback {

    private GridView roomGrid;
    private ChatRoomListAdapter adapter;

    /**
     * Replaces the adapter's contents with a freshly filtered list and calls notifyDataSetChanged
     * to redraw the grid; when the list is empty, the grid shows the hint view set in onCreate.
     */
    private void refreshRooms() {
        adapter.setRooms(getJoinedRooms());
        adapter.notifyDataSetChanged();
    }

    // Only rooms the user has saved are listed
    private List<RoomInfo> getJoinedRooms() {
        // Unsaved entries are removed from the list that getConversations returns, using the
        // iterator so that removing while looping does not throw ConcurrentModificationException.
        List<RoomInfo> rooms = MessageCache.getInstance().getConversations();
        Iterator<RoomInfo> iterator = rooms.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isSave()) {
                iterator.remove();
            }
        }
        return rooms;
    }

    @Override
    public void onResult(String result) {
        refreshRooms();
    }

    @Override
    protected void onServiceBound() {
        super.onServiceBound();
        // The saved-room request is sent here because it goes through getService, which this hook
        // follows.
        getService().requestSavedRooms();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ly_save_room_back:
                finish();
                break;
            // Both create buttons take the same path and pass save=true to the creation screen.
            case R.id.create_multiple_chat:
            case R.id.create_group_chat:
                intent = new Intent(this, CreateMultiUserChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("save", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_chat_room_activity);
        adapter = new ChatRoomListAdapter(this);
        roomGrid = (GridView) findViewById(R.id.lv_save_room_data);
        LinearLayout llt = (LinearLayout) findViewById(R.id.chat_romm_hint);
        roomGrid.setEmptyView(llt);
        roomGrid.setAdapter(adapter);
        roomGrid.setOnItemClickListener(this);
        findViewById(R.id.ly_save_room_back).setOnClickListener(this);
        findViewById(R.id.create_multiple_chat).setOnClickListener(this);
        findViewById(R.id.create_group_chat).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RoomInfo roomInfo = adapter.getRoom(position);
        Intent intent = new Intent(this, MultiChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Only the short form of the room JID is passed, under the key "jid".
        intent.putExtra("jid", roomInfo.getShortRoomJid());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume picks up rooms that were saved while another screen, such as the
        // creation screen, was on top.
        refreshRooms();
    }
}

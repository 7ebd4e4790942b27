/*
 * Shows a room described by a GroupInfo passed in the intent and lets the current user ask to join
 * it by jid. The join button asks the service to add the current user, but the screen reacts only
 * when an ISSUE_ADD_ME_TO_ROOM_SUCCESS event arrives on the EventBus. When that event's payload
 * matches this room's jid, it opens MultiChatActivity for the room and finishes. The subscription
 * made in onCreate is removed in onDestroy.
 */
package com.galrarel.android.hotchat.activity.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.chat.MultiChatActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.model.GroupInfo;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.ui.GroupChatIcon2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JoinChatRoomInfoActivity extends BaseActivity implements View.OnClickListener,Observer{
	/**
	 * Read from chat_room_jid; it is used both for the join request and to match the success
	 * event.
	 */
	private String roomJid;
	private GroupInfo roomInfo;
	private GroupChatIcon2 roomIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_chat_room_info);
		roomIcon = (GroupChatIcon2)findViewById(R.id.chat_room_head_photo);
		roomIcon.setSizes(80, 1F, 8);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ensure_join_room).setOnClickListener(this);
		roomJid=getIntent().getStringExtra("chat_room_jid");
		roomInfo = (GroupInfo) getIntent().getSerializableExtra("room_chat_info");
		// Without a GroupInfo extra the views keep their layout defaults, yet joining still works
		// with the jid alone.
		if(roomInfo!=null){
			showRoomInfo();
		}
		EventBus.getInstance().subscribe(EventType.ISSUE_ADD_ME_TO_ROOM_SUCCESS, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ensure_join_room:
			// Keyed by the current user's jid with their nickname as the value, so only that user
			// is added.
			Map<String, String> keygroup = new HashMap<String, String>();
			keygroup.put(CurrentUserManager.getCurrentUser().getJid(),
					CurrentUserManager.getCurrentUser().getNickname());
			// Nothing is done with the outcome here; success is handled in onEvent.
			getService().addMembersToRoom(roomJid, keygroup);
			break;
		default:
			break;
		}
	}
	private void showRoomInfo() {
		// Starts as null so the first nick is taken as-is and later ones are appended after a
		// comma; nicks A, B and C give "A,B,C".
		String roomName = null;
		((TextView)findViewById(R.id.chat_room_users_num)).setText(LibApplication.getStringFormat(R.string.news_total_person,roomInfo.getMembers().size()));
		List<RoomMember> roomMembers = new ArrayList<RoomMember>();
		for(int i = 0 ; i < roomInfo.getMembers().size(); i++){
			String memberNam = roomInfo.getMembers().get(i).getNick();
			// Only the head portrait is copied into each RoomMember, since that is all the icon is
			// given.
			RoomMember member = new RoomMember();
			member.setHeadPortrait(roomInfo.getMembers().get(i).getHeadPortrait());
			roomMembers.add(member);
			if(roomName == null){
				roomName = memberNam;
			}else{
				roomName +=","+memberNam;
			}
		}
		roomIcon.setMembers(roomMembers, roomInfo.getAdmin());
		((TextView)findViewById(R.id.chat_room_name)).setText(roomName);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the bus would keep calling back into a destroyed activity.
		EventBus.getInstance().unsubscribe(this);
	}
	@Override
	public void onEvent(EventType eventType, Object object) {
		switch (eventType) {
		case ISSUE_ADD_ME_TO_ROOM_SUCCESS:
			// Events for other rooms are ignored; the comparison uses the event object's string
			// form.
			if(TextUtils.equals(roomJid, object.toString())){
				Intent intent = new Intent(JoinChatRoomInfoActivity.this, MultiChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("jid", roomJid);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
}

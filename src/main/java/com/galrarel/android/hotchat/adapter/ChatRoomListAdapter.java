/*
 * Shows one row per chat room, filling each row's time, member count, member icon group and title
 * from its RoomInfo plus member data looked up in MessageCache by the room's short jid. setRooms
 * replaces the backing list and asks the list to redraw, and getCount, getRoom and getView all
 * read that same list. Each row has a settings button that opens ChatRoomSettingActivity for its
 * own room, passing the short room jid as the "jid" extra.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.ChatRoomSettingActivity;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomInfo;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.ui.GroupChatIcon2;

import java.util.List;

public class ChatRoomListAdapter extends ScrollAwareAdapter {
	
	/**
	 * Null until setRooms is first called; getCount then reports 0 and getRoom returns null.
	 */
	private List<RoomInfo> rooms;
	
	public ChatRoomListAdapter(Context context) {
		super(context);
	}
	
	public RoomInfo getRoom(int position) {
		return rooms == null ? null : rooms.get(position);
	}
	
	public void setRooms(List<RoomInfo> rooms) {
		// Compares references only, so passing the same list object again after changing it in
		// place does not refresh the view.
		if (rooms == this.rooms) { //没发生变化，不刷新
			return;
		}
		this.rooms = rooms;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return rooms == null ? 0 : rooms.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getRoom(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_list_chat_room, null);
			GroupChatIcon2 chatGroup = (GroupChatIcon2) convertView.findViewById(R.id.room_item);
			// Sizes are applied only when the row is first inflated; recycled rows keep them.
			chatGroup.setSizes(80, 1f, 10);
		}

		GroupChatIcon2 chatGroup = (GroupChatIcon2) convertView.findViewById(R.id.room_item);
		TextView jidTextView = (TextView) convertView.findViewById(R.id.room_name);
		RoomInfo roomInfo;

		chatGroup.setVisibility(View.VISIBLE);
		roomInfo = rooms.get(position);
		
		TextView lastLoginTextView = (TextView) convertView.findViewById(R.id.room_time);
		lastLoginTextView.setText(roomInfo.getTimestamp().getShortDateTime());

		
		// Member count comes from a copy of the cached member list for this room.
		int count =  MessageCache.getInstance().getMembersCopy(roomInfo.getShortRoomJid()).size();
		TextView roomPerson = (TextView) convertView.findViewById(R.id.room_person_number);

		roomPerson.setText(LibApplication.getStringFormat(R.string.chat_room_list,count));
		
		// Final copy so the click listener captures this row's room; the listener is set again on
		// every bind, so a recycled row opens the room it now shows.
		final RoomInfo room = roomInfo;

		convertView.findViewById(R.id.chat_room_set).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatRoomSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				intent.putExtra("jid", room.getShortRoomJid());
				context.startActivity(intent);
			}
		});
		
		List<RoomMember> members = MessageCache.getInstance().getMembers(roomInfo.getShortRoomJid());
		
		chatGroup.setMembers(members, roomInfo.getShortAdminJid());

		String nick = roomInfo.getNick();

		//拿不到话题主题，再判断

		String title = nick;
		// With no nick, the title falls back to the member names MessageCache builds for the room.
		if (TextUtils.isEmpty(nick)) {
			title = MessageCache.getInstance().getMemberNames(roomInfo.getShortRoomJid());
		}

		jidTextView.setText(title);

		
		
		return convertView;
	}

}

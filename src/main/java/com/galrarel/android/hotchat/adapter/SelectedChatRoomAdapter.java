/*
 * Lists chat rooms, each with a group avatar built from the room's cached members and the room's
 * nick as its title. When the room has no nick, the members' names are joined and used instead.
 * Room members and names come from the MessageCache singleton, keyed by the short room jid.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomInfo;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.ui.GroupChatIcon2;

import java.util.List;

public class SelectedChatRoomAdapter extends ScrollAwareAdapter {
    private List<RoomInfo> rooms;

    public SelectedChatRoomAdapter(Context context) {
        super(context);
    }

    public void setRooms(List<RoomInfo> rooms) {
        if (this.rooms != rooms) {
            this.rooms = rooms;
        }
        // Redraws even when the same list object is passed in again, so changes made inside that
        // list still show.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.selected_chat_room_list_item, null);
            GroupChatIcon2 icon = (GroupChatIcon2) convertView.findViewById(R.id.icon_group_chat);
            // Sizes are set only when a row is inflated, and recycled rows keep their icon
            // configuration.
            icon.setSizes(42, 1.0F, 8);
        }

        RoomInfo room = rooms.get(position);
        GroupChatIcon2 icon = (GroupChatIcon2) convertView.findViewById(R.id.icon_group_chat);
        icon.setMembers(MessageCache.getInstance().getMembers(room.getShortRoomJid()), room.getShortAdminJid());

        String nick = room.getNick();
        // A null or empty nick falls back to the names built from the room's cached members.
        if (TextUtils.isEmpty(nick)) {
            nick = MessageCache.getInstance().getMemberNames(room.getShortRoomJid());
        }
        TextView nickText = (TextView) convertView.findViewById(R.id.chat_room_nick);
        nickText.setText(nick);

        return convertView;
    }
}

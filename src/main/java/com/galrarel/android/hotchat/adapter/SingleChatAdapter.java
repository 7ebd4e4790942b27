package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.xmpp.message.friend.FriendMessage;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one-to-one conversations with the friend's avatar, nickname, last message and unread
 * count.
 */
public class SingleChatAdapter extends ScrollAwareAdapter{

	/**
	 * Starts as an empty list. setChats may still set null, which getCount and getChatAt handle.
	 */
	private List<ChatMessage> chats = new ArrayList<ChatMessage>();
	public SingleChatAdapter(Context context) {
		super(context);
	}
	
	public ChatMessage getChatAt(int position){
		return chats == null ? null : chats.get(position);
	}
	public void setChats(List<ChatMessage> chats) {
		this.chats = chats;
		// Unlike setters that only store, this one refreshes the list at once.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return chats == null ? 0 : chats.size();
	}

	@Override
	public Object getItem(int position) {
		return getChatAt(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.single_chat_user_item, null);
		}
		ChatMessage con = chats.get(position);
		BaseMessage message = con.getMessage();
		String lastMessage = "";
		// Avatar, name and message text are only set for a FriendMessage.
		if(message instanceof FriendMessage){
			FriendMessage friendMessage = (FriendMessage) message;
			ImageView icon_chat = (ImageView) convertView.findViewById(R.id.icon_chat);
			String url = UploadResponse.buildUrl(friendMessage.getAvatar());
			// Gender "1" picks the women placeholder; any other value picks the man placeholder.
			if("1".equals(friendMessage.getGender())){
				ImageLoader.showImage(icon_chat, url, ViewSizeUtils.getViewWidth(icon_chat), ViewSizeUtils.getViewHeight(icon_chat), R.drawable.icon_women_default);
			}else{
				ImageLoader.showImage(icon_chat, url, ViewSizeUtils.getViewWidth(icon_chat), ViewSizeUtils.getViewHeight(icon_chat), R.drawable.icon_man_default);
			}
			((TextView) convertView.findViewById(R.id.tv_receive_user_name)).setText(friendMessage.getNickname());
			lastMessage = friendMessage.getContent();
			((TextView)convertView.findViewById(R.id.tv_receive_user_message)).setText(lastMessage);
		}
		// 未读消息
		int unreadCount = con.getUnreadCount();
		// The badge is hidden at zero and shown for any other count.
		convertView.findViewById(R.id.unread_count).setVisibility(unreadCount == 0 ? View.GONE : View.VISIBLE);
		if (unreadCount != 0) {
			((TextView) convertView.findViewById(R.id.unread_count)).setText(unreadCount + "");
		}
		return convertView;
	}
}

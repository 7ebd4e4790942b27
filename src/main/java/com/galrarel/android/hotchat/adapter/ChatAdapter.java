/*
 * Renders one conversation, either with a single friend or in a group room, depending on which
 * constructor ran. refreshVisibleItems pulls the current page from ChatData or MessageCache.
 * getView inflates a layout for each base view type, wires the new row view to this adapter's
 * listeners once, and binds the message on every call. Group rows receive roomJid and the avatar
 * long-press listener, while one-to-one rows receive the friend.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.chat.db.ChatData;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.ui.chat_items.BaseChatItemView;
import com.galrarel.android.hotchat.ui.chat_items.ChatAddressView;
import com.galrarel.android.hotchat.ui.chat_items.ChatAudioView;
import com.galrarel.android.hotchat.ui.chat_items.ChatImgView;
import com.galrarel.android.hotchat.ui.chat_items.ChatTxtView;
import com.galrarel.android.hotchat.ui.chat_items.ChatVideoView;

public class ChatAdapter extends BaseChatAdapter {
	/**
	 * Null in group mode; in one-to-one mode it is passed to each newly inflated row.
	 */
	private FriendList.Friend friend;
	/**
	 * Set for a group chat: rows then come from the room's MessageCache.
	 */
	private String roomJid;
	/**
	 * Used only in group mode, and only for rows inflated after it is set, since the row setup
	 * below runs on inflation.
	 */
	private BaseChatItemView.HeadPortraitLongClickListener headPortraitLongClickListener;

	public ChatAdapter(Context context, FriendList.Friend friend) {
		super(context);
		this.friend = friend;
	}

	public ChatAdapter(Context context, String roomJid) {
		super(context);
		this.roomJid = roomJid;
	}

	public void setHeadPortraitLongClickListener(BaseChatItemView.HeadPortraitLongClickListener listener) {
		headPortraitLongClickListener = listener;
	}

	@Override
	public void refreshVisibleItems() {
		messages = roomJid != null ? MessageCache.getInstance().getCurrentMessages()
				: ChatData.getFriendInstance().getCurrentMessages();
		int offset = roomJid != null ? MessageCache.getInstance().getCurrentOffset()
				: ChatData.getFriendInstance().getLoadedOffset();
		// With a nonzero offset, the first message is removed from messages and kept as
		// currentItem for getPreviousMessage; for example 21 loaded messages show as 20 rows. At
		// offset 0 every message is shown and currentItem is null.
		if (offset != 0) {
			currentItem = messages.remove(0);
		} else {
			currentItem = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Computed before the null check because it chooses the layout; a view that ListView
		// recycles already has this type, so it skips inflation.
		int viewType = getItemViewType(position);
		if (convertView == null) {
			int res = 0;
			// Text rows of both directions get the close listener; sent image, address and video
			// rows and both audio rows get this adapter as update listener; audio rows also share
			// the base adapter's single player.
			switch (viewType) {
			case 0:
				res = R.layout.chat_item_notify;
				convertView = inflater.inflate(res, null);
				break;
			case 1: // 发送的文本
				res = R.layout.simple_chat_item_send_txt;
				convertView = inflater.inflate(res, null);
				((ChatTxtView) convertView).setOnRequestCloseListener(requestCloseListener);
				break;
			case 2: // 接收的文本
				res = R.layout.simple_chat_item_receive_txt;
				convertView = inflater.inflate(res, null);
				((ChatTxtView) convertView).setOnRequestCloseListener(requestCloseListener);
				break;
			case 3: // 发送的图片
				res = R.layout.simple_chat_item_send_img;
				convertView = inflater.inflate(res, null);
				((ChatImgView) convertView).setOnUpdateListRequestListener(this);
				break;
			case 4: // 接收的图片
				res = R.layout.simple_chat_item_receive_img;
				convertView = inflater.inflate(res, null);
				break;
			case 5: // 发送的地址
				res = R.layout.simple_chat_item_send_address;
				convertView = inflater.inflate(res, null);
				((ChatAddressView) convertView).setOnUpdateListRequestListener(this);
				break;
			case 6: // 接收的地址
				res = R.layout.simple_chat_item_receive_address;
				convertView = inflater.inflate(res, null);
				break;
			case 7: // 发送的名片
				res = R.layout.simple_chat_item_send_card;
				convertView = inflater.inflate(res, null);
				break;
			case 8: // 接收的名片
				res = R.layout.simple_chat_item_receive_card;
				convertView = inflater.inflate(res, null);
				break;
			case 9: // 发送的音频
				res = R.layout.simple_chat_item_send_audio;
				convertView = inflater.inflate(res, null);
				((ChatAudioView) convertView).setOnPlayActionRequestListener(playController);
				((ChatAudioView) convertView).setOnUpdateListRequestListener(this);
				break;
			case 10: // 接收的音频
				res = R.layout.simple_chat_item_receive_audio;
				convertView = inflater.inflate(res, null);
				((ChatAudioView) convertView).setOnPlayActionRequestListener(playController);
				((ChatAudioView) convertView).setOnUpdateListRequestListener(this);
				break;
			case 11: // 发送的视频
				res = R.layout.simple_chat_item_send_video;
				convertView = inflater.inflate(res, null);
				((ChatVideoView) convertView).setOnUpdateListRequestListener(this);
				break;
			case 12: // 接收的视频
				res = R.layout.simple_chat_item_receive_video;
				convertView = inflater.inflate(res, null);
				break;
			case 13: // 发送的链接
				res = R.layout.simple_chat_item_send_link;
				convertView = inflater.inflate(res, null);
				break;
			case 14: // 接收的链接
				res = R.layout.simple_chat_item_receive_link;
				convertView = inflater.inflate(res, null);
				break;
			}
			((BaseChatItemView) convertView).setOnResendMsgRequestListener(resendListener);
			// This setup runs only when a view is inflated, so later changes to roomJid, friend or
			// the listeners do not reach rows already created.
			if (roomJid != null) {
				((BaseChatItemView) convertView).setRoomShortJid(roomJid);
				((BaseChatItemView) convertView).setOnLongClickHeadPortraitListener(headPortraitLongClickListener);
			} else {
				((BaseChatItemView) convertView).setFriend(friend);
			}
			((BaseChatItemView) convertView).setHotChatDate(hotChatDate);
			((BaseChatItemView) convertView).setOnRequestSaveChatInfoListener(this);
		}
		((BaseChatItemView) convertView).bind(messages.get(position), position,
				messages);
		return convertView;
	}

}

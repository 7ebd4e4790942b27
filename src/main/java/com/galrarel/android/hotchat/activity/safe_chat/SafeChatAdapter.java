/*
 * Chat adapter that keeps its own list, which grows only through addMessage, and marks each chat
 * item view as a safe-chat row.
 */
package com.galrarel.android.hotchat.activity.safe_chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.adapter.ChatAdapter;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.ui.chat_items.BaseChatItemView;

import java.util.ArrayList;

public class SafeChatAdapter extends ChatAdapter {

	public SafeChatAdapter(Context context, FriendList.Friend friend) {
		super(context, friend);
		// Replaces whatever list the parent constructor set with an empty one, so only entries
		// added through addMessage are shown.
		messages = new ArrayList<>();
	}

	/**
	 * 可见页面不需要刷新
	 */
	@Override public void refreshVisibleItems() {

	}

	public void addMessage(ChatMessage item) {
		// The list is refreshed here already; callers in SafeChatActivity still call
		// notifyDataSetChanged again afterwards.
		messages.add(item);
		notifyDataSetChanged();
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Only BaseChatItemView rows are flagged; any other view is returned as the parent built
		// it.
		if (view instanceof BaseChatItemView) {
			((BaseChatItemView) view).setIsSafeChat(true);
		}
		return view;
	}
}

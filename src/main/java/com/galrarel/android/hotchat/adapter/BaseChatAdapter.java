/*
 * Supplies the shared base for chat list adapters. It holds the message list that subclasses fill,
 * maps each message to one of fifteen row view types by its message class and direction, and owns
 * one audio player that the host drives through the playback methods. Subclasses implement
 * refreshVisibleItems to reload messages and currentItem, and getPreviousMessage hands currentItem
 * to row views. A retry from any row redraws the list.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.typed.Type101Message;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.message.typed.Type103Message;
import com.galrarel.android.hotchat.core.message.typed.Type104Message;
import com.galrarel.android.hotchat.core.message.typed.Type105Message;
import com.galrarel.android.hotchat.core.message.typed.Type106Message;
import com.galrarel.android.hotchat.core.message.typed.Type108Message;
import com.galrarel.android.hotchat.core.model.TimeInfo;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.ui.audio.AudioPlayer;
import com.galrarel.android.hotchat.ui.chat_items.BaseChatItemView;

import java.util.List;

public abstract class BaseChatAdapter extends ScrollAwareAdapter implements
		BaseChatItemView.PreviousMessageProvider, BaseChatItemView.RetryListener {

	protected List<ChatMessage> messages;
	protected LayoutInflater inflater;

	/**
	 * Holds the clock time at which the adapter was built; the constructor sets it once and
	 * nothing here changes it later.
	 */
	protected TimeInfo hotChatDate = new TimeInfo();

	public BaseChatAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);

		long currentTime = System.currentTimeMillis();
		hotChatDate.setTimestamp(currentTime);
	}

	/**
	 * The message just before the first entry in messages, or null when there is none; subclasses
	 * set it and getPreviousMessage returns it.
	 */
	protected ChatMessage currentItem;

	/**
	 * Returns null instead of throwing when the list is unset or the position is at or past its
	 * end.
	 */
	public ChatMessage getItemAt(int position) {
		if (messages != null && messages.size() > position) {
			return messages.get(position);
		}
		return null;
	}

	public abstract void refreshVisibleItems();

	protected BaseChatItemView.RefreshListener requestCloseListener;

	public void setRequestCloseListener(BaseChatItemView.RefreshListener requestCloseListener) {
		this.requestCloseListener = requestCloseListener;
	}

	protected BaseChatItemView.ResendListener resendListener;

	public void setResendListener(BaseChatItemView.ResendListener resendListener) {
		this.resendListener = resendListener;
	}

	public List<ChatMessage> getMessages() {
		return messages;
	}

	@Override
	public ChatMessage getPreviousMessage() {
		return currentItem;
	}

	/**
	 * One player serves all rows of this adapter, so the lifecycle calls below act on whatever
	 * clip it holds.
	 */
	protected AudioPlayer playController = new AudioPlayer();

	public void startPlayback() {
		playController.onActivityResume();
	}

	public void pausePlayback() {
		playController.onActivityPause();
	}

	public void stopPlayback() {
		playController.release();
	}

	/**
	 * Pauses an active clip through pauseForAudioRecord; when nothing is playing it does nothing.
	 */
	public void resumePlayback() {
		if (playController.isPlaying()) {
			playController.pauseForAudioRecord();
		}
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	// Each message kind has an odd type for sent messages (direction 1)
	// and the following even type for received ones; 0 is a notice.
	@Override
	public int getItemViewType(int position) {
		// Starts at 0, so a missing row and an unrecognised message class both map to the notice
		// type.
		int msgtype = 0;
		ChatMessage item = getItemAt(position);
		if (item != null) {
			int direction = item.getDirection();
			BaseMessage message = item.getMessage();
			if (message instanceof Type101Message) {
				msgtype = 1;
				// Any direction other than 1 moves to the even type, so a Type105Message with
				// direction 2 gets 7 + 1 = 8.
				if (!(direction == 1)) {
					msgtype++;
				}
			} else if (message instanceof Type102Message) {
				msgtype = 3;
				if (!(direction == 1)) {
					msgtype++;
				}
			} else if (message instanceof Type106Message) {
				msgtype = 5;
				if (!(direction == 1)) {
					msgtype++;
				}
			} else if (message instanceof Type105Message) {
				msgtype = 7;
				if (!(direction == 1)) {
					msgtype++;
				}
			} else if (message instanceof Type103Message) {
				msgtype = 9;
				if (!(direction == 1)) {
					msgtype++;
				}
			} else if (message instanceof Type104Message) {
				msgtype = 11;
				if (!(direction == 1)) {
					msgtype++;
				}
			} else if (message instanceof Type108Message) {
				msgtype = 13;
				if (!(direction == 1)) {
					msgtype++;
				}
			} else {
				msgtype = 0;
			}
		}
		return msgtype;
	}

	@Override
	public int getViewTypeCount() {
		// Must be one more than the highest type returned above, 14, because ListView expects
		// types in the range 0 to count minus 1.
		return 15;
	}

	@Override
	public void onRetry() {
		// Redraws every row, so the row that retried is bound again with its current message
		// state.
		notifyDataSetChanged();
	}
}

/*
 * Runs a chat screen whose list starts with one description entry instead of loaded history, and
 * it turns off history loading, unread clearing, text sending and read receipts. Incoming
 * safe-chat messages, target receipt notices and the end-of-chat signal arrive as EventBus events
 * subscribed in onCreate and handled in onIssueEvent's switch. Entries are matched back to list
 * rows by packet id through findItemByJid, which searches from the newest row. The safeChatEnd
 * flag decides whether onDestroy sends a Type1002Payload notice; the end event and agreeSafeChat
 * clear it, and onNewIntent sets it again.
 */
package com.galrarel.android.hotchat.activity.safe_chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ui.SafePopup;
import com.galrarel.android.hotchat.core.cache2.GuideAttribute;
import com.galrarel.android.hotchat.core.xmpp.CodeListener;
import com.galrarel.android.hotchat.core.xmpp.SaveResult;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.TextMessage;
import com.galrarel.android.hotchat.core.typecode.DataType1005Payload;
import com.galrarel.android.hotchat.core.typecode.Type1002Payload;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.List;

public class SafeChatActivity extends ChatActivity {

	/**
	 * While true, and while skipCleanup is false, onDestroy sends the Type1002Payload notice to
	 * jid. It starts true, and onNewIntent sets it true again.
	 */
	private boolean safeChatEnd = true;

	@Override protected void sendIntentMessage() {
		// 安全聊天不发送这条消息
	}

	/**
	 * The new entry is added to the list whatever the save returns, and the result goes back to
	 * the caller unchanged. A sync runs only when the save did not return FAIL. sendMessageToChat
	 * also falls back to this method.
	 */
	@Override protected SaveResult onSendAudio(BaseMessage message) {
		ChatMessage msg = new ChatMessage();
		msg.setJid(jid);
		msg.setMessage(message);
		SaveResult saveResult = getService().saveMessage(msg);
		// 加入消息
		((SafeChatAdapter) chatAdapter).addMessage(msg);
		chatAdapter.notifyDataSetChanged();
		if (saveResult != SaveResult.FAIL) {
			getService().syncMessages();
		}
		return saveResult;
	}

	@Override protected SaveResult sendMessageToChat(BaseMessage message, String reason) {
		SaveResult saveResult;
		// reason is used as a packet id: if a row already has it, that row's message is replaced
		// in place and saved again instead of a new row being added.
		ChatMessage item = findItemByJid(reason);
		if (item != null) {
			item.setMessage(message);
			saveResult = getService().saveMessage(item);
			chatAdapter.notifyDataSetChanged();
			if (saveResult != SaveResult.FAIL) {
				getService().syncMessages();
			}
		}
		else {
			saveResult = onSendAudio(message);
		}
		return saveResult;
	}

	@Override protected void clearUnread() {
		// 不清理
	}

	@Override protected void loadHistory(int count, CodeListener listener) {
		// 不需要查询历史
	}

	/**
	 * The packetId argument is stored as the entry's jid and link as its packet id. The entry is
	 * only added to the list; nothing is saved or synced here.
	 */
	@Override protected void sendToJid(String packetId, BaseMessage message, String link) {
		ChatMessage msg = new ChatMessage();
		msg.setJid(packetId);
		msg.setMessage(message);
		msg.setPacketId(link);
		msg.setDirection(1);
		msg.setTimestamp(System.currentTimeMillis());
		msg.setStatus(4);
		((SafeChatAdapter) chatAdapter).addMessage(msg);
		chatAdapter.notifyDataSetChanged();
	}

	@Override protected void onIssueEvent(EventType eventType, Object obj) {
		super.onIssueEvent(eventType, obj);
		switch (eventType) {
			// 目标客户端消息状态回调
			case ISSUE_TARGET_RECEIVE_NOTIFICATION:
				// The payload is a String array with the chat jid at index 0 and the packet id at
				// index 1. Notices for other chats are ignored.
				String[] strs = (String[]) obj;
				if (StringUtils.isEqual(jid, strs[0])) {
					markTargetNotified(strs[1]);
				}
				break;
			// 安全聊天结束
			case ISSUE_RECEIVE_SAFE_CHAT_END:
				// Only the end signal for this chat's jid applies. It re-enables the safe chat
				// button, hides the input and shows the stop notice. Clearing safeChatEnd keeps
				// onDestroy from sending its notice. GuideAttribute limits the hint popup to the
				// first time.
				if (StringUtils.isEqual(jid, obj.toString())) {
					safeChatButton.setEnabled(true);
					safeChatButton.setBackgroundResource(R.drawable.transparent);
					safeChatEnd = false;
					if (!GuideAttribute.loadChatGuideShown()) {
						showSafeChatHint();
						GuideAttribute.saveChatGuideShown(true);
					}
					sendMessageLayout.setVisibility(View.GONE);
					findViewById(R.id.stop_safe_chat_notify).setVisibility(View.VISIBLE);
				}
				break;
			// 收到安全聊天消息
			case ISSUE_RECEIVE_SAFE_CHAT_MSG:
				// The payload is an Object array in the order packet id, message, link. The
				// message is shown only when its packet id equals this chat's jid.
				Object[] objs = (Object[]) obj;
				String packetId = (String) objs[0];
				BaseMessage message = (BaseMessage) objs[1];
				String link = (String) objs[2];
				if (StringUtils.isEqual(packetId, jid)) {
					onSafeChatMessage(packetId, message, link);
				}
				break;

		}

	}

	@Override protected void sendToGroup(String chat, BaseMessage message, String reason) {
		// Group sends take the same path as single sends, and the chat argument is not used.
		sendMessageToChat(message, reason);
	}

	private void showSafeChatHint() {
		SafePopup safePopup = new SafePopup(this);
		safePopup.setPopupTitle(LibApplication.getStringRes(R.string.click_star_chat));
		safePopup.showAtAnchor(findViewById(R.id.safe_chat), 20);
	}

	/**
	 * 目标客户端收到安全聊天消息通知
	 * 
	 * @param link
	 */
	private void markTargetNotified(String link) {
		// The matched row gets status 2, the same status that incoming entries are created with.
		// If no row has this packet id, only a debug toast is shown.
		ChatMessage item = findItemByJid(link);
		if (item != null) {
			item.setStatus(2);
			chatAdapter.notifyDataSetChanged();
		}
		else {
			ToastUtils.showDebugToastText("error onTargetReceiveMsgNotification");
		}
	}

	private ChatMessage findItemByJid(String link) {
		List<ChatMessage> messages = chatAdapter.getMessages();
		// 从后往前遍历
		for (int i = messages.size() - 1; i >= 0; i--) {
			ChatMessage item = messages.get(i);
			if (StringUtils.isEqual(link, item.getPacketId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 显示收到的安全聊天消息并通知服务
	 * 
	 * @param packetId
	 * @param message
	 * @param link
	 */
	public void onSafeChatMessage(String packetId, BaseMessage message, String link) {
		// The row is added and shown first. Then a DataType1005Payload carrying link is sent to
		// jid, and updateChat runs for jid.
		long now = System.currentTimeMillis();
		ChatMessage msg = new ChatMessage();
		msg.setJid(packetId);
		msg.setMessage(message);
		msg.setDirection(0);
		msg.setPacketId(link);
		msg.setStatus(2);
		msg.setTimestamp(now);
		((SafeChatAdapter) chatAdapter).addMessage(msg);
		chatAdapter.notifyDataSetChanged();
		getService().sendNotice(jid, new DataType1005Payload(link));
		getService().updateChat(jid);
	}

	@Override protected void initContentView() {
		setContentView(R.layout.activiy_chat);
		findViewById(R.id.chat_title).setBackgroundColor(getResources().getColor(R.color.audio_blue_color));
		findViewById(R.id.icon_back).setBackgroundColor(Color.TRANSPARENT);
		// The adapter is created here with its own empty list. The description row below, with
		// packet id "0", is always the first row.
		chatAdapter = new SafeChatAdapter(this, friend);

		ChatMessage msg = new ChatMessage();
		msg.setJid(jid);
		msg.setMessage(new TextMessage(LibApplication.getStringRes(R.string.safe_chat_description)));
		msg.setDirection(0);
		msg.setPacketId("0");
		msg.setStatus(2);
		msg.setTimestamp(System.currentTimeMillis());
		((SafeChatAdapter) chatAdapter).addMessage(msg);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The safe chat button starts disabled and only turns on when the end event for this jid
		// arrives.
		findViewById(R.id.chat_set).setVisibility(View.GONE);

		safeChatButton.setVisibility(View.VISIBLE);
		safeChatButton.setEnabled(false);

		// All three event types go to the same listener and are told apart in onIssueEvent's
		// switch.
		EventBus.getInstance().subscribe(EventType.ISSUE_TARGET_RECEIVE_NOTIFICATION, issueListener);
		EventBus.getInstance().subscribe(EventType.ISSUE_RECEIVE_SAFE_CHAT_END, issueListener);
		EventBus.getInstance().subscribe(EventType.ISSUE_RECEIVE_SAFE_CHAT_MSG, issueListener);
	}

	@Override protected void onDestroy() {
		// The notice is sent before super.onDestroy, and only while the chat is still marked
		// active and cleanup is not skipped.
		if (safeChatEnd && !skipCleanup) {
			getService().sendNotice(jid, new Type1002Payload());
		}
		super.onDestroy();
	}

	@Override protected void onNewIntent(Intent intent) {
		// When the screen is reused for a new intent, the active state is restored: the button is
		// disabled, both flags are reset, the input is shown and the stop notice is hidden.
		super.onNewIntent(intent);
		safeChatButton.setEnabled(false);
		safeChatEnd = true;
		skipCleanup = false;
		sendMessageLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.stop_safe_chat_notify).setVisibility(View.GONE);
	}

	@Override protected void pauseChat() {

	}

	@Override protected int getUnreadStartIndex() {
		// Together with getUnreadEndIndex, the unread range covers the whole list, from 0 up to
		// the row count.
		return 0;
	}

	@Override protected int getUnreadEndIndex() {
		return chatAdapter.getCount();
	}

	@Override protected void sendTextMessage() {
		// 安全聊天不发送文字信息
	}

	@Override protected void hideOptionPanel() {
		// 安全聊天不显示底部的选项菜单
	}

	@Override protected void agreeSafeChat() {
		super.agreeSafeChat();
		// Agreeing also clears safeChatEnd, so leaving afterwards sends no Type1002Payload notice.
		safeChatEnd = false;
	}

	@Override protected void scheduleReadReceipt() {
		// do nothing
	}

	@Override protected void markVisibleMessagesRead() {
		// do nothing
	}
}

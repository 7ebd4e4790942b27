package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.message.BaseMessage;

/**
 * Room message events, from the group chat to XmppManager and from ChatNotifier to the screen on
 * top. The sender is a member's short jid or nick.
 */
public interface GroupListener {
	void onRoomMessageReceived(String room, int direction, String sender, BaseMessage message, long timestamp, String packetId, int status);

	void onRoomMessageSent(String room, int direction, String sender, BaseMessage message, long timestamp, String packetId, int status);

	void onRoomMessageQueued(String room, int direction, String sender, BaseMessage message, long timestamp, String packetId, int status);

	/**
	 * Boxed parameters are null when unchanged.
	 */
	void onRoomReceipt(String room, String packetId, Integer status);

	void onRoomMessageStatus(String room, String packetId, Integer status, BaseMessage message, Long timestamp);
}

package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;

/**
 * One-to-one message events, from the connection to XmppManager and from ChatNotifier to the
 * screen on top. Direction 0 is incoming, 1 outgoing.
 */
public interface MessageListener {
	void onMessageReceived(String jid, long timestamp, int direction, BaseMessage message, int status, String packetId);

	void onMessageSent(String jid, long timestamp, int direction, BaseMessage message, int status, String packetId);

	/**
	 * Stored before it can be sent (status 4, waiting for an upload).
	 */
	void onMessageQueued(String jid, long timestamp, int direction, BaseMessage message, int status, String packetId);

	/**
	 * An existing row changed; boxed parameters are null when unchanged.
	 */
	void onMessageStatus(String jid, String packetId, Integer status, BaseMessage message, Long timestamp);

	void onOfflineMessageSent(String jid, String packetId, Integer status, SourceType sourceType);

	void onTargetReceipt(String jid, String packetId, Integer status, SourceType sourceType);

	void onTargetRead(String jid, String packetId);
}

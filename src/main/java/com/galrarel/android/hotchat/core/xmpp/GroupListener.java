package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.message.BaseMessage;

/**
 * Message, failure and retry callbacks share one signature with two room ids.
 */
public interface GroupListener {
	void onGroupMessage(String rid, int status, String from, BaseMessage message, long packetId, String rid2, int seq);

	void onGroupMessageFailed(String rid, int status, String from, BaseMessage message, long packetId, String rid2, int seq);

	void onGroupMessageRetry(String rid, int status, String from, BaseMessage message, long packetId, String rid2, int seq);

	/**
	 * Seq and sequence are boxed Integers, so they can be null.
	 */
	void onGroupEvent(String view, String rid, Integer seq);
	void onGroupStatus(String view, String rid, Integer sequence, BaseMessage message, Long time);
}

package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.message.BaseMessage;
import com.galrarel.android.hotchat.core.message.SourceType;

/**
 * Send, failure and retry callbacks share one signature, so the retry count and seq come with
 * every outcome.
 */
public interface MessageListener {
	void onMessage(String to, long id, int status, BaseMessage message, int retryCount, String seq);

	void onMessageFailed(String to, long id, int status, BaseMessage message, int retryCount, String seq);

	void onMessageRetry(String to, long id, int status, BaseMessage message, int retryCount, String seq);

	/**
	 * Boxed parameters here and in onMessageSource allow null values.
	 */
	void onMessageSaved(String to, String packetId, Integer box, BaseMessage message, Long time);
	void onMessageSource(String to, String path, Integer status, SourceType sourceType);

	void onMessageRemoved(String packetId, String to);
	void onSourceFailed(String to, String path, Integer status, SourceType sourceType);
}

package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.message.BaseMessage;

/**
 * A parsed message that is not a stored chat message (notices, room events), with its sender
 * and stanza id.
 */
public interface ChatListener {
	void onChatMessage(String channel, BaseMessage message, String serial);
}

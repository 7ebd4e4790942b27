package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.message.BaseMessage;

/**
 * Each parsed chat message comes with its channel and serial strings.
 */
public interface ChatListener {
	void onChatMessage(String channel, BaseMessage message, String serial);
}

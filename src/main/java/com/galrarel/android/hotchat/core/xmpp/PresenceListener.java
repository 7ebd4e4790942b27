package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.model.GroupInfo;

/**
 * Presence of a sender, with availability and its GroupInfo.
 */
public interface PresenceListener {
	void onPresence(String from, boolean confs, boolean available, GroupInfo info);
}

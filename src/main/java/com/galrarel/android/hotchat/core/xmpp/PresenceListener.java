package com.galrarel.android.hotchat.core.xmpp;

import com.galrarel.android.hotchat.core.model.GroupInfo;

/**
 * Outcome of a room data request: whether it was found, whether the user is a member, and its
 * GroupInfo.
 */
public interface PresenceListener {
	void onRoomUpdated(String room, boolean found, boolean allowed, GroupInfo info);
}

package com.galrarel.android.hotchat.core.xmpp;

/**
 * Asks for a room's data to be fetched; the PresenceListener hears the outcome.
 */
public interface ResultListener {
	void requestRoomUpdate(String rid, PresenceListener listener, boolean available);
}

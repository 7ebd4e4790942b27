package com.galrarel.android.hotchat.core.xmpp;

/**
 * Passes the PresenceListener back along with rid and availability.
 */
public interface ResultListener {
	void onResult(String rid, PresenceListener listener, boolean available);
}

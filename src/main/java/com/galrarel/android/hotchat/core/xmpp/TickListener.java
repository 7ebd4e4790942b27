package com.galrarel.android.hotchat.core.xmpp;

/**
 * Registered through addListener; called when a heartbeat ping is answered.
 */
public interface TickListener {
	void onTick();
}

package com.galrarel.android.hotchat.core.xmpp;

/**
 * Registered through addTickListener; each tick carries no data.
 */
public interface TickListener {
	void onTick();
}

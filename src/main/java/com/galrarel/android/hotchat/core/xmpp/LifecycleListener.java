package com.galrarel.android.hotchat.core.xmpp;

/**
 * Connection callbacks registered through addListener.
 */
public interface LifecycleListener {
	/**
	 * The connection was lost or a send found it closed: time to reconnect.
	 */
	void onStart();

	/**
	 * Another login replaced this session.
	 */
	void onStop();
}

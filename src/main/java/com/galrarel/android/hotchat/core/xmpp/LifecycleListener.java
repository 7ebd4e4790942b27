package com.galrarel.android.hotchat.core.xmpp;

/**
 * Start and stop callbacks registered through addLifecycleListener.
 */
public interface LifecycleListener {
	void onStart();

	void onStop();
}

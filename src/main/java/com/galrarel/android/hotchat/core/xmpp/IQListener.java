/*
 * Single-method callback that receives a Smack IQ packet, registered through
 * ConnectionManager.addListener.
 */
package com.galrarel.android.hotchat.core.xmpp;

import org.jivesoftware.smack.packet.IQ;

public interface IQListener {
	void onIQ(IQ packet);
}

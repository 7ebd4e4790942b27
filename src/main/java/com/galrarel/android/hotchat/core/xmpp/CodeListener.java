/*
 * Single-method callback that receives an integer operation code.
 */
package com.galrarel.android.hotchat.core.xmpp;

public interface CodeListener {
	void onCode(int operation);
}

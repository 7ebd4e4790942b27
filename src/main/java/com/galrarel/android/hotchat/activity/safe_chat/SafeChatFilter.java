/*
 * Single-method test that returns whether a given jid is accepted.
 */
package com.galrarel.android.hotchat.activity.safe_chat;

public interface SafeChatFilter {

	boolean accept(String jid);
}

/*
 * The three outcomes that ConnectionManager's sendMessage and sendDirectMessage report.
 */
package com.galrarel.android.hotchat.core.xmpp;

public enum SaveResult {
	FAIL, FAIL_SAVE, OK
}

/*
 * Supplies a fixed XMPP domain name through a static method, with no configuration behind it.
 */
package com.galrarel.android.hotchat.core.xmpp;

public class ServerConfig {
	public static String getDomain() {
		return "chat.example";
	}
}

package com.galrarel.android.hotchat.core.smack;

import com.galrarel.android.hotchat.core.iqparse.UuidQueryIqProvider;
import com.galrarel.android.hotchat.core.xmpp.extension.provider.DelayDateParser;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Registers the app's own stanza parsers with Smack, once per process: the file token reply
 * (query in hc:uuid_get) and the legacy delay stamp (jabber:x:delay) written as milliseconds.
 */
public class SmackInitializer {

    private static boolean initialized;

    public static synchronized void initialize() {
        if (initialized) return;
        ProviderManager.addIQProvider("query", "hc:uuid_get", new UuidQueryIqProvider());
        ProviderManager.addExtensionProvider("x", "jabber:x:delay", new DelayDateParser());
        initialized = true;
    }
}

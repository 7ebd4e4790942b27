/*
 * Abstract base for the app's custom IQ stanzas; the constructor hands the child element name and
 * namespace to Smack's IQ.
 */
package com.galrarel.android.hotchat.core.iq;

import org.jivesoftware.smack.packet.IQ;

public abstract class HotchatIq extends IQ {

    protected HotchatIq(String childElementName, String childElementNamespace) {
        super(childElementName, childElementNamespace);
    }
}

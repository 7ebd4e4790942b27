package com.galrarel.android.hotchat.core.xmpp.extension.provider;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Marks a normal-type message as an app notice (read mark, typing, safe chat control ...), which
 * is neither stored nor answered with a receipt: &lt;notice xmlns="hc:message"/&gt;.
 */
public class MessageExtension implements ExtensionElement {

    public static final String ELEMENT = "notice";
    public static final String NAMESPACE = "hc:message";

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\"/>";
    }
}

/*
 * Copies the addressing and id of another stanza and writes them as an empty presence element with
 * type unavailable and a remove attribute set to true.
 */
package com.galrarel.android.hotchat.core.presence;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class PresenceRemoveStanza extends Stanza {

    public PresenceRemoveStanza(Stanza stanza) {
        super();
        // Only to, from and stanza id are copied; the source stanza's extensions and type are not
        // carried over.
        setTo(stanza.getTo());
        setFrom(stanza.getFrom());
        setStanzaId(stanza.getStanzaId());
    }


    @Override
    public CharSequence toXML() {
        XmlStringBuilder buf = new XmlStringBuilder();
        buf.halfOpenElement("presence");
        // Adds the copied addressing and id attributes before the fixed type and remove
        // attributes.
        addCommonAttributes(buf);
        buf.attribute("type", Presence.Type.unavailable);
        buf.attribute("remove", "true");
        buf.rightAngleBracket();
        buf.closeElement("presence");
        return buf;
    }
}

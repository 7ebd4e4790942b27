/*
 * Builds a set-type IQ whose action element, in a namespace chosen by the caller, carries optional
 * room, owner and user text children. Each non-null field is written as its own element in that
 * fixed order, and null fields are left out entirely.
 */
package com.galrarel.android.hotchat.core.iq;

public class RoomOwnerUserIq extends HotchatIq {
    private String room;
    private String owner;
    private String user;

    public RoomOwnerUserIq(String namespace, String room, String owner, String user) {
        super("action", namespace);
        setType(Type.set);

        this.room = room;
        this.owner = owner;
        this.user = user;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening action tag before any children are appended, because Smack leaves
        // that tag open for attributes.
        xml.rightAngleBracket();
        // With all three fields null, the result is an action element with no children.
        if (this.room != null) {
            xml.halfOpenElement("room");
            xml.rightAngleBracket();
            xml.append(this.room);
            xml.closeElement("room");
        }
        if (this.owner != null) {
            xml.halfOpenElement("owner");
            xml.rightAngleBracket();
            xml.append(this.owner);
            xml.closeElement("owner");
        }
        if (this.user != null) {
            xml.halfOpenElement("user");
            xml.rightAngleBracket();
            xml.append(this.user);
            xml.closeElement("user");
        }

        return xml;
    }
}

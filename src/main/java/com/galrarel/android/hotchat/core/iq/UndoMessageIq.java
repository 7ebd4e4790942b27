/*
 * Builds a set-type IQ in the hc_undo_message namespace whose action element names the target
 * message by its id and recipient, written as msgId and msgTo children. Either child is omitted
 * when its value is null.
 */
package com.galrarel.android.hotchat.core.iq;

public class UndoMessageIq extends HotchatIq {
    private String msgId;
    private String msgTo;

    public UndoMessageIq(String msgId, String msgTo) {
        super("action", "hc_undo_message");
        setType(Type.set);
        this.msgId = msgId;
        this.msgTo = msgTo;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Ends the opening action tag so that the child elements can follow it.
        xml.rightAngleBracket();
        if (this.msgId != null) {
            xml.halfOpenElement("msgId");
            xml.rightAngleBracket();
            xml.append(this.msgId);
            xml.closeElement("msgId");
        }

        if (this.msgTo != null) {
            xml.halfOpenElement("msgTo");
            xml.rightAngleBracket();
            xml.append(this.msgTo);
            xml.closeElement("msgTo");
        }
        return xml;
    }
}

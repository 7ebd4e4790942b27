/*
 * Builds a get-type IQ in the hc:uuid_get namespace with a caller-supplied stanza id, so the reply
 * can be matched to it. The content string is appended verbatim inside the action element.
 */
package com.galrarel.android.hotchat.core.iq;

public class UuidGetIq extends HotchatIq {
    private String content;

    public UuidGetIq(String stanzaId, String content) {
        super("action", "hc:uuid_get");
        setStanzaId(stanzaId);
        setType(Type.get);
        this.content = content;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.rightAngleBracket();
        xml.append(this.content);
        return xml;
    }
}

/*
 * Holds a uuid for the query element in the hc:uuid_get namespace. This is the object
 * UuidQueryIqProvider returns, and it writes the uuid as an attribute of an empty query element.
 */
package com.galrarel.android.hotchat.core.iq;

public class UuidQueryIq extends HotchatIq {
    private String uuid;

    public UuidQueryIq(String uuid) {
        super("query", "hc:uuid_get");
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.attribute("uuid", this.uuid);
        xml.rightAngleBracket();
        return xml;
    }
}

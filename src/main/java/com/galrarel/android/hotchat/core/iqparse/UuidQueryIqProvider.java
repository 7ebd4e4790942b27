/*
 * Turns a query element into a UuidQueryIq by reading only the uuid attribute of the parser's
 * current start tag. parse delegates to parseUuidQuery, which does the attribute scan.
 */
package com.galrarel.android.hotchat.core.iqparse;

import com.galrarel.android.hotchat.core.iq.UuidQueryIq;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UuidQueryIqProvider extends IQProvider {
    public UuidQueryIq parseUuidQuery(XmlPullParser parser, int i) throws XmlPullParserException, IOException, SmackException {
        int count = parser.getAttributeCount();
        // Defaults to an empty string, so an element with no uuid attribute still yields an object
        // whose getUuid returns an empty string rather than null.
        String uuid = "";
        for (int position = 0; position < count; position++) {
            // Matches by attribute name across every attribute, so if uuid appeared twice, the
            // last value would win.
            if ("uuid".equals(parser.getAttributeName(position)))
                uuid = parser.getAttributeValue(position);
        }
        return new UuidQueryIq(uuid);
    }

    @Override
    public Element parse(XmlPullParser parser, int i) throws XmlPullParserException, IOException, SmackException {
        return parseUuidQuery(parser, i);
    }
}

/*
 * Parses an XML stream into a map, pull-parsing it as UTF-8. For each element named string it
 * stores the first attribute's value as the key and the element's text as the value; other
 * elements are skipped, and parse errors reach the caller.
 */
package com.galrarel.android.hotchat.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StringXmlParser {
    public static Map<String, String> parseStrings(InputStream inputStream) throws XmlPullParserException, IOException {
        Map<String, String> properties = new HashMap<String, String>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(inputStream, "utf-8");
        int type = parser.getEventType();
        String key, value;
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("string")) {
                        // The key comes from attribute 0 whatever its name, so <string
                        // name="log_enable">false</string> maps log_enable to false; a repeated
                        // key keeps its last value.
                        key = parser.getAttributeValue(0);
                        value = parser.nextText();
                        if (key != null) {
                            properties.put(key, value);
                        }
                    }
                    break;
                default:
                    break;
            }
            type = parser.next();
        }

        return properties;
    }
}

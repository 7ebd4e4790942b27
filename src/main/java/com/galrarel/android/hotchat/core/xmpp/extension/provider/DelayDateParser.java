/*
 * Reads a Smack delay stamp as epoch milliseconds rather than as a formatted date string.
 */
package com.galrarel.android.hotchat.core.xmpp.extension.provider;

import com.galrarel.android.hotchat.lib.util.NumberParser;

import java.text.ParseException;
import java.util.Date;

import org.jivesoftware.smackx.delay.provider.AbstractDelayInformationProvider;

public class DelayDateParser extends AbstractDelayInformationProvider {

    @Override
    protected Date parseDate(String date) throws ParseException {

        // A one-slot array that NumberParser.parseLong can set to report success. It starts false,
        // so anything that leaves it unset takes the fallback.
        boolean[] sanityFlags = new boolean[1];

        long time = NumberParser.parseLong(date, sanityFlags);
        // Fall back to the current time when the stamp could not be parsed
        if (!sanityFlags[0]) {
            time = System.currentTimeMillis();
        }
        return new Date(time);
    }
}

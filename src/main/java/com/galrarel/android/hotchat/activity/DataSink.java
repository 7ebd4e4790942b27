/*
 * Receiver accepting typed values, Uris or plain objects; the two handlers report a boolean.
 */
package com.galrarel.android.hotchat.activity;

import android.net.Uri;

public interface DataSink {

    void setValue(String type, Object value);

    boolean handleUri(final Uri uri);

    boolean handleObject(Object obj);
}

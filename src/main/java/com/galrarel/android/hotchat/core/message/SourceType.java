/*
 * Enumerates a message's origin, tagging each constant with a fixed int code from 0 to 3.
 */
package com.galrarel.android.hotchat.core.message;

public enum SourceType {
    SOURCE_TYPE_FRIEND(0),
    SOURCE_TYPE_UNKNOWN_USER(1),
    SOURCE_TYPE_ADD_FRIEND(2),
    SOURCE_TYPE_NOTIFICATION(3);

    SourceType(int code) {
        this.code = code;
    }

    private int code;
}

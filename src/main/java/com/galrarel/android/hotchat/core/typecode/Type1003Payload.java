/*
 * Typed payload with no fields, tagged with type code 1003 when it is constructed.
 */
package com.galrarel.android.hotchat.core.typecode;

public class Type1003Payload extends TypedPayload {
    public Type1003Payload() {
        this.type = "1003";
    }
}

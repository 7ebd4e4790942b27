/*
 * Typed payload with no fields, tagged with type code 1000 when it is constructed.
 */
package com.galrarel.android.hotchat.core.typecode;

public class Type1000Payload extends TypedPayload {
    public Type1000Payload() {
        this.type = "1000";
    }
}

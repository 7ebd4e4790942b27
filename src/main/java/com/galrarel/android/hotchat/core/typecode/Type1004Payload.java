/*
 * Typed payload with no fields, tagged with type code 1004 when it is constructed.
 */
package com.galrarel.android.hotchat.core.typecode;

public class Type1004Payload extends TypedPayload {
    public Type1004Payload() {
        this.type = "1004";
    }
}

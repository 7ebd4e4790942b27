/*
 * Typed payload with no fields, tagged with type code 1001 when it is constructed.
 */
package com.galrarel.android.hotchat.core.typecode;

public class Type1001Payload extends TypedPayload {
    public Type1001Payload() {
        this.type = "1001";
    }
}

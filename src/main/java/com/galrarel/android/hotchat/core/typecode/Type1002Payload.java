/*
 * Typed payload with no fields, tagged with type code 1002 when it is constructed.
 */
package com.galrarel.android.hotchat.core.typecode;

public class Type1002Payload extends TypedPayload {
    public Type1002Payload() {
        this.type = "1002";
    }
}

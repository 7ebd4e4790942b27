/*
 * Typed payload with type code 1005 carrying one string, written by Gson as data.
 */
package com.galrarel.android.hotchat.core.typecode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataType1005Payload extends TypedPayload {
    @SerializedName("data")
    @Expose
    private String data;

    public DataType1005Payload(String data) {
        this.type = "1005";
        this.data = data;
    }

    public String getData() {
        return data;
    }
}

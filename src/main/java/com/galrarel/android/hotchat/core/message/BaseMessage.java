/*
 * Base message model holding a wire type string, which Gson maps to the JSON key "type", and a
 * source set in code; toString prints the object as JSON through the shared GsonUtils instance.
 */
package com.galrarel.android.hotchat.core.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.lib.util.GsonUtils;

import java.io.Serializable;

public class BaseMessage implements Serializable {
    protected SourceType sourceType;
    @Expose
    @SerializedName("type")
    protected String type;

    /**
     * Replaces whatever source a subclass constructor chose; sourceType stays null until this or a
     * constructor assigns it.
     */
    public void markAsNotification() {
        sourceType = SourceType.SOURCE_TYPE_NOTIFICATION;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    @Override
    public String toString() {
        return GsonUtils.getGson().toJson(this);
    }
}

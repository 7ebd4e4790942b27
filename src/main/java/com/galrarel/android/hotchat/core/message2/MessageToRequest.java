/*
 * Message-id request that also names the recipient as msgTo; building it with arguments tags it
 * with type 701.
 */
package com.galrarel.android.hotchat.core.message2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;

public class MessageToRequest extends MessageIdRequest {

    @SerializedName("msgTo")
    @Expose
    private String msgTo;

    public MessageToRequest() {
    }

    public MessageToRequest(
            String msgId, String to) {
        super(msgId);
        this.msgTo = to;
        this.type = "701";
    }

    public String getFormattedTo() {
        // A null recipient gives an empty string; otherwise the address goes through
        // JidUtils.stripResource.
        return msgTo == null ? "" : JidUtils.stripResource(msgTo);
    }
}

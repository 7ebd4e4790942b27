/*
 * BaseMessage that holds one string value, which is set at construction and can only be read
 * afterwards.
 */
package com.galrarel.android.hotchat.core.notice;

import com.galrarel.android.hotchat.core.message.BaseMessage;

public class TextNotice extends BaseMessage {

    private String value;

    public TextNotice(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

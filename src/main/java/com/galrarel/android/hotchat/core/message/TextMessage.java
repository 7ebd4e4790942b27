/*
 * Carries a text string fixed at construction; it assigns neither a type code nor a source, so
 * both stay null.
 */
package com.galrarel.android.hotchat.core.message;

public class TextMessage extends BaseMessage {
    private String text;

    public TextMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

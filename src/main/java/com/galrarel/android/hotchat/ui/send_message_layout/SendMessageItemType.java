/*
 * Kinds of send-message menu entries; SendMessageGridView maps each to an EventType.
 */
package com.galrarel.android.hotchat.ui.send_message_layout;

public enum SendMessageItemType {
    CAPTURE_PICTURE, PICK_PICTURE, AUDIO, VIDEO, LOCATION, BUSINESS_CARD, STORE, EXPRESSION
}

/*
 * Kinds of media a transfer task reports to view callbacks.
 */
package com.galrarel.android.hotchat.core.network.transfer;

public enum MessageType {
    MESSAGE_PIC, MESSAGE_ADDRESS, MESSAGE_AUDIO, MESSAGE_VIDEO
}

/*
 * One menu entry: icon and name resource ids plus its SendMessageItemType; the adapter reads the
 * resources and the grid's click handler reads the type.
 */
package com.galrarel.android.hotchat.ui.send_message_layout;

public class SendMessageMenuItem {
    private int iconRes;
    private int nameRes;
    private SendMessageItemType type;

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public SendMessageItemType getType() {
        return type;
    }
}

/*
 * Receives the tapped choice together with its host dialog or window, its position, its display
 * text and its parallel sub-text, id and data values.
 */
package com.galrarel.android.hotchat.widget.dialog.choice;

import android.app.Dialog;
import android.widget.PopupWindow;

public interface ItemSelectListener<T> {

    void onItemSelected(Dialog dialog, PopupWindow window, int position,
                        String text, String value, long id, T data);

}

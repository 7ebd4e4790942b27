/*
 * Static helpers that let an emoticon keyboard edit an EditText: one dispatches a backspace
 * key-down event, the other inserts an emoticon's text at the cursor or over the selection.
 */
package com.galrarel.android.hotchat.lib.emoticon;

import android.view.KeyEvent;
import android.widget.EditText;

import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;

public class EmoticonHelper {

    public static void sendDeleteKey(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    public static void insertEmoticon(EditText editText, EmoticonItem emoticonItem) {
        if (editText != null && emoticonItem != null) {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();

            // A negative selection start means no cursor, so the text is appended. Otherwise the
            // selection is replaced, with min/max covering a backwards selection: start 5 and end
            // 2 replace characters 2 to 5.
            if (start < 0) {
                editText.append(emoticonItem.getText());
            } else {
                editText.getText().replace(Math.min(start, end), Math.max(start, end),
                        emoticonItem.getText(), 0, emoticonItem.getText().length());
            }
        }
    }
}

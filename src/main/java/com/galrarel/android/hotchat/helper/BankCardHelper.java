/*
 * Holds a static card list loaded from two parallel string-array resources, and attaches a watcher
 * that regroups card-number input. loadCards must run before cards or cardNames are read, because
 * both start empty. The formatter's three TextWatcher callbacks share state across one edit.
 * beforeTextChanged records the old length and space count, onTextChanged copies the new text and
 * decides whether to reformat, and afterTextChanged rewrites the field and moves the cursor.
 */
package com.galrarel.android.hotchat.helper;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardHelper {

    public static class CardBase {
        public String name;
        public String code;
    }

    public static class CardItem extends CardBase {
        public List<Object> fields = new ArrayList<>();
    }

    /**
     * Clears and rebuilds both tables. Names and codes are paired by index, so the code array
     * needs at least as many entries as the name array. A repeated code keeps the last name in
     * cardNames.
     */
    public static void loadCards(Context context) {
        cards.clear();
        cardNames.clear();
        String names[] = context.getResources().getStringArray(R.array.card_name_item);
        String codes[] = context.getResources().getStringArray(R.array.card_code_item);
        for (int i = 0, size = names.length; i < size; i++) {
            CardItem item = new CardItem();
            cards.add(item);
            item.name = names[i];
            item.code = codes[i];
            cardNames.put(item.code, item.name);
        }
    }

    /**
     * Groups the card number into blocks of four digits separated by spaces.
     */
    public static void addCardNumberFormatter(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            private char[] chars;
            // These are the text lengths before and after the current edit, and only a change
            // between them can trigger reformatting.
            int lastLength = 0, currentLength = 0;
            // This flag also guards against re-entry. The setText call in afterTextChanged fires
            // this watcher again while the flag is true, and onTextChanged then clears it, so the
            // nested pass does nothing.
            boolean formatting = false;
            int cursor = 0;
            // Holds the post-edit text and is emptied at the start of every edit.
            private StringBuffer buffer = new StringBuffer();
            int spaceCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                lastLength = s.length();
                if(buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                spaceCount = 0;
                // Counts the spaces in the old text, which afterTextChanged compares with the
                // spaces it inserts to decide how far to push the cursor.
                for(int i = 0; i < s.length(); i++) {
                    if(s.charAt(i) == ' ') {
                        spaceCount ++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                currentLength = s.length();
                buffer.append(s.toString());
                if (currentLength != lastLength){
                    // Reformatting needs a changed length and at least four characters. At exactly
                    // four digits the insertion loop adds nothing.
                    if(currentLength > 3 && formatting == false) {
                        formatting = true;
                    } else {
                        formatting = false;
                    }
                } else {
                    formatting = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {

                    cursor = editText.getSelectionEnd();

                    int k = 0;
                    // Strips every existing space so grouping starts from bare digits; k advances
                    // only when nothing was removed at that position.
                    while(k < buffer.length()) {
                        if (buffer.charAt(k) == ' ') {
                            buffer.deleteCharAt(k);
                        } else {
                            k++;
                        }
                    }
                    int newSpaceCount = 0;
                    for(int i = 0; i < buffer.length(); i++) {
                        // Positions are checked while the buffer grows, so each inserted space
                        // shifts later digits into place: 12345678 becomes 1234 5678. At most four
                        // spaces are added, and any digits after the fourth space stay in one
                        // final group.
                        if(i == 4 || i == 9 || i == 14 || i == 19) {
                            buffer.insert(i, ' ');
                            newSpaceCount ++;
                        }
                    }

                    // Only growth moves the cursor. With 12345 and the cursor at 5, one space is
                    // added and the cursor lands at 6, after the 5; when the space count drops,
                    // the cursor is left where it was.
                    if(newSpaceCount > spaceCount) {
                        cursor += newSpaceCount - spaceCount;
                    }

                    chars = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), chars, 0);
                    String str = buffer.toString();
                    // Clamps the cursor into 0..length so setSelection never receives an
                    // out-of-range index.
                    if(cursor > str.length()) {
                        cursor = str.length();
                    } else if (cursor < 0){
                        cursor = 0;
                    }

                    // Replaces the whole text, which re-enters this watcher while the formatting
                    // flag is still set.
                    editText.setText(str);
                    Selection.setSelection(editText.getText(), cursor);
                    formatting = false;
                }
            }
        });
    }

    /**
     * Process-wide results of loadCards; cardNames maps each card code to its name.
     */
    public static List<CardItem> cards = new ArrayList<>();
    public static Map<String, String> cardNames = new HashMap<>();
}

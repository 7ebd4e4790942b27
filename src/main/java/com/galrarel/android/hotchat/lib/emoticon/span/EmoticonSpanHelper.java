package com.galrarel.android.hotchat.lib.emoticon.span;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data.CarEmoticons;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data.NatureEmoticons;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data.ObjectEmoticons;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data.PeopleEmoticons;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data.PunctuationEmoticons;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws the keyboard's emoticons in a text at the emoticon size: each one gets an EmoticonSpan;
 * the characters stay as they are, so the text reads back unchanged.
 */
public class EmoticonSpanHelper {

    /**
     * Marks one emoticon, in pixels.
     */
    public static class EmoticonSpan extends AbsoluteSizeSpan {
        public EmoticonSpan(int size) {
            super(size);
        }
    }

    private static Set<String> emoticons;

    private static synchronized Set<String> getEmoticons() {
        if (emoticons == null) {
            Set<String> all = new HashSet<String>();
            EmoticonItem[][] tables = {PeopleEmoticons.ITEMS, NatureEmoticons.ITEMS, ObjectEmoticons.ITEMS,
                    CarEmoticons.ITEMS, PunctuationEmoticons.ITEMS};
            for (EmoticonItem[] table : tables) {
                for (EmoticonItem item : table) {
                    all.add(item.getText());
                }
            }
            emoticons = all;
        }
        return emoticons;
    }

    /**
     * Replaces the text's emoticon spans by one per emoticon at the given size; a size of 0 or
     * less (not known yet) only removes them.
     */
    public static void showEmoticons(Context context, Spannable text, int size) {
        if (text == null) {
            return;
        }
        for (EmoticonSpan span : text.getSpans(0, text.length(), EmoticonSpan.class)) {
            text.removeSpan(span);
        }
        if (size <= 0) {
            return;
        }
        Set<String> known = getEmoticons();
        String s = text.toString();
        int i = 0;
        while (i < s.length()) {
            int codePoint = s.codePointAt(i);
            int next = i + Character.charCount(codePoint);
            if (known.contains(s.substring(i, next))) {
                text.setSpan(new EmoticonSpan(size), i, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = next;
        }
    }
}

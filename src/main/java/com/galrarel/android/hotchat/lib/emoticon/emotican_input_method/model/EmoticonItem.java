package com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model;

/**
 * One emoticon of the keyboard: its text, the Unicode emoji it inserts.
 */
public class EmoticonItem {

    private final String text;

    public EmoticonItem(String text) {
        this.text = text;
    }

    /**
     * One item per code point from first to last, both included.
     */
    public static EmoticonItem[] range(int first, int last) {
        EmoticonItem[] items = new EmoticonItem[last - first + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = new EmoticonItem(new String(Character.toChars(first + i)));
        }
        return items;
    }

    /**
     * One item per code point.
     */
    public static EmoticonItem[] of(int... codePoints) {
        EmoticonItem[] items = new EmoticonItem[codePoints.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new EmoticonItem(new String(Character.toChars(codePoints[i])));
        }
        return items;
    }

    public String getText() {
        return text;
    }
}

/*
 * Lists the animals first, then the plants, in one array: 63 items from the first range and 21
 * from the second, 84 in all.
 */
package com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data;

import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;

/**
 * The nature tab: animals (U+1F400 to U+1F43E) and plants (U+1F330 to U+1F344).
 */
public class NatureEmoticons {

    public static final EmoticonItem[] ITEMS = concat(EmoticonItem.range(0x1F400, 0x1F43E), EmoticonItem.range(0x1F330, 0x1F344));

    /**
     * Copies a to the start and b right after it, keeping the order of both.
     */
    private static EmoticonItem[] concat(EmoticonItem[] a, EmoticonItem[] b) {
        EmoticonItem[] all = new EmoticonItem[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}

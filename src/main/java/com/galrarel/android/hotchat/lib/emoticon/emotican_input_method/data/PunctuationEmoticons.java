/*
 * Supplies a tab whose items are listed one by one rather than taken from a range.
 */
package com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data;

import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;

/**
 * The punctuation tab: hearts, marks and signs.
 */
public class PunctuationEmoticons {

    /**
     * Holds 28 code points in display order, which fill exactly the 7 by 4 grid of one
     * EmoticonInputPage.
     */
    public static final EmoticonItem[] ITEMS = EmoticonItem.of(0x2764, 0x1F494, 0x1F495, 0x1F496, 0x1F497, 0x1F498, 0x1F499, 0x1F49A, 0x1F49B, 0x1F49C, 0x2714, 0x2716, 0x2757, 0x2753, 0x2755, 0x2754, 0x2B50, 0x1F4A2, 0x1F4A4, 0x1F4A6, 0x1F4A8, 0x1F4AF, 0x1F51D, 0x1F197, 0x1F195, 0x1F199, 0x1F192, 0x1F193);
}

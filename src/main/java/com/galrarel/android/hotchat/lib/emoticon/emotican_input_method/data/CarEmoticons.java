package com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data;

import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;

/**
 * The cars tab: transport and map symbols (U+1F680 to U+1F6C5).
 */
public class CarEmoticons {

    public static final EmoticonItem[] ITEMS = EmoticonItem.range(0x1F680, 0x1F6C5);
}

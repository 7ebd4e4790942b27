package com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data;

import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;

/**
 * The objects tab: celebrations, sports and things (U+1F380 to U+1F3CA).
 */
public class ObjectEmoticons {

    public static final EmoticonItem[] ITEMS = EmoticonItem.range(0x1F380, 0x1F3CA);
}

package com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data;

import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;

/**
 * The people tab: the emoticon faces and hand gestures (U+1F600 to U+1F64F).
 */
public class PeopleEmoticons {

    public static final EmoticonItem[] ITEMS = EmoticonItem.range(0x1F600, 0x1F64F);
}

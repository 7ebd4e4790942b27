package com.galrarel.android.hotchat.core.pinyin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Contact and country lists sort and filter by the pinyin of Chinese names. */
@RunWith(RobolectricTestRunner.class)
public class PinyinHelperTest {

    @Test
    public void chineseBecomesTonelessPinyinAndLatinStays() {
        assertEquals("zhangsan", PinyinHelper.toPinyin("\u5f20\u4e09"));
        assertEquals("abczhong", PinyinHelper.toPinyin("ABC\u4e2d"));
        assertEquals("", PinyinHelper.toPinyin(""));
    }
}

/*
 * Pins the results of small helpers in StringUtils, PhoneUtils and IdCardUtils, putting inputs
 * that must pass next to inputs that must fail. The checks cover null and empty text, null-aware
 * equality, URL and array membership, and joining. They also cover eleven-digit phone numbers,
 * email shape, and 18-character ID cards with a date and a check character. The last two tests
 * cover the size span from highlight and the reading of a log upload reply.
 */
package com.galrarel.android.hotchat.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The text checks the screens branch on: empty and equal texts, phone numbers and ID cards, the
 * income label's enlarged part, and the log upload's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void emptyAndEqual() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // A single space does not count as empty, so no trimming takes place.
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isEqual(null, null));
        assertFalse(StringUtils.isEqual(null, "a"));
        assertFalse(StringUtils.isEqual("a", null));
        // new String makes a separate object, so equality must compare contents, not references.
        assertTrue(StringUtils.isEqual("a", new String("a")));
        assertTrue(StringUtils.isUrl("https://x.example/a"));
        assertFalse(StringUtils.isUrl("2"));
        assertTrue(StringUtils.contains(new int[]{0, 3, 7}, 7));
        assertFalse(StringUtils.contains(new int[]{0, 3, 7}, 4));
        // Non-text elements are written as text: the Integer 1 becomes "1".
        assertEquals("a/1/b", StringUtils.join("/", Arrays.asList("a", 1, "b")));
    }

    @Test
    public void phoneNumbersAreElevenDigitsWithoutSpaces() {
        assertTrue(PhoneUtils.isPhoneNumber("13800138000"));
        // The register watcher formats a valid number with spaces and is called again with it:
        // the spaced form must not count, or it would format forever.
        assertFalse(PhoneUtils.isPhoneNumber("138 0013 8000"));
        // Ten digits are one too few.
        assertFalse(PhoneUtils.isPhoneNumber("1380013800"));
        // Eleven digits with a leading 2 fail, so the first digit is checked as well.
        assertFalse(PhoneUtils.isPhoneNumber("23800138000"));
        assertTrue(PhoneUtils.isEmail("a.b@mail.example.com"));
        assertFalse(PhoneUtils.isEmail("a.b@"));
    }

    @Test
    public void idCardNeedsDateAndCheckCharacter() {
        assertTrue(IdCardUtils.isValidIdCard("11010519491231002X"));
        // A lowercase x check character is also accepted.
        assertTrue(IdCardUtils.isValidIdCard("11010519491231002x"));
        // Identical to the valid number except for its last character, so a wrong check character
        // fails.
        assertFalse(IdCardUtils.isValidIdCard("110105194912310021"));
        // Here the date part reads month 13, which fails.
        assertFalse(IdCardUtils.isValidIdCard("110105194913310021"));
        // Seventeen characters are too short.
        assertFalse(IdCardUtils.isValidIdCard("11010519491231002"));
    }

    @Test
    public void highlightEnlargesAllButTheEnd() {
        // One AbsoluteSizeSpan of size 14 over indices 0 to 5 enlarges "+0.50", while " yuan"
        // keeps its normal size.
        SpannableString s = StringUtils.highlight("+0.50 yuan", 14, 0, 5);
        AbsoluteSizeSpan[] spans = s.getSpans(0, s.length(), AbsoluteSizeSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, s.getSpanStart(spans[0]));
        assertEquals(5, s.getSpanEnd(spans[0]));
        assertEquals(14, spans[0].getSize());
        // A range that reaches the end of the text, 0 to 2 on "ab", gives no span at all.
        assertEquals(0, StringUtils.highlight("ab", 14, 0, 2).getSpans(0, 2, AbsoluteSizeSpan.class).length);
    }

    @Test
    public void logReplyCountsOnlyWhenAccepted() {
        assertEquals("{\"result\":\"success\"}", StringUtils.parseResponse("{\"result\":\"success\"}"));
        // JSON whose result is anything other than success gives null.
        assertNull(StringUtils.parseResponse("{\"result\":\"fail\"}"));
        // A reply that is not JSON also gives null.
        assertNull(StringUtils.parseResponse("<html></html>"));
        // Null input gives null rather than throwing.
        assertNull(StringUtils.parseResponse(null));
    }
}

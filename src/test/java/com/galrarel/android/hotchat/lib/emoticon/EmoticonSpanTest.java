/*
 * Puts an input box and the emoticon keyboard into a plain activity and wires the keyboard's
 * listener to EmoticonHelper. It then opens the nature tab, clicks the first emoticon on its page
 * and checks the input's text and spans. Deleting the emoticon's characters must remove its span.
 * The same text, set as a plain String on an EmoticonTextView, must get its span back at that
 * view's own size.
 */
package com.galrarel.android.hotchat.lib.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.EmoticonInputPage;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.data.NatureEmoticons;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;
import com.galrarel.android.hotchat.lib.emoticon.span.EmoticonSpanHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * An emoticon picked on the keyboard goes into the input box as its text, is drawn at the
 * emoticon size there and in the chat bubble, and the message text reads back unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibApplication.class)
public class EmoticonSpanTest {

    @Test
    public void pickedEmoticonRoundTrip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EmoticonEditText input = new EmoticonEditText(activity);
        // The input's span must report this size of 40, asserted further down.
        input.setEmoticonSize(40);
        EmoticonInputMethod keyboard = new EmoticonInputMethod(activity);
        // This listener is the only link between the keyboard and the input. Emoticon clicks
        // become insertions at the cursor, and the delete button becomes a delete key.
        keyboard.setOnEmoticonClickedListener(new EmoticonInputMethod.OnEmoticonClickListener() {
            @Override
            public void onEmoticonClicked(EmoticonItem item) {
                EmoticonHelper.insertEmoticon(input, item);
            }

            @Override
            public void onDeleteClicked(View view) {
                EmoticonHelper.sendDeleteKey(input);
            }
        });
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(input);
        root.addView(keyboard, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        activity.setContentView(root);
        // Runs posted main-thread work after setContentView, so the keyboard's pages exist before
        // the tab is clicked.
        ShadowLooper.idleMainLooper();

        input.setText("hi ");
        // Cursor at index 3, right after "hi ", so the emoticon must start at 3.
        input.setSelection(3);
        keyboard.findViewById(R.id.emojis_tab_1_nature).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) keyboard.getChildAt(0);
        // The nature tab selects pager item 3.
        assertEquals(3, pager.getCurrentItem());
        EmoticonItem first = NatureEmoticons.ITEMS[0];
        EmoticonInputPage page = null;
        // Each pager child wraps an EmoticonInputPage as its first child. The wanted page is the
        // one whose first adapter item is the very same object as NatureEmoticons.ITEMS[0].
        for (int i = 0; i < pager.getChildCount(); i++) {
            EmoticonInputPage candidate = (EmoticonInputPage) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            if (candidate.getAdapter().getCount() > 0 && candidate.getAdapter().getItem(0) == first) {
                page = candidate;
            }
        }
        assertNotNull(page);
        // Fires the page's item click for position 0, as a tap on its first cell would.
        page.performItemClick(null, 0, 0);
        // An item whose text is "!" is inserted directly. The single span found below shows that
        // this text gets no span.
        EmoticonHelper.insertEmoticon(input, new EmoticonItem("!"));

        Editable text = input.getText();
        String sent = text.toString();
        // The text stays plain: "hi ", then the emoticon's text, then "!".
        assertEquals("hi " + first.getText() + "!", sent);
        EmoticonSpanHelper.EmoticonSpan[] spans = text.getSpans(0, text.length(), EmoticonSpanHelper.EmoticonSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        // The span covers exactly the emoticon text. For a text of 4 characters it would run from
        // 3 to 7.
        assertEquals(3 + first.getText().length(), text.getSpanEnd(spans[0]));
        assertEquals(40, spans[0].getSize());

        // Deleting the emoticon takes its span with it.
        text.delete(3, 3 + first.getText().length());
        assertEquals(0, text.getSpans(0, text.length(), EmoticonSpanHelper.EmoticonSpan.class).length);

        EmoticonTextView bubble = new EmoticonTextView(activity);
        bubble.setEmoticonSize(30);
        // The bubble gets a plain String with no spans, so the text view must find the emoticon
        // from the characters alone.
        bubble.setText(sent);
        CharSequence shown = bubble.getText();
        assertEquals(sent, shown.toString());
        EmoticonSpanHelper.EmoticonSpan[] bubbleSpans = ((Spanned) shown).getSpans(0, shown.length(),
                EmoticonSpanHelper.EmoticonSpan.class);
        assertEquals(1, bubbleSpans.length);
        // The bubble's span uses 30, its own size, not the input's 40.
        assertEquals(30, bubbleSpans[0].getSize());
    }
}

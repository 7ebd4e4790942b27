/*
 * Checks the country list's letter index in two parts. First, PinyinComparator orders SortModel
 * rows. Second, SideBar turns the y of a touch into a letter, and LetterIndexAdapter turns that
 * letter into a row position. The first test sorts the rows, builds the adapter over them, and
 * wires the side bar to the adapter, a TextView and a listener. It then sends down, move and up
 * events through dispatchTouchEvent. The second test checks that a lone up event reports nothing.
 * Both tests lay the bar out 270 px high.
 */
package com.galrarel.android.hotchat.ui.letterview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.adapter.LetterIndexAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The country list's letter index: rows sorted A to Z with "#" last, and a touch on the side bar
 * naming the letter under the finger, which the list turns into the row to jump to.
 */
@RunWith(RobolectricTestRunner.class)
public class LetterIndexTest {

    /**
     * The sort letter is set directly, not derived from the name, so each row's section is exactly
     * the one given.
     */
    private static SortModel row(String name, String letter) {
        SortModel m = new SortModel();
        m.setName(name);
        m.setSortLetter(letter);
        return m;
    }

    /**
     * A single-pointer event at x = 5, inside the 20 px wide bar, at the given y, with down time
     * and event time both now; the last 0 is the meta state.
     */
    private static MotionEvent touch(int action, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 5, y, 0);
    }

    @Test
    public void sortedRowsAndSideBarLookup() {
        List<SortModel> rows = new ArrayList<SortModel>();
        rows.add(row("Zambia", "Z"));
        rows.add(row("1st", "#"));
        rows.add(row("Chile", "C"));
        rows.add(row("Angola", "A"));
        rows.add(row("China", "C"));
        // Rows sharing "C" keep name order, Chile before China. "#" sorts after "Z" even though
        // the character '#' comes before 'A'.
        Collections.sort(rows, new PinyinComparator());
        assertEquals("Angola", rows.get(0).getName());
        assertEquals("Chile", rows.get(1).getName());
        assertEquals("China", rows.get(2).getName());
        assertEquals("Zambia", rows.get(3).getName());
        assertEquals("1st", rows.get(4).getName());

        LetterIndexAdapter adapter = new LetterIndexAdapter(RuntimeEnvironment.getApplication(), rows);
        SideBar sideBar = new SideBar(RuntimeEnvironment.getApplication());
        sideBar.setSectionIndexer(adapter);
        TextView shown = new TextView(RuntimeEnvironment.getApplication());
        sideBar.setShowView(shown);
        final String[] touched = new String[1];
        sideBar.setTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                touched[0] = s;
            }
        });
        // 27 letters (A to Z, #) in 270 px: 10 px each, so y = 25 is the third letter.
        sideBar.layout(0, 0, 20, 270);

        sideBar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 25));
        assertEquals("C", touched[0]);
        assertEquals("C", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
        // After sorting, Chile at index 1 is the first "C" row, so the adapter answers with the
        // first position whose letter matches.
        assertEquals(1, adapter.getPositionForSection(touched[0].charAt(0)));

        // y = 269 lies in the last 10 px band, 260 to 270, which is "#". That section starts at
        // index 4, the "1st" row.
        sideBar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 269));
        assertEquals("#", touched[0]);
        assertEquals(4, adapter.getPositionForSection(touched[0].charAt(0)));
        // A finger past the bar's bottom (y = 500) still leaves "#" as the reported letter.
        sideBar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 500));
        assertEquals("#", touched[0]);
        // y = 15 is in the second band, 10 to 20, which is "B". No row carries "B", so the adapter
        // answers -1.
        sideBar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15));
        assertEquals("B", touched[0]);
        assertEquals(-1, adapter.getPositionForSection(touched[0].charAt(0)));

        // Lifting the finger hides the popup TextView again, leaving it INVISIBLE rather than
        // GONE.
        sideBar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 15));
        assertEquals(View.INVISIBLE, shown.getVisibility());
    }

    @Test
    public void noTouchNoLetter() {
        SideBar sideBar = new SideBar(RuntimeEnvironment.getApplication());
        final String[] touched = new String[1];
        sideBar.setTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                touched[0] = s;
            }
        });
        sideBar.layout(0, 0, 20, 270);
        // An up event with no down before it never calls the listener, so the slot stays null.
        sideBar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 25));
        assertNull(touched[0]);
    }
}

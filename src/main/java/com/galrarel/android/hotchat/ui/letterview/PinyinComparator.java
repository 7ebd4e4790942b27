package com.galrarel.android.hotchat.ui.letterview;

import java.util.Comparator;

/**
 * Orders rows by their sort letter, A to Z, with the "#" rows (names that start with no letter)
 * last. Rows under the same letter compare equal, so a stable sort keeps their order.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = o1.getSortLetter();
        String l2 = o2.getSortLetter();
        boolean other1 = "#".equals(l1);
        boolean other2 = "#".equals(l2);
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return l1.compareTo(l2);
    }
}

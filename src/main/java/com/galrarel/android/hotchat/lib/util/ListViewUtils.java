/*
 * Sets a ListView's height to the sum of its measured rows plus dividers, so it shows every row
 * without scrolling.
 */
package com.galrarel.android.hotchat.lib.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

    public static void setListViewHeight(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each freshly built row reports its
            // natural height.
            mView.measure(0, 0);
            totalHeight += mView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // One divider sits between each pair of rows: 3 rows of 50 with a divider of 2 give 150 +
        // 4 = 154, and an empty adapter gives 0.
        layoutParams.height = totalHeight + (listView.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
    }
}

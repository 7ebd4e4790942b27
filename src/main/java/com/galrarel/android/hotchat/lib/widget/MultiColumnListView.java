package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galrarel.android.hotchat.lib.widget.internal.PLA_AbsListView;

/**
 * The list the pull-to-refresh MListView extends; its rows are laid out in one column.
 */
public class MultiColumnListView extends PLA_AbsListView {

    public MultiColumnListView(Context context) {
        super(context);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

package com.galrarel.android.hotchat.lib.widget.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The list base of the pull-to-refresh lists, on top of the platform ListView. Its short member
 * names are the ones the list code calls: c is the scroll listener, c(View) adds a header view
 * and e(View) a footer view.
 */
public abstract class PLA_AbsListView extends ListView {

    /**
     * The scroll listener: a(view, scrollState) when the scroll state changes, a(view, first,
     * visibleCount, totalCount) as the list scrolls.
     */
    public interface c {
        void a(PLA_AbsListView view, int scrollState);

        void a(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public PLA_AbsListView(Context context) {
        super(context);
    }

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(final c listener) {
        super.setOnScrollListener(listener == null ? null : new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listener.a(PLA_AbsListView.this, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.a(PLA_AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public void c(View header) {
        addHeaderView(header);
    }

    public void e(View footer) {
        addFooterView(footer);
    }
}

package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that tells its callback the page it settled on and whether that page is the first
 * (left edge) or the last (right edge).
 */
public class DirectionViewPager extends ViewPager {

    public interface PageChangeCallback {
        void onEdgeStateChanged(boolean leftState, boolean rightState);

        void onPageChanged(int position);
    }

    private PageChangeCallback callback;

    public DirectionViewPager(Context context) {
        this(context, null);
    }

    public DirectionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (callback != null) {
                    int count = getAdapter() == null ? 0 : getAdapter().getCount();
                    callback.onPageChanged(position);
                    callback.onEdgeStateChanged(position == 0, position == count - 1);
                }
            }
        });
    }

    public void setChangeViewCallback(PageChangeCallback callback) {
        this.callback = callback;
    }
}

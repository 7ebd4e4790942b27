package com.galrarel.android.hotchat.lib.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * A PagerAdapter that reuses the views of pages that left the pager: createItemView makes a page
 * view only when none is free, and bindItemView fills it for a position.
 */
public abstract class RecycleViewPager extends PagerAdapter {

    private final LinkedList<View> recycled = new LinkedList<View>();

    protected abstract View createItemView();

    protected abstract void bindItemView(View view, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = recycled.isEmpty() ? createItemView() : recycled.removeFirst();
        bindItemView(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycled.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

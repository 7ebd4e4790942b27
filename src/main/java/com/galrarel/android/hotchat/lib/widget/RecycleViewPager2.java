package com.galrarel.android.hotchat.lib.widget;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PagerAdapter whose page views are made per position by createItemView and kept while they are
 * in the pager, so getItemView can hand them out.
 */
public abstract class RecycleViewPager2 extends PagerAdapter {

    private final SparseArray<View> itemViews = new SparseArray<View>();

    protected abstract View createItemView(int position);

    /**
     * The page view of the position while it is in the pager, else null.
     */
    public View getItemView(int position) {
        return itemViews.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(position);
        itemViews.put(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (itemViews.get(position) == object) {
            itemViews.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

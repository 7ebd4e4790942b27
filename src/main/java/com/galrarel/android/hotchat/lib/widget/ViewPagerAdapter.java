/*
 * PagerAdapter over a list of ready-made views; each page's key object is the view itself, added
 * to the container when a page is instantiated and removed when it is destroyed.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<? extends View> views;

    public ViewPagerAdapter() {
    }

    public ViewPagerAdapter(List<? extends View> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, which is what the no-argument constructor yields.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity works because instantiateItem returns the page view as its own key.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view goes in at child index 0 of the container, and the same view is returned as the
        // page key.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

}

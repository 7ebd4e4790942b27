/*
 * Wraps a StickyListHeadersAdapter so that each list row is a vertical LinearLayout holding the
 * adapter's header view and then its row view. Only the header of a row that begins a group is
 * visible. Data changes in the wrapped adapter are forwarded to the wrapper. Other adapter types
 * are passed to ListView unchanged.
 */
package com.galrarel.android.hotchat.lib.widget.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that shows the header of each group of a StickyListHeadersAdapter above the group's
 * first row.
 */
public class ExpandableStickyListHeadersListView extends ListView {

    /**
     * Runs the expand and collapse animations of the groups; set by the screen.
     */
    public interface IAnimationExecutor {
    }

    private IAnimationExecutor animExecutor;

    public ExpandableStickyListHeadersListView(Context context) {
        super(context);
    }

    public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimExecutor(IAnimationExecutor animExecutor) {
        this.animExecutor = animExecutor;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyListHeadersAdapter) {
            // The list then talks to the wrapper, while counts, items, ids and view types still
            // come from the delegate.
            adapter = new HeaderAdapter((StickyListHeadersAdapter) adapter);
        }
        super.setAdapter(adapter);
    }

    /**
     * Each row is the adapter's row view below, when the row starts a group, its header view.
     */
    private static class HeaderAdapter extends BaseAdapter {

        private final StickyListHeadersAdapter delegate;

        HeaderAdapter(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
            // Without this forwarding, the list would not refresh when the caller notifies the
            // delegate.
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /** The adapters give a group's first row its own position as header id and every other row 0. */
        boolean startsGroup(int position) {
            // For example, with groups starting at rows 0 and 3, row 3 has header id 3 and shows
            // its header, while row 4 has id 0 and its header is hidden.
            return position == 0 || delegate.getHeaderId(position) == position;
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            // Reporting the delegate's view types means a recycled wrapper only reaches a row of
            // the same type, so the old inner row can be handed back to the delegate.
            return delegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return delegate.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout wrapper;
            View oldHeader = null;
            View oldRow = null;
            // A LinearLayout with exactly two children is taken to be a wrapper built here. Its
            // old header and row are removed so the delegate can reuse them and they can be
            // re-added in order.
            if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
                wrapper = (LinearLayout) convertView;
                oldHeader = wrapper.getChildAt(0);
                oldRow = wrapper.getChildAt(1);
                wrapper.removeAllViews();
            } else {
                wrapper = new LinearLayout(parent.getContext());
                wrapper.setOrientation(LinearLayout.VERTICAL);
            }
            View header = delegate.getHeaderView(position, oldHeader, wrapper);
            // GONE, unlike INVISIBLE, takes no space, so rows inside a group show no gap.
            header.setVisibility(startsGroup(position) ? View.VISIBLE : View.GONE);
            View row = delegate.getView(position, oldRow, wrapper);
            // The header is added first, which puts it above the row in the vertical layout.
            wrapper.addView(header);
            wrapper.addView(row);
            return wrapper;
        }
    }
}

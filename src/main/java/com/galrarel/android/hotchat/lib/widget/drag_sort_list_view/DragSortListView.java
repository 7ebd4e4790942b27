package com.galrarel.android.hotchat.lib.widget.drag_sort_list_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows the user reorders: a long press picks a row up, and letting go over
 * another row reports the move to the drop listener, which reorders the data.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < getHeaderViewsCount()) {
                    return false;
                }
                dragFrom = position - getHeaderViewsCount();
                view.setAlpha(0.5F);
                return true;
            }
        });
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * Called before the caller takes the row's item out of its data: the list is refreshed once
     * the caller has done so.
     */
    public void removeItem(int position) {
        post(new Runnable() {
            @Override
            public void run() {
                ListAdapter adapter = getAdapter();
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragFrom != INVALID_POSITION) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int from = dragFrom;
                dragFrom = INVALID_POSITION;
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setAlpha(1F);
                }
                int to = pointToPosition((int) event.getX(), (int) event.getY()) - getHeaderViewsCount();
                int count = getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
                if (action == MotionEvent.ACTION_UP && to >= 0 && to < count && to != from && dropListener != null) {
                    dropListener.drop(from, to);
                }
                // The list itself sees the gesture end as cancelled, so no row click follows.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}

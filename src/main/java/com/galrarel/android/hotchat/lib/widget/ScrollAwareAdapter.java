/*
 * Base list adapter that also listens for scroll state, tracking whether its attached ListView is
 * moving so that subclasses can check isScrolling while binding rows and defer costly work. When a
 * scroll ends, it passes each visible child to updateItemView. Only events from the list given to
 * attachListView count. That call also picks the mode: treat any movement as scrolling, or only
 * flings.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galrarel.android.hotchat.lib.util.PhoneUtils;

public abstract class ScrollAwareAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	public boolean enabled = true;

	protected boolean scrolling;
	/**
	 * True means any non-idle state counts as scrolling; false means only flings do. Set from
	 * PhoneUtils.shouldPauseOnScroll in attachListView.
	 */
	protected boolean legacyScroll;

	protected Context context;
	private ListView listView;

	protected ScrollAwareAdapter() {
	}

	protected ScrollAwareAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Passes each child currently laid out in listView to updateItemView; attachListView must have
	 * run first, since listView starts null.
	 */
	private void refreshVisibleItems() {
		int visCount = listView.getChildCount();
		for (int i = 0; i < visCount; i++) {
			updateItemView(listView.getChildAt(i));
		}
	}

	protected void updateItemView(View itemView) {
	}

	public void attachListView(ListView listView) {
		this.listView = listView;
		legacyScroll = PhoneUtils.shouldPauseOnScroll();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, not a data item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Events from any other list clear the flag without a refresh.
		if (view != listView) {
			scrolling = false;
			return;
		}
		// Example: in legacy mode TOUCH_SCROLL sets scrolling, then IDLE clears it and refreshes.
		// In the other mode TOUCH_SCROLL alone changes nothing, FLING sets it, and the next
		// TOUCH_SCROLL or IDLE clears it and refreshes.
		if (legacyScroll) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (scrolling) {
					scrolling = false;
					refreshVisibleItems();
				}
			} else {
				scrolling = true;
			}
		} else {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				scrolling = true;
			} else if (scrolling) {
				scrolling = false;
				refreshVisibleItems();
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {
	}

	protected boolean isScrolling() {
		return scrolling;
	}

}

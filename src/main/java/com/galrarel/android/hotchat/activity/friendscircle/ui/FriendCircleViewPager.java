/*
 * ViewPager that decides once per gesture whether a drag is horizontal, keeping the touches for
 * itself, or vertical, letting its parent intercept them. The decision comes from the first move
 * past the touch slop and is reset on each ACTION_DOWN. Which height spec onMeasure passes depends
 * on useAltMeasure, which subclasses set.
 */
package com.galrarel.android.hotchat.activity.friendscircle.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class FriendCircleViewPager extends ViewPager {

	private boolean horizontalDragging = false;
	private boolean verticalDragging = false;
	private float lastTouchX;
	private float lastTouchY;
	private int touchSlop;
	protected boolean useAltMeasure;

	public FriendCircleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private boolean isDragging() {
		return horizontalDragging || verticalDragging;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event starts by blocking parent interception; only the vertical branches and the
		// default case release it again.
		getParent().requestDisallowInterceptTouchEvent(true);
		int event = ev.getAction();
		switch (event) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
			horizontalDragging = false;
			verticalDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging()) {
				float x = ev.getX();
				float y = ev.getY();
				// The horizontal check runs first, so a move past the slop on both axes counts as
				// horizontal unless the vertical movement is larger.
				if (Math.abs(x - lastTouchX) > touchSlop) {
					// Example with a slop of 16: dx 20 and dy 30 count as vertical and free the
					// parent, while dx 20 and dy 10 count as horizontal.
					if (Math.abs(y - lastTouchY) > Math.abs(x - lastTouchX)) {
						getParent().requestDisallowInterceptTouchEvent(false);
						verticalDragging = true;
					} else {
						horizontalDragging = true;
					}
				} else if (Math.abs(y - lastTouchY) > touchSlop) {
					if (Math.abs(y - lastTouchY) > Math.abs(x - lastTouchX)) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					verticalDragging = true;
				}
			}
			if (horizontalDragging) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		// ACTION_UP and ACTION_CANCEL release the parent here. Because getAction is compared
		// unmasked, a second finger's pointer actions land here too.
		default:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// without the flag the width spec is used for both dimensions
		super.onMeasure(widthMeasureSpec, useAltMeasure ? heightMeasureSpec : widthMeasureSpec);
	}

}

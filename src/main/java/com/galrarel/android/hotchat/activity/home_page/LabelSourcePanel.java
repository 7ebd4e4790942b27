/*
 * A grid that never scrolls itself: it swallows move events and measures to its full content
 * height, so a surrounding scroll container does the scrolling.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class LabelSourcePanel extends GridView {

	public LabelSourcePanel(Context context) {
		super(context);
	}

	public LabelSourcePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LabelSourcePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true without dispatching drops drags here, while down and up events still
		// reach the items, so taps work.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's 30-bit size field holds. With
		// AT_MOST, every row is measured.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

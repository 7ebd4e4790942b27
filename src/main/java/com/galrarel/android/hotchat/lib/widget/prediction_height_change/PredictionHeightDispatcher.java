/*
 * Tracks the height the owning layout's onMeasure reports. On a change larger than
 * ScreenUtils.dpToPx(160), it calls onHeightIncrease or onHeightDecrease with the difference,
 * first on the layout itself and then on each direct child that implements HeightChangeListener.
 * The first nonzero height only sets the baseline.
 */
package com.galrarel.android.hotchat.lib.widget.prediction_height_change;

import android.view.View;
import android.view.ViewGroup;

import com.galrarel.android.hotchat.lib.util.ScreenUtils;

public class PredictionHeightDispatcher {

	/**
	 * The view measured height.
	 */
	private int lastHeight;

	/**
	 * The parent view.
	 */
	private ViewGroup parentView;

	/**
	 * Threshold for enable parent listener notification.
	 */
	private final int threshold;

	PredictionHeightDispatcher(ViewGroup parentViewGroup) {
		parentView = parentViewGroup;
		threshold = ScreenUtils.dpToPx(160);
	}

	private void dispatchToChild(View child, int measuredHeight) {
		if (child instanceof HeightChangeListener) {
			if (lastHeight > measuredHeight) {
				if (lastHeight - measuredHeight > threshold) {
					((HeightChangeListener) child).onHeightDecrease(lastHeight - measuredHeight);
				}
			} else {
				if (measuredHeight - lastHeight > threshold) {
					((HeightChangeListener) child).onHeightIncrease(measuredHeight - lastHeight);
				}
			}
		}
	}

	/**
	 * lastHeight follows every change, including unreported ones: with a threshold of 400, steps
	 * from 1800 to 1700 to 1000 report only a 700 decrease, and a change exactly equal to the
	 * threshold is never reported.
	 */
	void onHeightMeasured(int measuredHeight) {
		if (lastHeight == 0) {
			lastHeight = measuredHeight;
		} else if (lastHeight != measuredHeight) {
			dispatchToChild(parentView, measuredHeight);
			// 依次通知直接子View
			int cnt = parentView.getChildCount();
			for (int i = 0; i < cnt; ++ i) {
				dispatchToChild(parentView.getChildAt(i), measuredHeight);
			}
			lastHeight = measuredHeight;
		}
	}
}

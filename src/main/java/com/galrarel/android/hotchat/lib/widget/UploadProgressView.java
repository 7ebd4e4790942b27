/*
 * View that covers the upper part of its padded area with a translucent dark rectangle whose
 * height shrinks as progress goes from 0 to 100, leaving a growing uncovered strip below.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度显示
 */
public class UploadProgressView extends View {

	private int progress;

	private Paint paint = new Paint();

	public UploadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default overlay color, black with alpha 0xBB; setColor replaces it.
		paint.setColor(0xBB000000);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();

		int width = getWidth();
		int height = getHeight();

		// Percent of the padded height still covered. Example: padded height 200 and progress 30
		// give popHeight 70 and a rectangle 140 pixels tall from the top padding; at 100 nothing
		// is drawn.
		int popHeight = 100 - progress;

		if (popHeight > 0) {
			canvas.drawRect(paddingLeft, paddingTop, width - paddingRight,
					paddingTop + (int) ((height - paddingTop - paddingBottom) * 0.01f * popHeight), paint);
		}
	}

	/**
	 * 进度条颜色
	 * @param color
	 */
	public void setColor(int color){
		paint.setColor(color);
		invalidate();
	}

	/**
	 * 设置进度
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Clamped to 0..100 so popHeight stays within 0..100.
		if (progress < 0) {
			progress = 0;
		}
		this.progress = progress > 100 ? 100 : progress;
		invalidate();
	}

}

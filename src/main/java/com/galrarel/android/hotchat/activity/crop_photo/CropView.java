/*
 * Draws the dimmed frame around a crop rectangle centered in the view. Four shadow rectangles
 * cover everything outside it, and four lines outline it. The setters only store values and do not
 * invalidate, so they take effect on the next draw; the activity sets them all in onCreate.
 */
package com.galrarel.android.hotchat.activity.crop_photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galrarel.android.hotchat.lib.util.ScreenUtils;

public class CropView extends View {

	public static int defaultShadowColor = 0x77000000;
	public static int defaultLineColor = 0xffffffff;
	public static float defaultLineWidth = 2.0f;

	private int horizontalMargin;
	private int shadowColor = defaultShadowColor;
	private int lineColor = defaultLineColor;
	private float lineWidth = defaultLineWidth;
	private Paint paint;

	/**
	 * Defaults to the screen width, which gives a square box when the view spans the full screen
	 * width.
	 */
	private int clipHeight;

	public CropView(Context context) {
		this(context, null);
	}

	@SuppressWarnings("unused")
	public CropView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		clipHeight = ScreenUtils.getScreenWidth();
	}

	public void setClipSize(int width, int height) {
		// The margin is taken from the screen width, not the view width, so it centers the box
		// only when the view is as wide as the screen. Example: screen 1080 and width 1000 give 40
		// px on each side.
		horizontalMargin = (ScreenUtils.getScreenWidth() - width) / 2;
		clipHeight = height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();
		paint.setColor(shadowColor);
		// The top and bottom shadows leave a centered band of clipHeight. Example: h 1800 and
		// clipHeight 1080 shade 0–360 and 1440–1800.
		canvas.drawRect(0, 0, w, (h - clipHeight) / 2, paint);

		canvas.drawRect(0, (clipHeight + h) / 2, w, h, paint);

		// The side shadows cover only the band's height, so they do not overlap the top and bottom
		// shadows.
		canvas.drawRect(0, (h - clipHeight) / 2, horizontalMargin, (clipHeight + h) / 2, paint);
		canvas.drawRect(w - horizontalMargin, (h - clipHeight) / 2, w, (clipHeight + h) / 2, paint);

		paint.setColor(lineColor);
		paint.setStrokeWidth(lineWidth);

		canvas.drawLine(horizontalMargin, (h - clipHeight) / 2, w - horizontalMargin, (h - clipHeight) / 2, paint);
		canvas.drawLine(horizontalMargin, (clipHeight + h) / 2, w - horizontalMargin, (clipHeight + h) / 2, paint);

		canvas.drawLine(horizontalMargin, (h - clipHeight) / 2, horizontalMargin, (clipHeight + h) / 2, paint);
		canvas.drawLine(w - horizontalMargin, (h - clipHeight) / 2, w - horizontalMargin, (clipHeight + h) / 2, paint);

	}

	public void setLineColor(int color) {
		lineColor = color;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setShadowColor(int color) {
		shadowColor = color;
	}
}

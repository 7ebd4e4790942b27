/*
 * Dims the full-width strips above and below a centered band of height clipHeight, with no side
 * shadows or outline. The band defaults to the screen width, and setArea changes it without
 * invalidating, so a new size shows on the next draw.
 */
package com.galrarel.android.hotchat.activity.crop_photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galrarel.android.hotchat.lib.util.ScreenUtils;

public class CutShadowView extends View {

	public static int defaultShadowColor = 0x77000000;
	private int shadowColor = defaultShadowColor;
	private Paint paint;

	private int clipHeight;

	public CutShadowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CutShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		clipHeight = ScreenUtils.getScreenWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();
		paint.setColor(shadowColor);
		canvas.drawRect(0, 0, w, (h - clipHeight) / 2, paint);

		canvas.drawRect(0, (clipHeight + h) / 2, w, h, paint);

	}

	public void setArea(int clipHeight) {
		this.clipHeight = clipHeight;
	}
}

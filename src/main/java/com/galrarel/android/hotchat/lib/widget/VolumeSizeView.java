/*
 * View that draws a filled circle at its center whose radius is a 0..1 fraction of half the view
 * width. The color comes from the first attribute of the VolumeSizeView styleable and defaults to
 * opaque red.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galrarel.android.hotchat.R;

/**
 * 音量显示
 */
public class VolumeSizeView extends View {

	private float size;

	private Paint paint;

	public VolumeSizeView(Context context) {
		this(context, null);
	}

	public VolumeSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int color = 0xFFFF0000;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VolumeSizeView);
			// Index 0 is the first attribute declared in R.styleable.VolumeSizeView, read as an
			// int color with red as fallback.
			color = a.getInt(0, 0xFFFF0000);
			a.recycle();
		}
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Example: width 100 and size 0.5 give r 50 and radius 25 at (50, height/2). Only the
		// width sets the radius, so in a view shorter than it is wide a full-size circle is cut at
		// top and bottom.
		int r = getWidth() >> 1;
		float cr = r * size;

		canvas.drawCircle(r, getHeight() >> 1, cr, paint);
	}

	/**
	 * 圆圈颜色
	 * @param color
	 */
	public void setColor(int color) {
		// There is no invalidate here, so the new color shows on the next redraw.
		paint.setColor(color);
	}

	/**
	 * 设置圆圈大小，范围在0~1之间，0即为隐藏，1则填满显示区域
	 * @param size
	 */
	public void setSize(float size) {
		if (size < 0) {
			size = 0;
		}
		this.size = size > 1 ? 1 : size;
		invalidate();
	}

}

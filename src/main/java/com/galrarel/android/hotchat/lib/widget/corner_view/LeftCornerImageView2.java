/*
 * ImageView whose content is clipped to CornerClipHelper's left-arrow bubble outline: onDraw sets
 * the clip, lets ImageView draw inside it, then restores the canvas.
 */
package com.galrarel.android.hotchat.lib.widget.corner_view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角及左边箭头裁剪的图片显示
 */
public class LeftCornerImageView2 extends ImageView {

	private CornerClipHelper cornerHelper;

	public LeftCornerImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		cornerHelper = new CornerClipHelper(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		cornerHelper.clipLeftCorner(this, canvas);
		// Only what onDraw paints is clipped; View.draw paints the background before onDraw runs.
		super.onDraw(canvas);
		cornerHelper.restoreCanvas(canvas);
	}

}

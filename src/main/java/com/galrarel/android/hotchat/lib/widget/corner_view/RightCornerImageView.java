/*
 * Same shader drawing as LeftCornerImageView, but only a rounded rectangle ending arrowWidth short
 * of the right padding is filled. No triangle is drawn, so that right strip stays empty.
 */
package com.galrarel.android.hotchat.lib.widget.corner_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片显示，右边留出箭头宽度
 */
public class RightCornerImageView extends ImageView {

	private Paint paint;
	private Path path;
	private int cornerX;
	private int cornerY;
	private int arrowWidth;
	private int arrowHeight;
	private int arrowOffset;

	public RightCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float scale = getResources().getDisplayMetrics().density;

		cornerX = (int) (4 * scale + 0.5f);
		cornerY = (int) (4 * scale + 0.5f);
		arrowWidth = (int) (6 * scale);
		arrowOffset = (int) (16 * scale);
		arrowHeight = (int) (8 * scale);
		path = new Path();
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = new Rect();
		r.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		Bitmap bitmap;
		Drawable drawable = getDrawable();
		// A bitmap drawable is used directly; View's own draw is skipped, so no background is
		// painted.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Other drawables are first rendered, background included, into a new view-sized
			// bitmap on each draw.
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvasTemp = new Canvas(bitmap);
			super.draw(canvasTemp);
		}

		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();

		Rect r2 = new Rect(0, 0, bw, bh);

		Matrix m = new Matrix();

		// Fitted into the full padded rect, so any part of the image falling in the right
		// arrowWidth strip lies outside the body and is not shown. Example: density 2 gives
		// arrowWidth 12, so a 200-pixel padded width leaves a body 188 wide.
		m.setRectToRect(new RectF(r2), new RectF(r), Matrix.ScaleToFit.CENTER);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		shader.setLocalMatrix(m);
		paint.setShader(shader);

		RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight() - arrowWidth, getHeight() - getPaddingBottom());
		canvas.drawRoundRect(rect, cornerX, cornerY, paint);
	}

}

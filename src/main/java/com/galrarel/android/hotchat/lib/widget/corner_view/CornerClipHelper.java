/*
 * Clips a canvas to a chat-bubble outline: a rounded rectangle plus a small triangular arrow on
 * the left or right edge, with sizes in dp scaled by display density. Each clip call saves the
 * canvas, and the caller must call restoreCanvas after drawing. One Path is reused for both the
 * body and the arrow.
 */
package com.galrarel.android.hotchat.lib.widget.corner_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * 箭头圆角裁剪
 */
public class CornerClipHelper {

	private int radius;
	private int arrowWidth;
	private int arrowTop;
	private int arrowHeight;

	private Path path;

	CornerClipHelper(Context context) {
		float scale = context.getResources().getDisplayMetrics().density;

		// Corner 4 dp, arrow 6 dp wide, starting 16 dp from the top and 8 dp tall; at density 2
		// that is 8, 12, 32 and 16 pixels.
		radius = (int) (4 * scale);
		arrowWidth = (int) (6 * scale);
		arrowTop = (int) (16 * scale);
		arrowHeight = (int) (8 * scale);

		path = new Path();
	}

	void restoreCanvas(Canvas canvas) {
		canvas.restore();
	}

	void clipRightCorner(View view, Canvas canvas) {
		int width = view.getWidth();
		int height = view.getHeight();
		// This save is undone only by restoreCanvas; without that call the clip stays on the
		// canvas for later drawing.
		canvas.save();
		path.reset();
		// The body stops arrowWidth short of the right edge to leave room for the arrow.
		path.addRoundRect(new RectF(0, 0, width - arrowWidth, height), radius, radius, Path.Direction.CCW);
		canvas.clipPath(path);
		// 右边的箭头三角区域
		path.reset();
		path.moveTo(width - arrowWidth, arrowTop);
		path.lineTo(width, arrowTop + (arrowHeight >> 1));
		path.lineTo(width - arrowWidth, arrowTop + arrowHeight);
		path.close();
		// UNION adds the triangle to the body clip. Intersecting would keep only their overlap.
		// Example with density 2 and width 200: base from (188, 32) to (188, 48), tip at (200,
		// 40).
		canvas.clipPath(path, Region.Op.UNION);
	}

	void clipLeftCorner(View view, Canvas canvas) {
		int width = view.getWidth();
		int height = view.getHeight();
		canvas.save();
		path.reset();
		// Mirror of clipRightCorner: the body starts arrowWidth from the left and the arrow tip
		// touches x 0.
		path.addRoundRect(new RectF(arrowWidth, 0, width, height), radius, radius, Path.Direction.CCW);
		canvas.clipPath(path);
		// 左边的箭头三角区域
		path.reset();
		path.moveTo(arrowWidth, arrowTop);
		path.lineTo(0, arrowTop + (arrowHeight >> 1));
		path.lineTo(arrowWidth, arrowTop + arrowHeight);
		path.close();
		canvas.clipPath(path, Region.Op.UNION);
	}

}

package com.galrarel.android.hotchat.lib.widget;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Clips a view's drawing to its bounds with four corner radii, for RoundImageView7 and
 * RoundUploadProgressView2.
 */
class CornerRadii {

    private final float[] radii = new float[8];
    private final Path path = new Path();

    /**
     * In the order left top, right top, left bottom, right bottom.
     */
    void set(int leftTop, int rightTop, int leftBottom, int rightBottom) {
        radii[0] = radii[1] = leftTop;
        radii[2] = radii[3] = rightTop;
        radii[4] = radii[5] = rightBottom;
        radii[6] = radii[7] = leftBottom;
    }

    /**
     * Saves the canvas; the caller restores it after drawing.
     */
    void clip(View view, Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, view.getWidth(), view.getHeight()), radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
    }
}

/*
 * Draws a horizontal bar that fills from the left edge to a fraction of the view's width, in one
 * fixed colour. setProgress clamps the fraction and asks for a redraw, and onDraw turns it into a
 * rectangle.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar filled from the left to the given fraction of its width (0 to 1).
 */
public class ProgressView extends View {

    /**
     * Always kept between 0 and 1 by setProgress, so the bar never goes past either edge.
     */
    private float progress;
    private final Paint paint = new Paint();

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3399ff"));
    }

    public void setProgress(float progress) {
        // For example, 1.5 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0F, Math.min(1F, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width 200 and progress 0.25 give a rectangle from x 0 to 50 across the full height.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}

/*
 * Draws a circular progress ring: a translucent full circle as the track, a white arc for the
 * progress, and the percentage as text in the centre. setProgress clamps the value to 0 to MAX and
 * schedules a redraw. Sizes are worked out from the view's current size on each draw.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100), with the percentage in
 * its middle: the download state of a video.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // postInvalidate lets this be called from a thread other than the UI thread.
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke scales with the width but never drops below 2 pixels. A width of 150 gives
        // 10, and a width of 20 gives 2.
        float stroke = Math.max(2F, getWidth() / 15F);
        // Subtracting the whole stroke keeps the outer half of the stroke inside the view. In a
        // 150 by 150 view the radius is 65, so the outer edge reaches 70 of the available 75.
        float radius = Math.min(getWidth(), getHeight()) / 2F - stroke;
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#80ffffff"));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        // A start angle of -90 puts the arc's start at the top. A progress of 25 sweeps 90 degrees
        // clockwise.
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90,
                360F * progress / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius * 0.6F);
        String text = progress + "%";
        // The text is centred horizontally by its measured width. Moving the baseline down by a
        // third of the text size roughly centres the digits vertically.
        canvas.drawText(text, cx - paint.measureText(text) / 2, cy + paint.getTextSize() / 3, paint);
    }
}

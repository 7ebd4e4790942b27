/*
 * Clips the image to the largest circle that fits inside the padding, so square pictures show as
 * round.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the circle that fits its content box (the avatars).
 */
public class RoundImageView extends ImageView {

    /**
     * Reused and reset on each draw instead of being rebuilt.
     */
    private final Path path = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        path.reset();
        // For example, a 100 by 80 view with padding 10 on each side has a content box of 80 by
        // 60, so the circle's centre is (50, 40) and its radius is 30.
        path.addCircle(left + width / 2, top + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
        // Because the background is drawn before onDraw, it stays unclipped. The restore keeps
        // anything drawn after this call unclipped too.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}

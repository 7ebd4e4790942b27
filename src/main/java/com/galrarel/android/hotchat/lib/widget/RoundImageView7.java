/*
 * Clips the whole view, background included, to per-corner radii held in a CornerRadii.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with its own radius at each corner (the chat picture bubbles).
 */
public class RoundImageView7 extends ImageView {

    private final CornerRadii corners = new CornerRadii();

    public RoundImageView7(Context context) {
        super(context);
    }

    public RoundImageView7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadii(int leftTop, int rightTop, int leftBottom, int rightBottom) {
        // The radii only take effect on the next draw, hence the invalidate.
        corners.set(leftTop, rightTop, leftBottom, rightBottom);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas is clipped before super.draw and restored after it.
        corners.clip(this, canvas);
        super.draw(canvas);
        canvas.restore();
    }
}

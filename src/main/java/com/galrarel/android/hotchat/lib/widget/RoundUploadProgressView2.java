package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The upload shade over a chat picture, clipped to the same corners as the picture.
 */
public class RoundUploadProgressView2 extends UploadProgressView {

    private final CornerRadii corners = new CornerRadii();

    public RoundUploadProgressView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadii(int leftTop, int rightTop, int leftBottom, int rightBottom) {
        corners.set(leftTop, rightTop, leftBottom, rightBottom);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        corners.clip(this, canvas);
        super.draw(canvas);
        canvas.restore();
    }
}

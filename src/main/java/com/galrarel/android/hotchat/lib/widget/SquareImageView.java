/*
 * An ImageView kept square by measuring with a single dimension's spec for both axes: width by
 * default, height after setByHeight(true).
 */
package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    private boolean byHeight;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (byHeight) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    /**
     * The flag is read at the next measure pass.
     */
    public void setByHeight(boolean byHeight) {
        this.byHeight = byHeight;
    }
}

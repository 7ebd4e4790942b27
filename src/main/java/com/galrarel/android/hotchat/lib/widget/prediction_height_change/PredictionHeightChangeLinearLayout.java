/*
 * A LinearLayout that, on each measure pass, hands the height-spec size to a
 * PredictionHeightDispatcher before measuring its children, so the layout itself or direct
 * children implementing HeightChangeListener hear of large height changes before that pass lays
 * them out.
 */
package com.galrarel.android.hotchat.lib.widget.prediction_height_change;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * <p>
 * 可以代替{@see LinearLayout}. 测量时将高度的变化分发给实现了{@see HeightChangeListener}的自身或直接子View.
 */
public class PredictionHeightChangeLinearLayout extends LinearLayout {


    public PredictionHeightChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private PredictionHeightDispatcher heightHelper = new PredictionHeightDispatcher(this);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 分发高度的变化.
        heightHelper.onHeightMeasured(MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * RelativeLayout counterpart of PredictionHeightChangeLinearLayout: onMeasure passes the
 * height-spec size to its own PredictionHeightDispatcher before super.onMeasure, so listener
 * callbacks run before the children are measured in that pass.
 */
package com.galrarel.android.hotchat.lib.widget.prediction_height_change;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PredictionHeightChangeRelativeLayout extends RelativeLayout {

    private PredictionHeightDispatcher heightHelper = new PredictionHeightDispatcher(this);
    public PredictionHeightChangeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 分发高度的变化.
        heightHelper.onHeightMeasured(MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

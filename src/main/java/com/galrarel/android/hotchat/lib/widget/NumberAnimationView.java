/*
 * Shows a number by running a 0-to-1 animator and writing the target times the current fraction on
 * each frame, framed by the prefix and suffix. setNumber cancels any count still running first, so
 * an older count stops writing over the new one.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrarel.android.hotchat.lib.util.NumberFormatter;

/**
 * A TextView that counts up to a money amount: prefix, the amount with two decimals, suffix.
 */
public class NumberAnimationView extends TextView {

    private String prefix = "";
    private String suffix = "";
    private ValueAnimator animator;

    public NumberAnimationView(Context context) {
        super(context);
    }

    public NumberAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefixAndSuffix(String prefix, String suffix) {
        // Null becomes empty, so showNumber never prints the word null around the amount.
        this.prefix = prefix == null ? "" : prefix;
        this.suffix = suffix == null ? "" : suffix;
    }

    /**
     * Counts from 0 to the number over a second; the last text shows the number itself.
     */
    public void setNumber(Double number) {
        // A null number counts up to 0.
        final double target = number == null ? 0 : number;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0F, 1F);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // With a target of 12.5, a frame at fraction 0.5 shows 6.25 and the frame at 1
                // shows 12.5 itself.
                showNumber(fraction >= 1F ? target : target * fraction);
            }
        });
        animator.start();
    }

    private void showNumber(double value) {
        setText(prefix + NumberFormatter.formatDecimal(value, 2, true) + suffix);
    }
}

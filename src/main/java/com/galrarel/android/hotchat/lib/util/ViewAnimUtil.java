package com.galrarel.android.hotchat.lib.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ViewAnimUtil {

    /**
     * The click feedback of a praise button: the view swells about its centre and shrinks back.
     */
    public static void play(View view) {
        ScaleAnimation animation = new ScaleAnimation(1.0F, 1.4F, 1.0F, 1.4F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(150);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}

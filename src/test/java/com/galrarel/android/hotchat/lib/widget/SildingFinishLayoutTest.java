/*
 * Checks that SildingFinishLayout, given itself as the touch view, calls its finish listener only
 * for a long rightward drag, and that a short drag ends with the layout scrolled back to zero. The
 * swipe helper feeds a full down, move and up gesture through dispatchTouchEvent. It then runs the
 * main looper so that any scroll animation settles before the asserts.
 */
package com.galrarel.android.hotchat.lib.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The register and password screens close on a swipe to the right: past half the width the
 * listener finishes the screen, a shorter swipe springs back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SildingFinishLayoutTest {

    /**
     * Sends one gesture at y 50 along the given x values. The first value is the down, the middle
     * ones are moves 10 ms apart, and the last is repeated as the up at 100 ms.
     */
    private static void swipe(SildingFinishLayout layout, float... xs) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 50, 0));
        for (int i = 1; i < xs.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xs[i], 50, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xs[xs.length - 1], 50, 0));
        // Runs up to one second of queued main-thread work, so the spring-back or finish animation
        // completes before the caller reads the scroll or the listener count.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void swipePastHalfFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SildingFinishLayout layout = new SildingFinishLayout(activity);
        activity.setContentView(layout);
        ShadowLooper.idleMainLooper();
        layout.setTouchView(layout);
        final int[] finished = new int[1];
        layout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {
            @Override
            public void onSlidingFinish() {
                finished[0]++;
            }
        });
        // With the mdpi 320dp qualifier one dp is one pixel, so the layout is 320 pixels wide and
        // half of it is 160.
        assertEquals(320, layout.getWidth());

        // A drag of 90 pixels (10 to 100) stays under 160, so nothing finishes and the scroll
        // returns to 0.
        swipe(layout, 10, 60, 100);
        assertEquals(0, finished[0]);
        assertEquals(0, layout.getScrollX());

        // A drag of 240 pixels (10 to 250) goes over 160, so the listener runs exactly once.
        swipe(layout, 10, 100, 250);
        assertEquals(1, finished[0]);
    }
}

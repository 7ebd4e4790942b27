/*
 * Feeds every touch the screen receives to a gesture detector that is built on first use. A fling
 * finishes the activity when it is mostly horizontal, moves to the right and its press began
 * within the left tenth of the screen width. The detector only observes, so events still go on to
 * the normal dispatch. Subclasses call setSwipeBackLayoutBack to paint the content area white.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

/**
 * Base of the article screen: a fling to the right that starts at the left edge closes the page.
 */
public class SwipeBackActivity extends BaseActivity {

    private GestureDetector swipeDetector;

    private GestureDetector getSwipeDetector() {
        if (swipeDetector == null) {
            swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                    // On a 1080 px wide screen, edge is 108: the press must start left of x 108
                    // and the finger must travel more than 324 px to the right.
                    int edge = ScreenUtils.getScreenWidth() / 10;
                    if (down != null && down.getX() < edge && up.getX() - down.getX() > edge * 3
                            && Math.abs(velocityX) > Math.abs(velocityY)) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
        return swipeDetector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so the views below still receive every event,
        // including those of a fling that closes the page.
        getSwipeDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Gives the page its opaque background back once its content has loaded.
     */
    protected void setSwipeBackLayoutBack() {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }
}

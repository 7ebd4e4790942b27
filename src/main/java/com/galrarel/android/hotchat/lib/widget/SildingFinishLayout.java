package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * A layout the user closes by swiping right: a drag on the touch view moves the content with the
 * finger; let go past half the width it slides out and the listener finishes the screen, else it
 * slides back.
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {

    public interface OnSlidingFinishListener {
        void onSlidingFinish();
    }

    private OnSlidingFinishListener listener;
    private final Scroller scroller;
    private final int touchSlop;
    private int downX;
    private int lastX;
    private boolean sliding;
    private boolean finishing;

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSlidingFinishListener listener) {
        this.listener = listener;
    }

    /**
     * The view whose drags move the layout.
     */
    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    /**
     * Gets the touches the touch view's children leave; what is no drag goes on to the touch view
     * itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && x - downX > touchSlop) {
                    sliding = true;
                    // The touch view loses the gesture, so it shows no press and takes no click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    // Only rightwards: the content never moves left of its place.
                    scrollBy(Math.min(lastX - x, -getScrollX()), 0);
                    lastX = x;
                    return true;
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    if (-getScrollX() >= getWidth() / 2) {
                        finishing = true;
                        scroller.startScroll(getScrollX(), 0, -getWidth() - getScrollX(), 0, 250);
                    } else {
                        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 250);
                    }
                    postOnAnimation(settle);
                    return true;
                }
                break;
        }
        v.onTouchEvent(event);
        // Kept so that the rest of the gesture comes here too.
        return true;
    }

    /**
     * Moves the content one frame on towards where the release sent it; once it is out, the
     * listener finishes the screen.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            } else if (finishing) {
                finishing = false;
                if (listener != null) {
                    listener.onSlidingFinish();
                }
            }
        }
    };
}

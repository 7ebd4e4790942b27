/*
 * A RelativeLayout that lets the user zoom its children between 1x and 4x and pan them with pinch,
 * double-tap and drag gestures. onTouch sees each event first, runs a delayed single-tap timer,
 * and then forwards the event to the inner TouchGestureListener. The pinch callback, the drag code
 * and the ZoomAnimator all edit userMatrix and then call updateMatrix, which keeps the content
 * covering the view and rebuilds displayMatrix. dispatchDraw draws the children through
 * displayMatrix. The content bounds come from the size seen at the first global layout.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.galrarel.android.hotchat.lib.util.MessageHandler;

public class ScaleRelativeLayout extends RelativeLayout implements View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener, MessageHandler.HandlerCallback {

    /**
     * baseMatrix stays identity because it is only reset, so the drawn transform equals
     * userMatrix; userMatrix gathers all zooming and panning, and displayMatrix holds their
     * combination for dispatchDraw.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    /**
     * Reusable scratch storage, so no objects are allocated per touch event; getScale fills
     * matrixValues.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];
    private TouchGestureListener gestureHandler;

    /**
     * Slop used by the tap detector in onTouch; the gesture listener keeps a separate copy for
     * starting drags.
     */
    private final float touchSlop;
    /**
     * Milliseconds of the down that began the current tap candidate; zero until the first tap.
     */
    private long lastTapTime;
    private boolean tapPending;
    private float downX;
    private float downY;

    /**
     * Size taken at the first global layout and used by updateMatrix as the content's unscaled
     * bounds.
     */
    private int contentWidth;
    private int contentHeight;

    /**
     * Becomes true after the first global layout, so later layouts leave the size and zoom as they
     * are.
     */
    private boolean laidOut;
    private MessageHandler messageHandler;
    private OnClickListener clickListener;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The view handles its own touches; because handleTouch always returns true, standard View
        // clicks never fire and clicks come only through the message handler.
        setOnTouchListener(this);
        gestureHandler = new TouchGestureListener(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        messageHandler = new MessageHandler(this);
    }

    /**
     * Transforms the content rectangle with the current matrix and moves userMatrix so the content
     * always covers the view. With content equal to the view size, left may not exceed 0 and right
     * may not drop below the width: at scale 2 in an 800 px view the content spans -400 to 1200;
     * dragging left by 500 puts right at 700, so deltaX is 100.
     */
    private void updateMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        displayRect.set(0, 0, contentWidth, contentHeight);
        displayMatrix.mapRect(displayRect);

        final RectF rect = displayRect;
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();

        float deltaX = 0, deltaY = 0;

        //Fit vertically
        if (rect.top > (viewHeight - contentHeight) / 2) {
            deltaY = (viewHeight - contentHeight) / 2 - rect.top;
        }
        // If both vertical conditions are true, as when the content is shorter than the view, this
        // second assignment overrides the first and aligns the bottom.
        if (rect.bottom < (contentHeight + viewHeight) / 2) {
            deltaY = (contentHeight + viewHeight) / 2 - rect.bottom;
        }

        //Fit horizontally
        if (rect.left > (viewWidth - contentWidth) / 2) {
            deltaX = (viewWidth - contentWidth) / 2 - rect.left;
        }
        if (rect.right < (contentWidth + viewWidth) / 2) {
            deltaX = (contentWidth + viewWidth) / 2 - rect.right;
        }

        // The shift is stored in userMatrix so the next gesture starts from the clamped place;
        // displayMatrix is rebuilt because the earlier combination predates this shift.
        userMatrix.postTranslate(deltaX, deltaY);
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        invalidate();
    }

    /**
     * Schedules r for the next animation frame; before API 16 a 16 ms delay approximates one 60
     * fps frame.
     */
    @TargetApi(16)
    private void postOnAnimationCompat(View view, Runnable r) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.postOnAnimation(r);
        } else {
            view.postDelayed(r, 16);
        }
    }

    /**
     * What 1 is the delayed single tap from onTouch; it fires the click listener only if no later
     * down removed it within 200 ms.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (clickListener != null) {
                    clickListener.onClick(ScaleRelativeLayout.this);
                }
                break;
        }
    }

    /**
     * Saves the canvas state, concatenates displayMatrix so every child is drawn transformed, and
     * restores to the saved count afterwards.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int saveCount = canvas.getSaveCount();
        canvas.save();
        if (displayMatrix != null) canvas.concat(displayMatrix);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Combines double-tap detection, pinch scaling and a drag that tracks the average position of
     * all fingers.
     */
    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private final float touchSlop;
        private VelocityTracker velocityTracker;

        /**
         * Number of pointers in the previous event; when it changes the drag restarts from the new
         * centroid.
         */
        private float lastPointerCount;

        private float lastFocusX;
        private float lastFocusY;
        private boolean isDragging;

        public TouchGestureListener(Context context) {
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, this);
            gestureDetector.setOnDoubleTapListener(this);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /**
         * Steps the zoom around the view centre: under 2 animates to 2, 2 up to 4 animates to 4,
         * and 4 or more animates back to 1.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            try {
                float scale = getScale();
                float x = ScaleRelativeLayout.this.getWidth() / 2;
                float y = ScaleRelativeLayout.this.getHeight() / 2;

                if (scale < 2) {
                    post(new ZoomAnimator(scale, 2, x, y));

                } else if (scale >= 2 && scale < 4) {
                    post(new ZoomAnimator(scale, 4, x, y));

                } else {
                    post(new ZoomAnimator(scale, 1, x, y));
                }
            } catch (Exception e1) {
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Scales only when the pinch moves toward the allowed range, growing below 4 or shrinking
         * above 1, and clamps the product to 1..4. At scale 1.2 a factor of 0.7 would give 0.84,
         * so the factor becomes 1/1.2, about 0.833, landing on 1.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            final float currentScale = getScale();
            float scaleFactor = detector.getScaleFactor();

            if ((currentScale < 4 && scaleFactor > 1) ||
                    (currentScale > 1 && scaleFactor < 1)) {
                if (scaleFactor * currentScale < 1) {
                    scaleFactor = 1 / currentScale;
                }
                if (scaleFactor * currentScale > 4) {
                    scaleFactor = 4 / currentScale;
                }

                // The pivot is the view's centre, not the pinch focus.
                userMatrix.postScale(
                        scaleFactor, scaleFactor,
                        ScaleRelativeLayout.this.getWidth() / 2,
                        ScaleRelativeLayout.this.getHeight() / 2);

                updateMatrix();
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }

        /**
         * Gives the event to the detectors, then converts the fingers' centroid motion into
         * panning; every path returns true.
         */
        public boolean handleTouch(MotionEvent event) {
            // When the gesture detector consumes an event, for example the second down of a double
            // tap, pinch and drag handling are skipped.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }

            scaleDetector.onTouchEvent(event);

            // The drag follows the mean position of all pointers, so two fingers pan by the motion
            // of their midpoint.
            int pointerCount = event.getPointerCount();
            float x = 0, y = 0;
            // If reading any pointer throws, the error is printed and the event is consumed
            // without pan updates.
            try {
                for (int i = 0; i < pointerCount; i++) {
                    x += event.getX(i);
                    y += event.getY(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
            x = x / pointerCount;
            y = y / pointerCount;

            // Adding a finger moves the centroid abruptly; resetting the origin here keeps that
            // jump from being applied as a drag.
            if (pointerCount != lastPointerCount) {
                isDragging = false;
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
                lastFocusX = x;
                lastFocusY = y;
            }
            lastPointerCount = pointerCount;

            switch (event.getAction()) {
                // Down and up of additional fingers include a pointer index and match none of
                // these cases; the pointer-count check handles them.
                case MotionEvent.ACTION_DOWN:
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);

                    lastFocusX = x;
                    lastFocusY = y;
                    isDragging = false;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    float dx = x - lastFocusX, dy = y - lastFocusY;
                    // The origin stays fixed until dragging starts, so movement accumulates from
                    // the start point until it reaches the slop.
                    if (!isDragging) {
                        isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }

                    if (isDragging) {
                        // Pans by the centroid delta; updateMatrix then clamps the result.
                        userMatrix.postTranslate(dx, dy);
                        updateMatrix();

                        lastFocusX = x;
                        lastFocusY = y;

                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                }
                break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Zeroing the count forces the next gesture to start with a fresh origin.
                    lastPointerCount = 0;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }

            return true;
        }
    }

    /**
     * MSCALE_X is the zoom because userMatrix only receives uniform scales and translations.
     */
    public final float getScale() {
        userMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first layout callback after attaching records the content size.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The removal method was renamed in API 16; earlier versions only provide the older one.
        if (Build.VERSION.SDK_INT >= 16) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    /**
     * Only the first pass stores the size and resets both matrices; later layouts keep the
     * original bounds and current zoom.
     */
    @Override
    public void onGlobalLayout() {
        if (!laidOut) {
            contentWidth = getWidth();
            contentHeight = getHeight();
            // Setup result matrix
            baseMatrix.reset();
            userMatrix.reset();
            laidOut = true;
        }
    }

    /**
     * Detects single taps separately and posts the click after a delay so a double tap does not
     * also click, then forwards every event to handleTouch.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                messageHandler.removeMessages(1);

                tapPending = false;
                long now = System.currentTimeMillis();
                // A new tap candidate starts only if more than 350 ms passed since the previous
                // one. Down at t=0 and up at t=100 queue a click for t=300; a second down at t=200
                // removes it without starting a candidate.
                if (lastTapTime == 0 || now - lastTapTime > 350) {
                    lastTapTime = now;
                    downX = event.getX();
                    downY = event.getY();
                    tapPending = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (tapPending) {
                    // Only a release within 250 ms of the down, without moving past the slop,
                    // posts a click.
                    if (System.currentTimeMillis() - lastTapTime < 250) {
                        messageHandler.removeMessages(1);
                        messageHandler.sendEmptyMessageDelayed(1, 200);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (tapPending) {
                    float x = event.getX(), y = event.getY();

                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        tapPending = false;
                    }
                }
                break;
        }

        return gestureHandler.handleTouch(event);
    }

    /**
     * Keeps the listener here instead of in super because the touch listener consumes all events;
     * handleMessage calls it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Animates zoom toward targetScale about a fixed point, one step per posted frame.
     */
    private class ZoomAnimator implements Runnable {

        private final float targetScale;
        private final float focalX;
        private final float focalY;
        private final float step;

        public ZoomAnimator(float currentScale, float targetScale, float focalX, float focalY) {

            this.targetScale = targetScale;
            this.focalX = focalX;
            this.focalY = focalY;

            // Zooming in multiplies by 1.07 per frame, zooming out by 0.93.
            if (currentScale < targetScale) {
                step = 1.07f;
            } else {
                step = 0.93f;
            }
        }

        /**
         * Applies one step, reposts until the target is reached or passed, then fixes the
         * overshoot. From 4 to 1: 0.93^19 is about 0.252 and 0.93^20 about 0.234, so after 20
         * frames a factor near 1.067 brings the scale to 1.
         */
        @Override
        public void run() {
            userMatrix.postScale(step, step, focalX, focalY);
            updateMatrix();

            final float scale = getScale();
            if ((step > 1f && scale < targetScale) || (step < 1f && targetScale < scale)) {
                postOnAnimationCompat(ScaleRelativeLayout.this, this);

            } else {
                // Scale to required scale
                float deltaScale = targetScale / scale;
                // The closing factor, target divided by current, sets the scale exactly to
                // targetScale.
                userMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
                updateMatrix();
            }
        }
    }
}

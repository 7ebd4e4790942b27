/*
 * Shows a picture behind a fixed, centred crop box, lets the user pan and zoom it, and reports the
 * boxed area as fractions of the image through getClipPicArea. The drawn matrix is baseMatrix, set
 * by fitImage so the image covers the box, followed by supplementMatrix, which holds every pan and
 * zoom. After each change, supplementMatrix is pulled back so the image keeps covering the box.
 * All touches go to the inner gesture handler, which pans by the fingers' centroid, pinch-zooms
 * between 1x and 4x of the fit, and animates double-tap zooms with ZoomAnimator. The fit runs from
 * onGlobalLayout while fitted is false, and setIsAdjusted(false) is the way to ask for another.
 */
package com.galrarel.android.hotchat.activity.crop_photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.galrarel.android.hotchat.lib.util.ScreenUtils;

@SuppressWarnings("deprecation")
public class CropPhoto extends ImageView implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener
{
    /**
     * Set after a fit; blocks refitting on later layouts until setIsAdjusted clears it.
     */
    private boolean fitted;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix tempMatrix = new Matrix();
    /**
     * User pan and zoom in view coordinates, applied after baseMatrix; its x scale is what
     * getScale returns, so 1 means the fitted size.
     */
    private final Matrix supplementMatrix = new Matrix();
    private final RectF tempRect = new RectF();
    private final float matrixValues[] = new float[9];
    private CropPhotoGestureHandler gestureHandler;
    private int cropWidth, cropHeight;
    
    public CropPhoto(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public CropPhoto(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        gestureHandler = new CropPhotoGestureHandler(context);
        // The crop box is a square whose side is ScreenUtils.getScreenWidth(), centred in the view
        // by every computation that uses it.
        cropWidth = cropHeight = ScreenUtils.getScreenWidth();
    }
    
    /**
     * Returns the shared tempRect holding the drawable's bounds after m, so it must be read before
     * the next call; null without a drawable.
     */
    private RectF getDrawnRect(Matrix m)
    {
        final Drawable d = getDrawable();
        if (d == null)
        {
            return null;
        }

        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();

        tempRect.set(0, 0, drawableWidth, drawableHeight);
        m.mapRect(tempRect);
        return tempRect;
    }
    
    /**
     * Scales the image so it covers the crop box, centres it, and clears pan and zoom. An 800x1200
     * image and a 1080 box give 1.35 and 0.9, so the scale is 1.35 and the image is drawn
     * 1080x1620.
     */
    private void fitImage()
    {
        super.setScaleType(ScaleType.MATRIX);

        final Drawable d = getDrawable();
        if (d == null)
        {
            return;
        }

        final float viewWidth = getWidth() , viewHeight = getHeight();
        final int drawableWidth = d.getIntrinsicWidth(), drawableHeight = d.getIntrinsicHeight();

        baseMatrix.reset();
        // The casts keep the division in floating point; integer division would give 1 and 0 in
        // the example above.
        final float widthScale = cropWidth / (float) drawableWidth, heightScale = cropHeight / (float) drawableHeight;
        final float scale =  Math.max(widthScale, heightScale);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale)/2);

        resetSupplementMatrix();
        fitted = true;
    }
    
    /**
     * Next animation frame on API 16 and later, otherwise a 16 ms delay of about one frame.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void postOnAnimationCompat(View view, Runnable action)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            view.postOnAnimation(action);
        } else
        {
            view.postDelayed(action, 16);
        }
    }
    
    private void resetSupplementMatrix()
    {
        supplementMatrix.reset();
        setImageMatrix(getDisplayMatrix());
    }
    
    /**
     * Constraining before pushing the matrix keeps the box covered in every frame the view draws.
     */
    private void applyConstrainedMatrix()
    {
        constrainToCrop();
        setImageMatrix(getDisplayMatrix());
    }
    
    /**
     * Moves supplementMatrix so that no image edge lies inside the box, whose edges are at (view -
     * crop) / 2 and (view + crop) / 2. With a view and box 1080 wide the left edge is 0, so an
     * image left at 30 gives deltaX = -30.
     */
    private void constrainToCrop()
    {
        float deltaX = 0.0F, deltaY = 0.0F;
        final Matrix displayMatrix = getDisplayMatrix();
        final RectF drawnRect = getDrawnRect(displayMatrix);
        if (drawnRect == null)
        {
            return;
        }
        final float viewWidth = getWidth(), viewHeight = getHeight();
        if (drawnRect.top > (viewHeight - cropHeight) / 2)
        {
            deltaY = (viewHeight - cropHeight) / 2 - drawnRect.top;
        }
        if (drawnRect.bottom < (cropHeight + viewHeight) / 2)
        {
            deltaY = (cropHeight + viewHeight) / 2 - drawnRect.bottom;
        }
        if (drawnRect.left > (viewWidth - cropWidth) / 2)
        {
            deltaX = (viewWidth - cropWidth) / 2 - drawnRect.left;
        }
        // When the image is narrower than the box both horizontal tests hold, and this later one
        // wins by aligning the right edges; bottom wins over top in the same way.
        if (drawnRect.right < (cropWidth + viewWidth) / 2)
        {
            deltaX = (cropWidth + viewWidth) / 2 - drawnRect.right;
        }
        supplementMatrix.postTranslate(deltaX, deltaY);
    }
    
    /**
     * Gives the box as fractions of the drawn image. In a 1920-high view with a 1080 box, an image
     * drawn 1620 high at top 150 gives topY 270 and bottomY 1350, so about 0.167 to 0.833.
     */
    public RectF getClipPicArea()
    {
        final Matrix displayMatrix = getDisplayMatrix();
        final RectF drawnRect = getDrawnRect(displayMatrix);
        if (drawnRect == null)
        {
            return null;
        }
        
        float topX, topY, bottomX, bottomY;
        topX = (getWidth() - cropWidth) / 2 - drawnRect.left;
        topY = (getHeight() - cropHeight) / 2 - drawnRect.top;
        bottomX = (getWidth() + cropWidth) / 2 - drawnRect.left;
        bottomY = (getHeight() + cropHeight) / 2 - drawnRect.top;
        
        float width, height;
        width = drawnRect.width();
        height = drawnRect.height();
        return new RectF(topX / width, topY / height, bottomX / width, bottomY / height);
    }
    
    /**
     * The fit comes first and the user's transform after it; the returned tempMatrix is reused on
     * the next call.
     */
    protected Matrix getDisplayMatrix()
    {
        tempMatrix.set(baseMatrix);
        tempMatrix.postConcat(supplementMatrix);
        return tempMatrix;
    }
    
    /**
     * Only the supplement's x scale is read, so the result is the zoom relative to the fit.
     */
    public final float getScale()
    {
        supplementMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Layout events are how the first fit learns the view's size.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else
        {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
    
    @Override
    public void onGlobalLayout()
    {
        // If no drawable is set yet, fitImage returns before setting fitted, so a later layout
        // tries again.
        if (!fitted)
        {
            fitImage();
        }
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent e)
    {
        return gestureHandler.dispatchTouch(e);
    }
    
    /**
     * Passing false makes the next global layout refit the image and drop any pan or zoom; passing
     * true suppresses the fit. The image setters are not overridden here, so this is how a new
     * image gets refit.
     */
    public void setIsAdjusted(boolean b)
    {
        fitted = b;
    }

    /**
     * Steps supplementMatrix by 7% per animation frame toward targetScale around (px, py),
     * constraining after each step.
     */
    private class ZoomAnimator implements Runnable
    {
        private final float targetScale, zoomStep;
        private final float px, py;

        public ZoomAnimator(float fromScale, float toScale, float cx, float cy)
        {
            targetScale = toScale;
            px = cx;
            py = cy;

            if (fromScale < toScale)
            {
                zoomStep = 1.07f;
            } else
            {
                zoomStep = 0.93f;
            }
        }

        @Override
        public void run()
        {
            supplementMatrix.postScale(zoomStep, zoomStep, px, py);
            applyConstrainedMatrix();

            final float currentScale = getScale();

            // Stepping stops once the scale passes the target. From 4 to 1, 0.93^19 leaves about
            // 1.007, so the 20th step reaches about 0.937 and stops.
            if ((zoomStep > 1f && currentScale < targetScale) || (zoomStep < 1f && targetScale < currentScale))
            {
                postOnAnimationCompat(CropPhoto.this, this);
            } else
            {
                // A final factor of target / current (about 1.067 in the example) lands exactly on
                // the target.
                final float deltaScale = targetScale / currentScale;
                supplementMatrix.postScale(deltaScale, deltaScale, px, py);
                applyConstrainedMatrix();
            }
        }
    }

    /**
     * Converts touches into centroid pans, pinch zooms and double-tap zooms on supplementMatrix.
     */
    private class CropPhotoGestureHandler extends GestureDetector.SimpleOnGestureListener implements
            ScaleGestureDetector.OnScaleGestureListener
    {
        private final float touchSlop;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private VelocityTracker velocityTracker;
        private boolean dragging;
        private float lastPointerCount, lastCenterX, lastCenterY;
        
        public CropPhotoGestureHandler(Context context)
        {
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, this);
            gestureDetector.setOnDoubleTapListener(this);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        public boolean dispatchTouch(MotionEvent event)
        {
            // An event the gesture detector consumes, such as the down that completes a double
            // tap, is not used for panning or pinching.
            if (gestureDetector.onTouchEvent(event))
            {
                return true;
            }
            scaleDetector.onTouchEvent(event);

            float centerX, centerY;
            final int pointerCount = event.getPointerCount();
            centerX = 0;
            centerY = 0;
            for (int i = 0; i < pointerCount; i++)
            {
                centerX += event.getX(i);
                centerY += event.getY(i);
            }
            centerX = centerX / pointerCount;
            centerY = centerY / pointerCount;

            // A change in finger count moves the centroid abruptly, so the reference point and
            // drag state restart instead of panning by the jump.
            if (pointerCount != lastPointerCount)
            {
                //更改了相应的手指数量
                dragging = false;
                if (velocityTracker != null)
                {
                    velocityTracker.clear();
                }
                lastCenterX = centerX;
                lastCenterY = centerY;
            }

            lastPointerCount = pointerCount;

            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null)
                {
                    velocityTracker = VelocityTracker.obtain();
                } else
                {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                lastCenterX = centerX;
                lastCenterY = centerY;
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                final float deltaX = centerX - lastCenterX;
                final float deltaY = centerY - lastCenterY;

                if (!dragging)
                {
                    // Panning begins only after the centroid moves the touch slop; after that
                    // every move pans by its delta.
                    dragging = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY)) >= touchSlop;
                }
                if (dragging)
                {
                    if (getDrawable() != null)
                    {
                        supplementMatrix.postTranslate(deltaX, deltaY);
                        applyConstrainedMatrix();
                    }

                    lastCenterX = centerX;
                    lastCenterY = centerY;

                    if (velocityTracker != null)
                    {
                        velocityTracker.addMovement(event);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resetting to zero makes the next gesture start with a fresh reference point.
                lastPointerCount = 0;
                if (velocityTracker != null)
                {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
            return true;
        }

        /**
         * Cycles 1x to 2x to 4x and back to 1x around the view centre with ZoomAnimator.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            try
            {
                final float scale = getScale(), x = getWidth() / 2, y = getHeight() / 2;
                if (scale < 2.0f)
                {
                    post(new ZoomAnimator(scale, 2.0f, x, y));
                } else if (scale >= 2.0f && scale < 4.0f)
                {
                    post(new ZoomAnimator(scale, 4.0f, x, y));
                } else
                {
                    post(new ZoomAnimator(scale, 1.0f, x, y));
                }
            } catch (Exception e1)
            {
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            final float scale = getScale();
            float scaleFactor = detector.getScaleFactor();
            // Nothing happens unless the pinch zooms in below 4x or zooms out above 1x.
            if (getDrawable() == null || (scale >= 4f || scaleFactor <= 1f) && (scale <= 1f || scaleFactor >= 1f))
            {
                return true;
            }
            // The factor is clamped to keep the scale within 1x to 4x: at 1.2x a factor of 0.8
            // would give 0.96, so it becomes 1 / 1.2, about 0.83.
            if (scaleFactor * scale < 1)
            {
                scaleFactor = 1/scale;
            }
            if (scaleFactor * scale > 4)
            {
                scaleFactor = 4/scale;
            }
            // Scaling about the view centre keeps the box centre's image point fixed until
            // constraining shifts it.
            supplementMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
            applyConstrainedMatrix();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Returning true lets the detector deliver onScale for this pinch.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
        }
    }
}

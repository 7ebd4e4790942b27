/*
 * Shows a picture behind a fixed crop box centred in the view and lets the user pan and zoom it,
 * then returns the boxed area as a bitmap or as fractions of the image. What is drawn is
 * baseMatrix, the fit that fitImage computes once layout has given the view a size, followed by
 * supplementMatrix, which collects every pan and zoom. Each change to supplementMatrix passes
 * through applyConstrainedMatrix, so the image keeps covering the box. Touches reach onTouch
 * first, which turns single taps into a delayed click that a double tap cancels. They then go to
 * the inner gesture handler, which pans by the fingers' centroid, pinch-zooms between 1x and 4x of
 * the fit, and animates double-tap zooms with ZoomAnimator. The first fit happens in
 * onGlobalLayout, and images set after that are refit at once.
 */
package com.galrarel.android.hotchat.activity.crop_photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;

import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

@SuppressWarnings("deprecation")
public class CropImageView extends ImageView
        implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, MessageHandler.HandlerCallback
{
    /**
     * fitted stops onGlobalLayout from refitting after the first fit. clickPending holds from an
     * accepted down until a move past the slop or the next down. layoutDone lets the image setters
     * refit immediately. aspectFit makes fitImage reshape the crop box to the image's proportions.
     */
    private boolean fitted, topAligned, clickPending, layoutDone, aspectFit;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Scratch result of getDisplayMatrix, overwritten on every call.
     */
    private final Matrix tempMatrix = new Matrix();
    /**
     * User pan and zoom in view coordinates, applied after baseMatrix; its x scale is what
     * getScale reports, so 1 means the fitted size.
     */
    private final Matrix supplementMatrix = new Matrix();
    private final RectF tempRect = new RectF();
    private final float matrixValues[] = new float[9];
    private CropImageGestureHandler gestureHandler;
    private int cropWidth, cropHeight;
    /**
     * Time in ms of the last down that armed a click; 0 until the first one.
     */
    private long lastTapTime;
    private float downX, downY;
    private final float touchSlop;
    private View.OnClickListener clickListener;
    private MessageHandler messageHandler;
    
    public CropImageView(Context context)
    {
        this(context, null);
    }
    
    public CropImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public CropImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The MATRIX scale type is what lets setImageMatrix decide where the drawable is drawn.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        gestureHandler = new CropImageGestureHandler(context);
        // The default crop box is a square whose side is ScreenUtils.getScreenWidth(), kept until
        // setCropSize or an aspect fit changes it.
        cropWidth = cropHeight = ScreenUtils.getScreenWidth();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        messageHandler = new MessageHandler(this);
    }
    
    /**
     * Maps the drawable's intrinsic bounds through m into the shared tempRect and returns that
     * same object, so a caller must read it before the next call. Returns null when no drawable is
     * set.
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
     * Rebuilds baseMatrix so the image fills the crop box and is centred in the view, then drops
     * any pan or zoom. It needs the laid-out size, which is why it runs from onGlobalLayout, and
     * from the image setters only after layoutDone.
     */
    public void fitImage()
    {
        super.setScaleType(ScaleType.MATRIX);
        final Drawable d = getDrawable();
        if (d == null)
        {
            return;
        }
        
        final float viewWidth = getWidth(), viewHeight = getHeight();
        final float drawableWidth = d.getIntrinsicWidth(), drawableHeight = d.getIntrinsicHeight();
        // The crop box becomes the largest box with the image's proportions that fits inside the
        // view: a 2000x1000 image in a 1080x1920 view has aspect 2 against 0.5625, so the box is
        // 1080x540.
        if (aspectFit)
        {
            final float drawableAspect = drawableWidth / drawableHeight;
            final float viewAspect = viewWidth / viewHeight;
            if (viewAspect > drawableAspect)
            {
                cropHeight = (int) (viewHeight);
                cropWidth = (int) (cropHeight * drawableAspect);
            } else
            {
                cropWidth = (int) (viewWidth);
                cropHeight = (int) (cropWidth / drawableAspect);
            }
        }
        
        baseMatrix.reset();
        // Taking the larger scale makes both sides at least cover the box: a 2000x1000 image and a
        // 1080x1080 box give 0.54 and 1.08, so the image is drawn 2160x1080.
        final float widthScale = cropWidth / drawableWidth, heightScale = cropHeight / drawableHeight;
        final float scale = Math.max(widthScale, heightScale);
        baseMatrix.postScale(scale, scale);
        // Top alignment puts the image's top edge on the crop box's top edge instead of centring
        // the image vertically.
        if (topAligned)
        {
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - cropHeight) / 2);
        } else
        {
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F, (viewHeight - drawableHeight * scale) / 2);
        }
        resetSupplementMatrix();
        fitted = true;
    }
    
    /**
     * Runs the action on the next animation frame on API 16 and later; otherwise it runs after 16
     * ms, about one frame at 60 frames per second.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) private void postOnAnimationCompat(View view, Runnable action)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            view.postOnAnimation(action);
        } else
        {
            view.postDelayed(action, 16);
        }
    }
    
    /**
     * Constraining comes first, so the matrix pushed to the view never leaves part of the box
     * uncovered.
     */
    private void applyConstrainedMatrix()
    {
        constrainToCrop();
        setImageMatrix(getDisplayMatrix());
    }
    
    /**
     * Shifts supplementMatrix so that no edge of the drawn image lies inside the crop box, whose
     * edges sit at (view - crop) / 2 and (view + crop) / 2. With a view height of 1920 and a crop
     * height of 1080 the box top is 420, so an image top at 500 gives deltaY = -80.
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
        // If the image is shorter than the box, both vertical tests hold and this later one wins,
        // lining up the bottom edges; on the horizontal axis, the right edge wins over the left in
        // the same way.
        if (drawnRect.bottom < (cropHeight + viewHeight) / 2)
        {
            deltaY = (cropHeight + viewHeight) / 2 - drawnRect.bottom;
        }
        if (drawnRect.left > (viewWidth - cropWidth) / 2)
        {
            deltaX = (viewWidth - cropWidth) / 2 - drawnRect.left;
        }
        if (drawnRect.right < (cropWidth + viewWidth) / 2)
        {
            deltaX = (cropWidth + viewWidth) / 2 - drawnRect.right;
        }
        supplementMatrix.postTranslate(deltaX, deltaY);
    }
    
    /**
     * Read only by fitImage, so it takes effect at the next fit.
     */
    public void setAspectFit(boolean aspectFit)
    {
        this.aspectFit = aspectFit;
    }
    
    public void resetSupplementMatrix()
    {
        supplementMatrix.reset();
        setImageMatrix(getDisplayMatrix());
    }
    
    /**
     * Draws the whole view into a crop-sized bitmap, shifted so the box's top-left corner lands at
     * the origin; everything outside the box falls off the bitmap.
     */
    public Bitmap getCroppedBitmap()
    {
        final Bitmap b = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);
        c.translate(-(getWidth() - cropWidth) / 2, -(getHeight() - cropHeight) / 2);
        draw(c);
        return b;
    }
    
    /**
     * Returns the crop box as fractions of the drawn image. A 1080-wide view and box, with the
     * image drawn 2160 wide at left -540, give topX 540 and bottomX 1620, so the box spans 0.25 to
     * 0.75 horizontally.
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
     * The base fit is applied first, then the user's transform; the shared tempMatrix is returned,
     * so it changes with the next call.
     */
    protected Matrix getDisplayMatrix()
    {
        tempMatrix.set(baseMatrix);
        tempMatrix.postConcat(supplementMatrix);
        return tempMatrix;
    }
    
    /**
     * Reads only the supplement's x scale, so the value is the zoom relative to the fit, not the
     * drawable's pixel scale.
     */
    public final float getScale()
    {
        supplementMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }
    
    @SuppressWarnings("deprecation") @Override protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    
    @SuppressWarnings("deprecation") @Override protected void onDetachedFromWindow()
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
    
    /**
     * Fits once; layoutDone stays set so later image changes refit without waiting for another
     * layout.
     */
    @Override public void onGlobalLayout()
    {
        if (!fitted)
        {
            fitImage();
            layoutDone = true;
        }
    }
    
    /**
     * Recognises a single tap on its own and reports it through a delayed message, then always
     * hands the event to the gesture handler, whose result is returned.
     */
    @Override public boolean onTouch(View view, MotionEvent e)
    {
        switch (e.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // A new down cancels a click still waiting, which is how a second tap suppresses the
            // first tap's click.
            messageHandler.removeMessages(1);
            clickPending = false;
            final long currentTime = System.currentTimeMillis();
            // A down within 350 ms of the last armed one is not armed, so the second tap of a
            // double tap never produces a click.
            if (lastTapTime == 0 || currentTime - lastTapTime > 350L)
            {
                lastTapTime = currentTime;
                downX = e.getX();
                downY = e.getY();
                clickPending = true;
            }
            break;
        
        case MotionEvent.ACTION_UP:
            // A tap shorter than 250 ms queues the click 200 ms later: a down at 0 and an up at
            // 100 queue it for 300, and a second down at 250 removes it.
            if (clickPending && System.currentTimeMillis() - lastTapTime < 250L)
            {
                messageHandler.removeMessages(1);
                messageHandler.sendEmptyMessageDelayed(1, 200L);
            }
            break;
        
        case MotionEvent.ACTION_MOVE:
            // Moving farther than the touch slop from the down point turns the touch into a drag
            // and cancels the click.
            if (clickPending)
            {
                final float upX = e.getX(), upY = e.getY();
                if (Math.abs(upX - downX) > touchSlop || Math.abs(upY - downY) > touchSlop)
                {
                    clickPending = false;
                }
            }
            break;
        
        default:
            break;
        }
        return gestureHandler.dispatchTouch(e);
    }
    
    /**
     * Before the first layout the view has no size, so the fit is left to onGlobalLayout.
     */
    @Override public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        if (layoutDone)
        {
            fitImage();
        }
    }
    
    @Override public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        if (layoutDone)
        {
            fitImage();
        }
    }
    
    /** 设置裁剪区域的宽度与高度 */
    public void setCropSize(int width, int height)
    {
        // Only stores the size; the image is not refit until fitImage runs again, and with
        // aspectFit set that fit overwrites these values.
        cropWidth = width;
        cropHeight = height;
    }
    
    /**
     * Zooms supplementMatrix toward targetScale around (px, py), one step per animation frame,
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
                // 放大
                zoomStep = 1.07f;
            } else
            {
                // 缩小
                zoomStep = 0.93f;
            }
        }
        
        @Override public void run()
        {
            supplementMatrix.postScale(zoomStep, zoomStep, px, py);
            applyConstrainedMatrix();
            final float currentScale = getScale();
            // Keeps stepping until the scale passes the target. From 1 to 2, 1.07^10 is about
            // 1.967, so the 11th step reaches about 2.105 and stepping stops.
            if ((zoomStep > 1f && currentScale < targetScale) || (zoomStep < 1f && targetScale < currentScale))
            {
                postOnAnimationCompat(CropImageView.this, this);
            } else
            {
                // The last step scales by target / current (2 / 2.105, about 0.95, in the example)
                // to land exactly on the target.
                final float deltaScale = targetScale / currentScale;
                supplementMatrix.postScale(deltaScale, deltaScale, px, py);
                applyConstrainedMatrix();
            }
        }
    }
    
    /**
     * Turns the raw touch stream into pans, pinch zooms and double-tap zooms on supplementMatrix.
     */
    private class CropImageGestureHandler extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener
    {
        private final float touchSlop;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private VelocityTracker velocityTracker;
        private boolean dragging;
        private float lastPointerCount, lastCenterX, lastCenterY;
        
        public CropImageGestureHandler(Context context)
        {
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, this);
            gestureDetector.setOnDoubleTapListener(this);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }
        
        public boolean dispatchTouch(MotionEvent event)
        {
            // When the gesture detector consumes an event, as on a double tap, the pan and pinch
            // handling below skip it.
            if (gestureDetector.onTouchEvent(event))
            {
                return true;
            }
            scaleDetector.onTouchEvent(event);
            
            float centerX, centerY;
            final int pointerCount = event.getPointerCount();
            centerX = 0;
            centerY = 0;
            // Pans follow the centroid of all fingers, so a pinch that also slides moves the image
            // as well.
            for (int i = 0; i < pointerCount; i++)
            {
                centerX += event.getX(i);
                centerY += event.getY(i);
            }
            centerX = centerX / pointerCount;
            centerY = centerY / pointerCount;
            
            // When a finger is added or lifted the centroid jumps; resetting the reference point
            // and drag state keeps that jump from becoming a pan.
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
                    // A drag starts only once the centroid has moved at least the touch slop; from
                    // then on every move pans by its full delta.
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
                // Zero makes the next gesture's first event count as a change of finger count.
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
         * Cycles the zoom from 1x to 2x to 4x and back to 1x around the view centre, animated by
         * ZoomAnimator, and always reports the tap as handled.
         */
        @Override public boolean onDoubleTap(MotionEvent e)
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
        
        @Override public boolean onScale(ScaleGestureDetector detector)
        {
            final float scale = getScale();
            float scaleFactor = detector.getScaleFactor();
            // The gesture is ignored unless it zooms in below 4x or zooms out above 1x.
            if (getDrawable() == null || (scale >= 4f || scaleFactor <= 1f) && (scale <= 1f || scaleFactor >= 1f))
            {
                return true;
            }
            // The factor is cut so the result stays within 1x to 4x: at 3.5x a factor of 1.3 would
            // give 4.55, so it becomes 4 / 3.5, about 1.14.
            if (scaleFactor * scale < 1)
            {
                scaleFactor = 1 / scale;
            }
            if (scaleFactor * scale > 4)
            {
                scaleFactor = 4 / scale;
            }
            // Zooming about the view centre, rather than the fingers' focus, keeps the image point
            // at the box centre in place before constraining.
            supplementMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
            applyConstrainedMatrix();
            return true;
        }
        
        @Override public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Returning true is what makes the detector go on to call onScale.
            return true;
        }
        
        @Override public void onScaleEnd(ScaleGestureDetector detector)
        {
        }
    }
    
    /**
     * Message 1 is the delayed single tap queued by onTouch; it reaches the click listener only if
     * no later down removed it.
     */
    @Override public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1:
            if (clickListener != null)
            {
                clickListener.onClick(CropImageView.this);
            }
            break;
        
        default:
            break;
        }
    }
    
    /** 保存单击监听，由延时消息触发单击回调 */
    @Override public void setOnClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
}

/*
 * Keeps two rects in view coordinates: imageRect, where the bitmap is drawn after being scaled to
 * fit and centred, and frameRect, the crop frame kept inside it. layoutImage resets both whenever
 * the image or the set view size changes; setDefaultFrameRect can then replace the frame, and
 * touch events move or resize it. onDraw draws the bitmap, shades the four bands of the photo
 * outside the frame and strokes the frame.
 */
package com.galrarel.android.hotchat.activity.friendscircle.image_effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galrarel.android.hotchat.lib.gpuimage.BaseFilter;

/**
 * Shows the photo fitted into the crop area with a frame over it. Dragging inside the frame moves
 * it, dragging near a corner resizes it; the frame stays on the photo. getFrameRectF gives the
 * frame in view pixels (what PicEditInfo keeps), getClipPicArea the same frame as fractions of
 * the photo.
 */
public class CropFrameView extends View {
    /**
     * Touch modes: CORNER_NONE ignores moves, 0 to 3 name the corner being dragged, and
     * CORNER_MOVE drags the whole frame.
     */
    private static final int CORNER_NONE = -1;
    private static final int CORNER_MOVE = 4;

    private Bitmap image;
    private BaseFilter filter;
    private int viewWidth;
    private int viewHeight;
    private final RectF imageRect = new RectF();
    private final RectF frameRect = new RectF();
    /**
     * The frame as it was last reset; isFrameDefault compares it with frameRect to tell whether
     * the user changed the frame.
     */
    private final RectF defaultFrameRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int touchMode = CORNER_NONE;
    private float lastX;
    private float lastY;
    private float cornerSize;
    private float minSize;

    public CropFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // A corner catches touches within 24 dp of both of its edges, and resizing never brings
        // two opposite sides closer than 48 dp; at density 2 these are 48 px and 96 px.
        cornerSize = 24 * density;
        minSize = 48 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        layoutImage();
        requestLayout();
    }

    /**
     * A new photo resets the frame to the whole photo.
     */
    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
        layoutImage();
        invalidate();
    }

    /**
     * The filter the photo is shown with in the other panels; the frame shows the photo itself.
     */
    public void setFilter(BaseFilter filter) {
        this.filter = filter;
        invalidate();
    }

    /**
     * An empty rect keeps the whole photo as the frame.
     */
    public void setDefaultFrameRect(RectF rect) {
        if (rect != null && !rect.isEmpty()) {
            frameRect.set(rect);
            // Clipping needs imageRect, so the given rect only fits the photo once setImage and
            // the size have been set.
            frameRect.intersect(imageRect);
            defaultFrameRect.set(frameRect);
        }
        invalidate();
    }

    public RectF getFrameRectF() {
        return new RectF(frameRect);
    }

    public boolean isFrameDefault() {
        return frameRect.equals(defaultFrameRect);
    }

    /**
     * The frame as fractions of the photo: left 0.1 is 10% of the photo's width from its left edge.
     */
    public RectF getClipPicArea() {
        float w = imageRect.width();
        float h = imageRect.height();
        // Before a photo has been laid out, the whole photo is reported, 0 to 1 on both axes.
        if (w <= 0 || h <= 0) {
            return new RectF(0, 0, 1, 1);
        }
        // With the photo at left 40 and width 400 and the frame's left at 80, the left fraction is
        // (80 - 40) / 400 = 0.1.
        return new RectF((frameRect.left - imageRect.left) / w, (frameRect.top - imageRect.top) / h,
                (frameRect.right - imageRect.left) / w, (frameRect.bottom - imageRect.top) / h);
    }

    private void layoutImage() {
        // A size from setViewSize is preferred; otherwise the current laid-out size is used, which
        // is 0 before the first layout and leaves every rect empty.
        int w = viewWidth > 0 ? viewWidth : getWidth();
        int h = viewHeight > 0 ? viewHeight : getHeight();
        if (image == null || w <= 0 || h <= 0) {
            imageRect.setEmpty();
            frameRect.setEmpty();
            defaultFrameRect.setEmpty();
            return;
        }
        // The smaller ratio fits the whole photo: a 2000x1000 photo in a 1000x1000 view gets scale
        // 0.5 and fills 1000x500, centred from top 250 to 750.
        float scale = Math.min((float) w / image.getWidth(), (float) h / image.getHeight());
        float iw = image.getWidth() * scale;
        float ih = image.getHeight() * scale;
        imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
        frameRect.set(imageRect);
        defaultFrameRect.set(imageRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewWidth > 0 && viewHeight > 0) {
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || image.isRecycled() || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(image, null, imageRect, bitmapPaint);
        // The four shade bands lie above, below, left and right of the frame, so the inside of the
        // frame stays unshaded.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frameRect.top, shadePaint);
        canvas.drawRect(imageRect.left, frameRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, frameRect.top, frameRect.left, frameRect.bottom, shadePaint);
        canvas.drawRect(frameRect.right, frameRect.top, imageRect.right, frameRect.bottom, shadePaint);
        canvas.drawRect(frameRect, framePaint);
    }

    // 0..3 = left-top, right-top, left-bottom, right-bottom corner; CORNER_MOVE inside the frame
    private int findTouchMode(float x, float y) {
        boolean nearLeft = Math.abs(x - frameRect.left) < cornerSize;
        boolean nearRight = Math.abs(x - frameRect.right) < cornerSize;
        boolean nearTop = Math.abs(y - frameRect.top) < cornerSize;
        boolean nearBottom = Math.abs(y - frameRect.bottom) < cornerSize;
        // The corner checks come before the inside test, so a touch near a corner resizes the
        // frame even when it falls inside it.
        if (nearLeft && nearTop) {
            return 0;
        } else if (nearRight && nearTop) {
            return 1;
        } else if (nearLeft && nearBottom) {
            return 2;
        } else if (nearRight && nearBottom) {
            return 3;
        } else if (frameRect.contains(x, y)) {
            return CORNER_MOVE;
        }
        return CORNER_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = findTouchMode(x, y);
                lastX = x;
                lastY = y;
                // Returning false for a touch far from the frame lets the gesture go elsewhere, so
                // its later events do not come here.
                return touchMode != CORNER_NONE;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                // lastX and lastY advance on every move, so each step applies only the change
                // since the previous event.
                lastX = x;
                lastY = y;
                if (touchMode == CORNER_MOVE) {
                    // The shift is clamped so the whole frame stays on the photo: if the frame's
                    // left edge is 10 px right of the photo's, a 30 px drag to the left moves it
                    // only 10 px.
                    dx = Math.max(imageRect.left - frameRect.left, Math.min(dx, imageRect.right - frameRect.right));
                    dy = Math.max(imageRect.top - frameRect.top, Math.min(dy, imageRect.bottom - frameRect.bottom));
                    frameRect.offset(dx, dy);
                } else if (touchMode != CORNER_NONE) {
                    if (touchMode == 0 || touchMode == 2) {
                        // Each dragged side stays at least minSize away from the opposite side and
                        // never goes past the photo's edge.
                        frameRect.left = Math.max(imageRect.left, Math.min(frameRect.left + dx, frameRect.right - minSize));
                    } else {
                        frameRect.right = Math.min(imageRect.right, Math.max(frameRect.right + dx, frameRect.left + minSize));
                    }
                    if (touchMode == 0 || touchMode == 1) {
                        frameRect.top = Math.max(imageRect.top, Math.min(frameRect.top + dy, frameRect.bottom - minSize));
                    } else {
                        frameRect.bottom = Math.min(imageRect.bottom, Math.max(frameRect.bottom + dy, frameRect.top + minSize));
                    }
                }
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                touchMode = CORNER_NONE;
                return true;
        }
    }
}

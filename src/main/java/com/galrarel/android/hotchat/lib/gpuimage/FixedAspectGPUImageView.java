package com.galrarel.android.hotchat.lib.gpuimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GPUImageView that measures itself to a set size (the "hope" size), so the preview keeps the
 * photo's aspect ratio.
 */
public class FixedAspectGPUImageView extends GPUImageView {
    private int hopeWidth;
    private int hopeHeight;

    public FixedAspectGPUImageView(Context context) {
        super(context);
    }

    public FixedAspectGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHopeWidth(int hopeWidth) {
        this.hopeWidth = hopeWidth;
    }

    public void setHopeHeight(int hopeHeight) {
        this.hopeHeight = hopeHeight;
    }

    /**
     * Fits an image of imageWidth x imageHeight into maxWidth x maxHeight keeping its aspect
     * ratio, takes that as the view's size and returns it as {width, height}. Returns null when a
     * size is not positive.
     */
    public int[] calculateLayoutSize(int maxWidth, int maxHeight, int imageWidth, int imageHeight) {
        if (maxWidth <= 0 || maxHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        int width = maxWidth;
        int height = Math.round((float) imageHeight * maxWidth / imageWidth);
        if (height > maxHeight) {
            height = maxHeight;
            width = Math.round((float) imageWidth * maxHeight / imageHeight);
        }
        hopeWidth = width;
        hopeHeight = height;
        return new int[]{width, height};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hopeWidth > 0 && hopeHeight > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(hopeWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(hopeHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

package com.galrarel.android.hotchat.lib.gpuimage;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Applies a filter off-screen, e.g. for thumbnails or a full-size save.
 */
public class GpuImageHelper {

    /**
     * Called on the main thread once the filtered image is written; uri points at the file.
     */
    public interface OnImageSavedListener {
        void onImageSaved(Uri uri);
    }

    /**
     * Returns a new filtered bitmap; the source stays valid and is the caller's to recycle.
     */
    public static Bitmap applyFilter(BaseFilter filter, Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}

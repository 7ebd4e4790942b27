/*
 * Static helpers that turn image files and URLs into bitmaps on screen, all going through
 * CacheManager's image cache. The loadBitmap forms read a local file's real size with a
 * bounds-only decode, then fetch the bitmap from the cache and wrap it with its sample size as a
 * DecodedBitmap. The displayImage forms tag the view with the URL, show a cached bitmap at once or
 * else a placeholder, and may start an async load. That load's callback applies the result only if
 * the view's tag still equals the returned path, so a recycled view never shows a stale image. The
 * showImage, showImage3/4 and showImageWithoutThumbnail overloads just fix the flag arguments of
 * the two main displayImage forms.
 */
package com.galrarel.android.hotchat.core.cache3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache.BitmapCache;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.BitmapUtils.DecodedBitmap;
import com.galrarel.android.hotchat.lib.util.BitmapUtils.ImageSize;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * Deprecation is suppressed for View.setBackgroundDrawable, which setViewDrawable still needs on
 * API levels below 16.
 */
@SuppressWarnings("deprecation")
public class ImageLoader {

    /**
     * Receives the file path, the file's full dimensions, the sample size computed for the
     * requested size, and the bitmap, which can be null when loading failed.
     */
    public static interface BitmapCallback {
        public void onBitmapReady(String path, ImageSize srcSize, int sampleSize, Bitmap bitmap);
    }

    public static interface Callback {
        public void onLoaded();
    }

    /**
     * Passing 0 for width and height skips sample-size calculation, so the reported sample size
     * stays 1.
     */
    public static DecodedBitmap loadBitmap(String imagePath, int otherFlag) {
        return loadBitmap(imagePath, 0, 0, otherFlag);
    }

    public static DecodedBitmap loadBitmap(String imagePath, int reqWidth, int reqHeight) {
        return loadBitmap(imagePath, reqWidth, reqHeight, 0);
    }

    /**
     * Synchronous: the bitmap comes from getThumbnail, and sampleSize is only computed for
     * reporting. Returns null when the path is not a file, the cache yields nothing, or decoding
     * runs out of memory.
     */
    public static DecodedBitmap loadBitmap(String imagePath, int reqWidth, int reqHeight, int otherFlag) {
        int sampleSize = 1;
        Bitmap bitmap = null;
        ImageSize size = null;
        if (FileUtils.isFile(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
            // and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            if (reqWidth != 0 && reqHeight != 0) {
                sampleSize = BitmapUtils.calculateScaleRatio(options.outWidth, options.outHeight, reqWidth, reqHeight,
                        true);
            }
            size = new ImageSize(options.outWidth, options.outHeight);
            try {
                bitmap = CacheManager.getImageCache().getThumbnail(imagePath, reqWidth, reqHeight, otherFlag);
            } catch (OutOfMemoryError e) {
                Logger.error("ImageUtils", e.toString());
            }
        }
        return bitmap != null ? new DecodedBitmap(bitmap, sampleSize, size) : null;
    }

    public static DecodedBitmap loadBitmap(String imagePath, int expectWidth, int expectHeight, BitmapCallback callback) {
        return loadBitmap(imagePath, expectWidth, expectHeight, callback, false);
    }

    /**
     * Checks the memory cache first. On a hit it returns the bitmap and never calls the callback.
     * On a miss it starts an async load and returns null at once, and the result arrives later
     * through the callback.
     */
    public static DecodedBitmap loadBitmap(String imagePath, int expectWidth, int expectHeight,
            final BitmapCallback callback, boolean thumbnail) {
        int sampleSize = 1;
        Bitmap bitmap = null;
        ImageSize size = null;
        if (FileUtils.isFile(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            if (expectWidth != 0 && expectHeight != 0) {
                sampleSize = BitmapUtils.calculateScaleRatio(options.outWidth, options.outHeight, expectWidth,
                        expectHeight, true);
            }
            // Final copies let the anonymous callback capture the size data computed here.
            final int sampleSize2 = sampleSize;
            final ImageSize size2 = new ImageSize(options.outWidth, options.outHeight);
            final String path = imagePath;
            // The same flags value goes to both the memory lookup and the async load, so both look
            // up the same cache entry.
            int flags = thumbnail ? 3 : 0;
            try {
                bitmap = CacheManager.getImageCache().getMemoryBitmap(imagePath, expectWidth, expectHeight, flags);
                if (bitmap == null) {
                    CacheManager.getImageCache().loadBitmap(imagePath, expectWidth, expectHeight,
                            new BitmapCache.BitmapCallback() {
                                @Override
                                public void onBitmapReady(String imagePath, int expectWidth, int expectHeight,
                                        Bitmap bitmap) {
                                    // A null result deletes the source file at the captured path,
                                    // on the assumption it could not be decoded. The callback is
                                    // still told, with a null bitmap.
                                    if (bitmap == null) {
                                        FileUtils.deletePath(path);
                                    }
                                    if (callback != null) {
                                        callback.onBitmapReady(imagePath, size2, sampleSize2, bitmap);
                                    }
                                }
                            }, flags);
                }
            } catch (OutOfMemoryError e) {
                Logger.error("ImageUtils", e.toString());
            }
            size = size2;
        }
        // Non-null only on a memory hit. The async path always returns null here.
        return bitmap != null ? new DecodedBitmap(bitmap, sampleSize, size) : null;
    }

    /**
     * Returns a fresh path from createTempFilePath rather than a directory. saveBitmap writes its
     * JPEG to that path.
     */
    public static String getCacheDir() {
        return CacheManager.getImageCache().createTempFilePath();
    }

    /**
     * Writes the bitmap as JPEG at quality 90. Returns the path, or null when the output file
     * cannot be opened.
     */
    public static String saveBitmap(Bitmap bitmap) {
        String path = getCacheDir();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            path = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * On an ImageView this sets the image content, not the background. When isColorId is true,
     * backgroundId is read as an ARGB color value rather than a resource id. Any error is printed
     * and swallowed, so a bad id never crashes the caller.
     */
    public static void setViewBackground(View view, int backgroundId, boolean isColorId) {
        try {
            if (view instanceof ImageView) {
                if (isColorId) {
                    ((ImageView) view).setImageDrawable(new ColorDrawable(backgroundId));
                } else {
                    ((ImageView) view).setImageResource(backgroundId);
                }
            } else {
                if (isColorId) {
                    view.setBackgroundColor(backgroundId);
                } else {
                    view.setBackgroundResource(backgroundId);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setViewDrawable(View view, Drawable drawable) {
        try {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            } else {
                // View.setBackground exists only from API 16, so older devices fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    view.setBackground(drawable);
                } else {
                    view.setBackgroundDrawable(drawable);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder is switched off here (needDefaultImg false), so the view keeps whatever it
     * showed until the load finishes.
     */
    public static void showImage(View view, String url, int reqWidth, int reqHeight) {
        displayImage(view, url, reqWidth, reqHeight, 0, true, true, false, true, 0, null);
    }

    /**
     * Uses defaultImg as a drawable resource placeholder, with thumbnail loading and network fetch
     * enabled.
     */
    public static void showImage(View view, String url, int reqWidth, int reqHeight, int defaultImg) {
        displayImage(view, url, reqWidth, reqHeight, defaultImg, false, true, true, true, 0, null);
    }

    public static void showImage(View view, String url, int reqWidth, int reqHeight, int defaultImg, int otherFlag) {
        displayImage(view, url, reqWidth, reqHeight, defaultImg, false, true, true, true, otherFlag, null);
    }

    public static void showImage(View view, String url, int reqWidth, int reqHeight, int defaultImg,
            boolean defaultImgIsColor) {
        displayImage(view, url, reqWidth, reqHeight, defaultImg, defaultImgIsColor, true, true, true, 0, null);
    }

    public static void showImage(View view, String url, int reqWidth, int reqHeight, int defaultImg,
            boolean defaultImgIsColor, int otherFlag) {
        displayImage(view, url, reqWidth, reqHeight, defaultImg, defaultImgIsColor, true, true, true, otherFlag, null);
    }

    public static void saveImage(String url) {
        saveImage(url, null);
    }

    /**
     * Downloads the URL through the image cache. The toast reports "already exists" when the file
     * was present, success when newly fetched, and failure otherwise.
     */
    public static void saveImage(String url, BitmapCache.ProgressListener listener) {
        CacheManager.getImageCache().loadFile(url, new BitmapCache.FileCallback() {
            @Override
            public void onFileReady(String path, String tips, boolean hasExisted, boolean success) {
                if (success) {
                    ToastUtils.showToastText(hasExisted ? LibApplication.getInstance().getString(R.string.existed)
                            : LibApplication.getInstance().getString(R.string.download_success));
                } else {
                    ToastUtils.showToast(R.string.save_fail);
                }
            }
        }, listener);
    }

    /**
     * Memory-only lookup: the synchronous check uses getMemoryBitmap, and any further work goes
     * through the cache's async loadBitmap. Returns true only when a bitmap was applied
     * immediately.
     */
    public static boolean displayImage(View view, String url, int reqWidth, int reqHeight, int defaultImg,
            boolean defaultImgIsColor, boolean needDefaultImg, boolean needNetworkLoad, int otherFlag) {
        // If either requested dimension is 0, both are replaced by the screen size.
        if (reqWidth == 0 || reqHeight == 0) {
            reqWidth = ScreenUtils.getScreenWidth();
            reqHeight = ScreenUtils.getScreenHeight();
        }
        // Tagging happens first, even for an empty URL, so any earlier pending load for this view
        // sees a different tag and is dropped.
        view.setTag(url);
        if (!TextUtils.isEmpty(url)) {
            Bitmap bitmap = CacheManager.getImageCache().getMemoryBitmap(url, reqWidth, reqHeight, otherFlag);
            if (bitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(), bitmap);
                // The bitmap is marked as 320 dpi and drawn at the screen density, so it scales by
                // densityDpi/320. For example, a 100 px bitmap on a 480 dpi screen draws 150 px
                // wide.
                bitmapDrawable.getBitmap().setDensity(DisplayMetrics.DENSITY_XHIGH);
                bitmapDrawable.setTargetDensity(ScreenUtils.getDensityDpi());
                ImageLoader.setViewDrawable(view, bitmapDrawable);
                return true;
            } else {
                if (needDefaultImg) {
                    setViewBackground(view, defaultImg, defaultImgIsColor);
                }
                if (needNetworkLoad) {
                    // A soft reference lets the view be collected while the load is pending. If it
                    // is gone, the result is discarded.
                    final SoftReference<View> viewRef = new SoftReference<View>(view);
                    CacheManager.getImageCache().loadBitmap(url, reqWidth, reqHeight,
                            new BitmapCache.BitmapCallback() {
                                @Override
                                public void onBitmapReady(String path, int reqWidth, int reqHeight, Bitmap bitmap) {
                                    View view = viewRef.get();
                                    // Applies the bitmap only if it loaded and the view is still
                                    // tagged with this path. This relies on the cache reporting
                                    // back the same URL string it was given.
                                    if (bitmap != null && path != null && view != null
                                            && path.equals(view.getTag())) {
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(),
                                                bitmap);
                                        bitmapDrawable.getBitmap().setDensity(DisplayMetrics.DENSITY_XHIGH);
                                        bitmapDrawable.setTargetDensity(ScreenUtils.getDensityDpi());
                                        ImageLoader.setViewDrawable(view, bitmapDrawable);
                                    }
                                }
                            }, otherFlag);
                }
            }
        } else {
            if (needDefaultImg) {
                setViewBackground(view, defaultImg, defaultImgIsColor);
            }
        }
        return false;
    }

    /**
     * Main display path: getBitmap for the synchronous check, then loadBitmapWithCallback, which
     * also takes the thumbnail choice and a progress listener.
     */
    public static boolean displayImage(final View view, String url, int reqWidth, int reqHeight, int defaultImg,
            boolean defaultImgIsColor, boolean useThumbnail, boolean needDefaultImg, boolean needNetworkLoad,
            int otherFlag, final BitmapCache.ProgressListener listener) {
        if (reqWidth == 0 || reqHeight == 0) {
            reqWidth = ScreenUtils.getScreenWidth();
            reqHeight = ScreenUtils.getScreenHeight();
        }
        view.setTag(url);
        if (!TextUtils.isEmpty(url)) {
            Bitmap bitmap = CacheManager.getImageCache().getBitmap(url, reqWidth, reqHeight, otherFlag);
            if (bitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(), bitmap);
                bitmapDrawable.getBitmap().setDensity(DisplayMetrics.DENSITY_XHIGH);
                bitmapDrawable.setTargetDensity(ScreenUtils.getDensityDpi());
                ImageLoader.setViewDrawable(view, bitmapDrawable);
                return true;
            } else {
                if (needDefaultImg) {
                    setViewBackground(view, defaultImg, defaultImgIsColor);
                }
                if (needNetworkLoad) {
                    final SoftReference<View> viewRef = new SoftReference<View>(view);
                    // useThumbnail and listener are passed only on this async path. The
                    // synchronous getBitmap call above does not receive them.
                    CacheManager.getImageCache().loadBitmapWithCallback(url, reqWidth, reqHeight,
                            new BitmapCache.BitmapCallback() {
                                @Override
                                public void onBitmapReady(String path, int reqWidth, int reqHeight, Bitmap bitmap) {
                                    View view = viewRef.get();
                                    if (bitmap != null && path != null && view != null
                                            && path.equals(view.getTag())) {
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(),
                                                bitmap);
                                        bitmapDrawable.getBitmap().setDensity(DisplayMetrics.DENSITY_XHIGH);
                                        bitmapDrawable.setTargetDensity(ScreenUtils.getDensityDpi());
                                        ImageLoader.setViewDrawable(view, bitmapDrawable);
                                    }
                                }
                            }, useThumbnail, otherFlag, listener);
                }
            }
        } else {
            if (needDefaultImg) {
                setViewBackground(view, defaultImg, defaultImgIsColor);
            }
        }
        return false;
    }

    /**
     * Unlike the other forms, this one has no empty-URL check and sets no placeholder. It captures
     * the view strongly and calls callback.onLoaded only when an async load is applied. callback
     * must be non-null in that case, and it is not called on an immediate hit.
     */
    public static boolean displayImage(final View view, String url, int reqWidth, int reqHeight, final Callback callback) {
        if (reqWidth == 0 || reqHeight == 0) {
            reqWidth = ScreenUtils.getScreenWidth();
            reqHeight = ScreenUtils.getScreenHeight();
        }

        view.setTag(url);
        Bitmap bitmap = CacheManager.getImageCache().getBitmap(url, reqWidth, reqHeight, 0);
        if (bitmap == null) {
            CacheManager.getImageCache().loadBitmapWithCallback(url, reqWidth, reqHeight,
                    new BitmapCache.BitmapCallback() {
                        @Override
                        public void onBitmapReady(String path, int reqWidth, int reqHeight, Bitmap bitmap) {
                            if (bitmap != null && path != null && view != null && path.equals(view.getTag())) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(), bitmap);
                                bitmapDrawable.getBitmap().setDensity(DisplayMetrics.DENSITY_XHIGH);
                                bitmapDrawable.setTargetDensity(ScreenUtils.getDensityDpi());
                                ImageLoader.setViewDrawable(view, bitmapDrawable);
                                callback.onLoaded();
                            }
                        }
                    }, true, 0, null);
            return false;
        } else {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(), bitmap);
            bitmapDrawable.getBitmap().setDensity(DisplayMetrics.DENSITY_XHIGH);
            bitmapDrawable.setTargetDensity(ScreenUtils.getDensityDpi());
            ImageLoader.setViewDrawable(view, bitmapDrawable);
            return true;
        }
    }

    /**
     * Moves the local file to the cache file for the URL. The result is renameFile's outcome, and
     * it is false when either argument is empty.
     */
    public static boolean isImageCached(String url, String localPath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
            return false;
        }
        return FileUtils.renameFile(localPath, getImageCachePath(url));
    }

    /**
     * The cache file name is the MD5 of the URL after UploadResponse.buildUrl, so each built URL
     * maps to exactly one cache file.
     */
    public static String getImageCachePath(String url) {
        url = UploadResponse.buildUrl(url);
        String fileName = FileUtils.getMd5(url);
        return CacheManager.getImageCache().getFilePath(fileName);
    }

    /**
     * Same as showImage but with useThumbnail false, and with no placeholder.
     */
    public static void showImageWithoutThumbnail(View view, String url, int reqWidth, int reqHeight) {
        displayImage(view, url, reqWidth, reqHeight, 0, true, false, false, true, 0, null);
    }

    public static void showImageWithoutThumbnail(View view, String url, int reqWidth, int reqHeight, int defaultImg) {
        displayImage(view, url, reqWidth, reqHeight, defaultImg, false, false, true, true, 0, null);
    }

    public static void showImageWithoutThumbnail(View view, String url, int reqWidth, int reqHeight, int defaultImg, int otherFlag) {
        displayImage(view, url, reqWidth, reqHeight, defaultImg, false, false, true, true, otherFlag, null);
    }

    /**
     * needNetworkLoad is false, so this shows a cached bitmap or the placeholder and never
     * fetches.
     */
    public static boolean displayImage(View view, String url, int reqWidth, int reqHeight, int defaultImg,
            boolean defaultImgIsColor) {
        return displayImage(view, url, reqWidth, reqHeight, defaultImg, defaultImgIsColor, true, true, false, 0, null);
    }

    public static void showImage3(View view, String url, int reqWidth, int reqHeight) {
        ImageLoader.showImage3(view, url, reqWidth, reqHeight, 0);
    }

    public static void showImage3(View view, String url, int reqWidth, int reqHeight, int defaultImg) {
        // The placeholder is applied only when defaultImg is non-zero. This uses the memory-only
        // displayImage.
        displayImage(view, url, reqWidth, reqHeight, defaultImg, false, defaultImg != 0, true, 0);
    }

    /**
     * Like showImage4: the placeholder, then the file loaded near the requested size.
     */
    public static void showImage3(View view, String url, int reqWidth, int reqHeight, int defaultImg,
            boolean defaultImgIsColor) {
        showImage4(view, url, reqWidth, reqHeight, defaultImg, defaultImgIsColor);
    }

    public static void showImageWithoutThumbnail(View view, String url, int reqWidth, int reqHeight, int defaultImg,
            boolean defaultImgIsColor) {
        displayImage(view, url, reqWidth, reqHeight, defaultImg, defaultImgIsColor, false, true, true, 0, null);
    }

    public static void showImage4(View view, String url, int reqWidth, int reqHeight, int defaultImg,
            boolean defaultImgIsColor) {
        // Memory-only display with a placeholder always applied and network loading on.
        displayImage(view, url, reqWidth, reqHeight, defaultImg, defaultImgIsColor, true, true, 0);
    }

}

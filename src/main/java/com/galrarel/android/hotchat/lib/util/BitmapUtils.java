/*
 * Helpers for loading, sizing, rotating, cropping and saving Android bitmaps. Decoding first reads
 * only the file header, picks a sample size either from the GL texture limit
 * (calculateInSampleSize) or from target dimensions (calculateScaleRatio), then decodes once with
 * that size and wraps the result in DecodedBitmap together with the original dimensions.
 * readExifRotation and rotateBitmap work as a pair to turn a decoded photo upright, and saveView
 * passes captureView's bitmap to saveBitmap. rotateBitmap, and cropToSquare when asked, recycle
 * their input, so callers must stop using that bitmap afterwards.
 */
package com.galrarel.android.hotchat.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES10;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
  private static final String TAG = BitmapUtils.class.getSimpleName();

  /**
   * Returns how many times the bitmap must shrink, never below 1. With scaleUp it shrinks to fit
   * inside the target when either side is larger, taking the larger ratio; otherwise it shrinks
   * only while both sides exceed the target, taking the smaller ratio so the result still covers
   * it. E.g. 2000x1000 into 500x500 gives 4 with scaleUp and 2 without; a non-positive target
   * gives 1.
   */
  public static float calculateScaleFactor(float bitmapWidth, float bitmapHeight, float targetWidth, float targetHeight, boolean scaleUp) {
    float scaleFactor = 1.0f;
    if (targetWidth <= 0 || targetHeight <= 0) {
      return scaleFactor;
    }
    if (scaleUp) {
      if (bitmapWidth > targetWidth || bitmapHeight > targetHeight) {
        scaleFactor = Math.max(bitmapWidth / targetWidth, bitmapHeight / targetHeight);
      }
    } else {
      if (bitmapWidth > targetWidth && bitmapHeight > targetHeight) {
        scaleFactor = Math.min(bitmapWidth / targetWidth, bitmapHeight / targetHeight);
      }
    }
    return scaleFactor;
  }

  /**
   * Reads the driver's texture limit into a one-element array; calculateInSampleSize treats a
   * result of 0 or less as unknown.
   */
  public static int getMaxTextureSize() {
    int[] maxTextureSize = new int[1];
    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
    return maxTextureSize[0];
  }

  @SuppressWarnings("SuspiciousNameCombination")
  public static int calculateInSampleSize(int bitmapWidth, int bitmapHeight) {
    // Caps the limit at 4096; when GL reports nothing usable it falls back to twice the screen
    // size, which needs ScreenUtils.initDisplayMetrics to have run.
    int maxSize = Math.min(getMaxTextureSize(), 4096);
    int width, height;

    if (maxSize > 0) {
      width = height = maxSize;
    }
    else {
      width = ScreenUtils.getScreenWidth() * 2;
      height = ScreenUtils.getScreenHeight() * 2;
    }
    int inSampleSize = 1;

    // Doubles a power-of-two sample until both sides fit, e.g. 10000x3000 against 4096 tries 1, 2
    // and 4 and returns 4.
    while (bitmapWidth / inSampleSize > width || bitmapHeight / inSampleSize > height) {
      inSampleSize <<= 1;
    }
    return inSampleSize;
  }

  /**
   * Integer counterpart of calculateScaleFactor, used as a decoder sample size; the ratio is
   * rounded, so 1.4 gives 1 and 2.6 gives 3.
   */
  public static int calculateScaleRatio(int bitmapWidth, int bitmapHeight, int targetWidth, int targetHeight, boolean scaleUp) {
    float scaleFactor = 1.0f;
    if (targetWidth <= 0 || targetHeight <= 0) {
      return Math.round(scaleFactor);
    }
    if (scaleUp) {
      if (bitmapWidth > targetWidth || bitmapHeight > targetHeight) {
        scaleFactor = Math.max((float) bitmapWidth / targetWidth, (float) bitmapHeight / targetHeight);
      }
    } else {
      if (bitmapWidth > targetWidth && bitmapHeight > targetHeight) {
        scaleFactor = Math.min((float) bitmapWidth / targetWidth, (float) bitmapHeight / targetHeight);
      }
    }
    return Math.round(scaleFactor);
  }

  public static int getBitmapByteSize(Bitmap bitmap) {
    // A null bitmap gives 0; below API 12 the size is computed as row bytes times height because
    // getByteCount is not available there.
    return bitmap != null ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ?
        bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight()) : 0;
  }

  public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
    // A zero rotation or a null bitmap returns the argument itself; otherwise the source is
    // recycled and only the returned copy may be used.
    if (rotation != 0 && bitmap != null) {
      Matrix matrix = new Matrix();
      // Rotates about the centre; createBitmap sizes the output to the rotated bounds, so 90 or
      // 270 swaps width and height.
      matrix.setRotate(rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
      Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      bitmap.recycle();
      return newBitmap;
    }
    return bitmap;
  }

  public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean scaleUp) {
    int bitmapWidth = bitmap.getWidth(),
        bitmapHeight = bitmap.getHeight();
    float scaleFactor = calculateScaleFactor(bitmapWidth, bitmapHeight, maxWidth, maxHeight, scaleUp);
    // Because the factor is never below 1 this only shrinks, and it skips factors within 0.01 of
    // 1. E.g. 2000x1000 with max 500x500 and scaleUp gives factor 4, scale 0.25 and a 500x250
    // output; the source is not recycled and may be returned as is.
    if (scaleFactor - 1.0f > 0.01) {
      float factor = 1.0f / scaleFactor;
      Matrix matrix = new Matrix();
      matrix.postScale(factor, factor);
      return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
    }
    return bitmap;
  }

  public static Bitmap cropToSquare(Bitmap orgBitmap, int cropLocation, boolean recycle) {
    int width = orgBitmap.getWidth();
    int height = orgBitmap.getHeight();
    // A square input comes back unchanged and is never recycled.
    if (width == height) {
      return orgBitmap;
    }

    Bitmap squaredBitmap;
    try {
      if (width > height) {
        // Landscape images lose equal strips on both sides, e.g. a 500x300 crop starts at x=100.
        squaredBitmap = Bitmap.createBitmap(orgBitmap, (width - height) / 2, 0, height, height);
      } else {
        // For portrait images cropLocation 2 centres vertically, while 1 and any other value keep
        // the top, e.g. 300x500 with 2 starts at y=100.
        switch (cropLocation) {
          case 2:
            squaredBitmap = Bitmap.createBitmap(orgBitmap, 0, (height - width) / 2, width, width);
            break;

          case 1:
          default:
            squaredBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, width, width);
            break;
        }
      }

      // Recycling happens only after the crop succeeded; an OutOfMemoryError returns the original
      // unrecycled.
      if (recycle) {
        orgBitmap.recycle();
      }

      return squaredBitmap;
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    return orgBitmap;
  }

  public static Bitmap captureView(View view) {
    // Destroys the old cache so the capture reflects the current drawing; the returned bitmap
    // belongs to the view's cache, and caching stays enabled afterwards.
    view.destroyDrawingCache();
    view.setDrawingCacheEnabled(true);
    view.buildDrawingCache();
    return view.getDrawingCache();
  }

  public static DecodedBitmap decodeBitmap(String filePath) {
    // Sizes the sample from the texture limit alone; the zero targets are not used on that path.
    return decodeBitmap(filePath, 0, 0, true, true);
  }

  public static DecodedBitmap decodeBitmap(String filePath, int targetWidth, int targetHeight) {
    // optSize true makes the image fit inside the target rather than cover it.
    return decodeBitmap(filePath, targetWidth, targetHeight, false, true);
  }

  /**
   * Header-only variant: it computes the sample size and original dimensions without decoding
   * pixels, so the returned DecodedBitmap carries a null bitmap; a path that is not a file gives
   * null.
   */
  public static DecodedBitmap decodeBitmap(String filePath, int targetWidth, int targetHeight, boolean optSize) {
    if (FileUtils.isFile(filePath)) {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, options);
      int inSampleSize = calculateScaleRatio(options.outWidth, options.outHeight, targetWidth, targetHeight, optSize);
      ImageSize size = new ImageSize(options.outWidth, options.outHeight);
      return new DecodedBitmap(null, inSampleSize, size);
    }
    return null;
  }

  public static DecodedBitmap decodeBitmap(String filePath, int targetWidth, int targetHeight, boolean maxTexture, boolean optSize) {
    ImageSize size = null;

    int inSampleSize = 1;
    Bitmap bitmap = null;

    if (FileUtils.isFile(filePath)) {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
      // allocated.
      BitmapFactory.decodeFile(filePath, options);
      if (maxTexture) {
        inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight);
      } else {
        inSampleSize = calculateScaleRatio(options.outWidth, options.outHeight, targetWidth, targetHeight, optSize);
      }
      // size records the file's full dimensions, not the decoded ones: a 4000x3000 image sampled
      // at 2 yields roughly a 2000x1500 bitmap but size 4000x3000.
      size = new ImageSize(options.outWidth, options.outHeight);

      // The second pass reuses the same options, so the chosen sample size applies to the real
      // decode.
      options.inJustDecodeBounds = false;
      options.inSampleSize = inSampleSize;
      try {
        bitmap = BitmapFactory.decodeFile(filePath, options);
        // A file the decoder cannot read is deleted, so later calls for that path find no file and
        // return null.
        if (bitmap == null) {
          FileUtils.deletePath(filePath);
        }
      } catch (OutOfMemoryError  e) {
        e.printStackTrace();
      }
    }

    if (bitmap != null) {
      return new DecodedBitmap(bitmap, inSampleSize, size);
    }
    return null;
  }

  public static void saveBitmap(Bitmap bitmap, String filePath) {
    if (bitmap != null) {
      try {
        File saveFile = FileUtils.createFile(filePath);
        if (saveFile != null) {
          try (FileOutputStream out = new FileOutputStream(saveFile)) {
            // Always writes JPEG at quality 90 whatever the path's extension; try-with-resources
            // closes the stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
          }
        }
      } catch (IOException | NullPointerException e) {
        e.printStackTrace();
        FileUtils.deletePath(filePath);
      }
    }
  }

  public static void saveView(View view, String filePath) {
    Bitmap bitmap = captureView(view);
    saveBitmap(bitmap, filePath);
  }

  public static int readExifRotation(String filePath) {
    int result = 0;
    try {
      ExifInterface exif = new ExifInterface(filePath);
      int attribute = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      // Only the three plain rotations map to degrees; flipped, transposed, undefined or
      // unreadable orientations give 0, which rotateBitmap treats as no rotation.
      switch (attribute) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          result = 90;
          break;

        case ExifInterface.ORIENTATION_ROTATE_180:
          result = 180;
          break;

        case ExifInterface.ORIENTATION_ROTATE_270:
          result = 270;
          break;

        case ExifInterface.ORIENTATION_UNDEFINED:
        case ExifInterface.ORIENTATION_NORMAL:
        default:
          break;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  public static class ImageSize {
    private int width;
    private int height;

    public ImageSize(int width, int height) {
      this.width = width;
      this.height = height;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }
  }

  /**
   * Result of decodeBitmap: the bitmap (null from the header-only variant), the sample size used,
   * and the file's original dimensions.
   */
  public static class DecodedBitmap {
    private Bitmap bitmap;
    private int sampleSize;
    private ImageSize size;

    public DecodedBitmap(Bitmap bitmap, int sampleSize, ImageSize size) {
      this.bitmap = bitmap;
      this.sampleSize = sampleSize;
      this.size = size;
    }

    public Bitmap getBitmap() {
      return bitmap;
    }

    public int getSampleSize() {
      return sampleSize;
    }

    public ImageSize getSize() {
      return size;
    }
  }
}

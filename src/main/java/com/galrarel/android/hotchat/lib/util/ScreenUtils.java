/*
 * Caches display metrics and decor measurements in static fields for pixel conversions and layout
 * sizing. initDisplayMetrics must run before any metric getter or conversion, since each reads
 * displayMetrics directly. measureDecor records the decor sizes from an activity's window and
 * stops measuring once it has produced a nonzero visibleFrameHeight.
 */
package com.galrarel.android.hotchat.lib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class ScreenUtils {

  private static DisplayMetrics displayMetrics;
  private static int visibleFrameHeight;
  private static int decorWidth;
  private static int decorHeight;
  private static float decorAspectRatio;

  public static int getScreenWidth() {
    return displayMetrics.widthPixels;
  }

  public static int dpToPx(float dp) {
    // Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 3dp at density 1.5 gives
    // 4.5 + 0.5 = 5.
    return (int) (dp * displayMetrics.density + 0.5f);
  }

  public static int spToPx(float sp) {
    // Unlike dpToPx this truncates, and it also applies the user's font scale.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
  }

  public static int getWindowFrameHeight(View view) {
    Rect r = new Rect();
    view.getWindowVisibleDisplayFrame(r);
    // Height of the visible display frame, which leaves out areas such as the status bar or an
    // open soft keyboard.
    return r.bottom - r.top;
  }

  public static void measureDecor(Activity activity) {
    // Zero means not yet measured; a call made before layout reads 0 from the decor, so a later
    // call measures again.
    if (visibleFrameHeight == 0) {
      View decorView = activity.getWindow().getDecorView();
      decorWidth = decorView.getWidth();
      decorHeight = decorView.getHeight();
      decorAspectRatio = decorWidth / (float) decorHeight;
      // Stores the decor height minus the visible frame height, i.e. the part of the window
      // outside the visible frame, not the visible height itself.
      visibleFrameHeight = decorHeight - getWindowFrameHeight(decorView);
    }
  }

  public static void initDisplayMetrics(Context ctx) {
    displayMetrics = ctx.getResources().getDisplayMetrics();
  }

  public static int getScreenHeight() {
    return displayMetrics.heightPixels;
  }

  public static int getMaxContentViewHeight(View view) {
    ViewGroup rootView = (ViewGroup) view.getRootView();
    try {
      // With one child its height is returned; otherwise the tallest child wins, and no children
      // or an exception fall back to the root's own height.
      if (rootView.getChildCount() == 1) {
        return rootView.getChildAt(0).getHeight();
      } else {
        int childCount = rootView.getChildCount();
        View contentView = null;
        for (int i = 0; i < childCount; i++) {
          View childView = rootView.getChildAt(i);
          if (contentView == null) {
            contentView = childView;
          } else if (childView.getHeight() > contentView.getHeight()) {
            contentView = childView;
          }
        }
        if (contentView != null) {
          return contentView.getHeight();
        }
      }
    } catch (Exception e) {
      Logger.error("Max Content View Height", e.toString());
    }
    return rootView.getHeight();
  }

  public static int getUsableScreenHeight() {
    // Subtracts a fixed 20dp from the display height.
    return displayMetrics.heightPixels - dpToPx(20);
  }

  public static float getDensity() {
    return displayMetrics.density;
  }

  public static int getDensityDpi() {
    return displayMetrics.densityDpi;
  }

  public static int getVisibleFrameHeight() {
    return visibleFrameHeight;
  }
}

/*
 * Reads a view's declared width or height from its layout params, falling back to a dp default
 * converted through ScreenUtils, and moves an EditText cursor to the end of its text.
 */
package com.galrarel.android.hotchat.lib.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class ViewSizeUtils {
    public static int getViewWidth(View view) {
        return getViewWidth(view, 36);
    }

    public static int getViewWidth(View view, int defaultSizeInDp) {
        int width = 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null)  {
            // Only positive sizes count, so MATCH_PARENT, WRAP_CONTENT, zero or missing params use
            // the default, 36dp unless another is given; ScreenUtils.initDisplayMetrics must have
            // run first.
            if (params.width > 0)  {
                width = params.width;
            }
        }
        if (width == 0) {
            width = ScreenUtils.dpToPx(defaultSizeInDp);
        }
        return width;
    }

    public static void moveCursorToEnd(EditText view) {
        if (view != null) {
            // Places the caret after the last character; a null view is ignored.
            view.setSelection(view.getText().toString().length());
        }
    }

    public static int getViewHeight(View view) {
        return getViewHeight(view, 36);
    }

    public static int getViewHeight(View view, int defaultSizeInDp) {
        int height = 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Same rule as getViewWidth: a non-positive height falls back to the dp default.
            if (params.height > 0) {
                height = params.height;
            }
        }
        if (height == 0) {
            height = ScreenUtils.dpToPx(defaultSizeInDp);
        }
        return height;
    }
}

/*
 * Adds helpers that size a PopupWindow's content from a measure pass and then show it against an
 * anchor view, either covering the anchor's full width or floating above it. Each show method
 * measures the content view first, copies the measured height into the window, and only then calls
 * showAsDropDown, so the content view must be set before any of them is called.
 */
package com.galrarel.android.hotchat.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.galrarel.android.hotchat.lib.util.ScreenUtils;

public class BasePopupWindow extends PopupWindow {
    public BasePopupWindow() {
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void showFullWidthDropDown(View anchor) {
        // The height spec is EXACTLY the screen height, so the measured height normally comes out
        // as the full screen height rather than the content's natural height.
        getContentView().measure(
                View.MeasureSpec.makeMeasureSpec(anchor.getWidth(),
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(),
                        View.MeasureSpec.EXACTLY));

        int height =getContentView().getMeasuredHeight();

        setWidth(anchor.getWidth());
        setHeight(height);

        int imageHeight = height;

        // A drop-down opens below the anchor's bottom edge, so a y offset of minus the popup
        // height moves the popup up by its own height.
        showAsDropDown(anchor, 0, -imageHeight);
    }

    public void showDropDownAtWidth(View anchor, int offset, int width) {
        showDropDownWithOffset(anchor, offset, width, 0);
    }

    public void showDropDownWithOffset(View anchor, int offset, int width,int maxheight) {
        // The default cap is the screen height minus 100dp; a maxheight of zero or less keeps this
        // default, and any positive value replaces it.
        int maxHeight = ScreenUtils.getScreenHeight()
                - ScreenUtils.dpToPx(100.0F);

        if(maxheight > 0){
            maxHeight = maxheight;
        }

        // AT_MOST lets the content take its natural height up to the cap; for example, 500px of
        // content under a 1200px cap measures 500.
        getContentView().measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));

        int height=getContentView().getMeasuredHeight();
        // This reads the anchor's measured height, so the anchor must already have been laid out.
        int parentheight= anchor.getMeasuredHeight();
        int xOffset = ScreenUtils.dpToPx(10.0F);

        setWidth(width);
        setHeight(height);

        // The y offset lifts the popup by anchor height plus popup height, so its bottom sits on
        // the anchor's top edge before offset is added; with a 48px anchor, a 300px popup and
        // offset 0, y is -348.
        showAsDropDown(anchor, xOffset, -(parentheight + height) + offset);
    }

    public void applyDefaults() {
        setFocusable(true);
        setOutsideTouchable(true);
        // ColorDrawable(0) is fully transparent, so the content view's own background is all that
        // shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}

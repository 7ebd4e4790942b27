/*
 * Builds every app dialog the same way: pick a theme, optionally drop the title bar, load a layout
 * resource, then size, place and animate the window. The short constructor fills in a no-title
 * window, the platform dialog animation and the app's NoTitle_Dialog style.
 */
package com.galrarel.android.hotchat.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.galrarel.android.hotchat.R;

public class BaseDialog extends Dialog {

    protected BaseDialog(Context context, int viewID, int width, int height, int gravity) {
        this(context, viewID, width, height, gravity, true, android.R.style.Animation_Dialog,
                R.style.NoTitle_Dialog);
    }

    protected BaseDialog(Context context, int viewID, int width, int height, int gravity,
                         boolean noTitle, int anim, int style) {
        super(context, style);
        // The no-title feature must be requested before setContentView, because the framework
        // rejects feature requests once content has been added.
        if (noTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(viewID);

        Window window = getWindow();
        window.setWindowAnimations(anim);
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height accept pixel sizes or LayoutParams constants such as WRAP_CONTENT,
        // which is what every subclass here passes.
        lp.width = width;
        lp.height = height;
        lp.gravity = gravity;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

}

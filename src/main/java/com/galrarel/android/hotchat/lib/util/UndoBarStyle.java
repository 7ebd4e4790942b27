/*
 * Value object describing an undo bar: icon, title and background drawable resources plus a
 * duration. The icon defaults to the error icon, the background to message_bg and the duration to
 * 3000.
 */
package com.galrarel.android.hotchat.lib.util;

import com.galrarel.android.hotchat.R;

public class UndoBarStyle {
    int iconRes = R.drawable.undobar_error_icon;
    int titleRes;

    int bgRes = R.drawable.message_bg;
    long duration = 3000;

    public UndoBarStyle(int titleRes) {
        this.titleRes = titleRes;
    }

    public UndoBarStyle(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    /**
     * Chains to the two-argument constructor; no constructor sets bgRes, so it always keeps its
     * default.
     */
    public UndoBarStyle(int iconRes, int titleRes, long duration) {
        this(iconRes, titleRes);
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "UndoBarStyle{" +
            "iconRes=" + iconRes +
            ", titleRes=" + titleRes +
            ", bgRes=" + bgRes +
            ", duration=" + duration +
            '}';
    }
}

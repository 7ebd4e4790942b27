/*
 * Gathers resource ids from the app's R class into static constants grouped by kind (layout, view
 * id, string, raw sound), so core code refers to them in one place.
 */
package com.galrarel.android.hotchat.core;

import com.galrarel.android.hotchat.R;

/**
 * The resources that core screens (the QR scanner) use, by kind.
 */
public final class AppResources {
    /**
     * Private, so this holder of constants is never instantiated.
     */
    private AppResources() {
    }

    public static final class LayoutRes {
        public static final int camera = R.layout.camera;
    }

    public static final class IdRes {
        public static final int preview_view = R.id.preview_view;
        public static final int viewfinder_view = R.id.viewfinder_view;
        public static final int back = R.id.back;
        public static final int my_code = R.id.my_code;
        public static final int photo_album = R.id.photo_album;
    }

    public static final class StringRes {
        public static final int pic_format_error = R.string.pic_format_error;
    }

    public static final class RawRes {
        public static final int beep = R.raw.beep;
    }
}

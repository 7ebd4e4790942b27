package com.galrarel.android.hotchat.testsupport;

import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A toast that a background thread of an earlier test posts while the next test's application is
 * not made yet (Robolectric idles the main looper then) is dropped instead of failing that test.
 */
@Implements(Toast.class)
public class LenientToast extends ShadowToast {
    @Implementation
    @Override
    protected void show() {
        if (RuntimeEnvironment.getApplication() != null) {
            super.show();
        }
    }
}

package com.galrarel.android.hotchat.lib.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galrarel.android.hotchat.lib.LibApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The login and register screens hide their logo and links while the keyboard is up: their root
 * layout reports a drop of the offered height by more than 160 dp, and the rise back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibApplication.class, qualifiers = "mdpi")
public class LoginRegisterHeightChangeTest {

    @Test
    public void keyboardUpAndDown() {
        LoginRegisterHeightChangeLinearLayout layout =
                new LoginRegisterHeightChangeLinearLayout(RuntimeEnvironment.getApplication(), null);
        final StringBuilder calls = new StringBuilder();
        layout.setHeightChangeListener(new LoginRegisterHeightChangeLinearLayout.HeightChangeListener() {
            @Override
            public void onHeightDecreased() {
                calls.append("down ");
            }

            @Override
            public void onHeightIncreased() {
                calls.append("up ");
            }
        });
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // 150 px at mdpi is under the 160 dp threshold: no keyboard.
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(650, View.MeasureSpec.EXACTLY));
        assertEquals("", calls.toString());
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.measure(width, View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        assertEquals("down up ", calls.toString());
    }
}

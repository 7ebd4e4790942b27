/*
 * Inflates the pay-password layout into a bare Activity and drives its PasswordEditText through
 * WalletTestSupport.typePassword and direct edits of the digit boxes. The first test checks three
 * things once the sixth box is filled: the next-step button turns visible, getEditNumber joins the
 * six digits, and WalletInfo holds their MD5 hex digest. With setNextFlag("no_need_next_step") and
 * a listener, a full entry instead calls onNextStep and the button stays gone. The second test
 * checks that a delete key in the empty sixth box moves focus back to the fifth.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The six-box pay password entry of the wallet screens: the digits are kept only as their MD5 hash,
 * and a full entry either shows "next step" or, on the screens that ask for it, goes on by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordEditTextTest {

    /**
     * Both tests need the entry inside a real layout, because the boxes and the button are looked
     * up by id from the activity and from the entry.
     */
    private static PasswordEditText show(Activity activity) {
        activity.setContentView(R.layout.activity_pay_password);
        return (PasswordEditText) activity.findViewById(R.id.mEdt_num);
    }

    @Test
    public void sixDigitsAreKeptAsTheirHashAndTheScreenMovesOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordEditText entry = show(activity);
        View next = entry.findViewById(R.id.next_step_btn);

        // Five digits leave the sixth box empty, so the button must still be gone.
        WalletTestSupport.typePassword(activity, "12345");
        assertEquals(View.GONE, next.getVisibility());
        EditText six = (EditText) activity.findViewById(R.id.pwd_six);
        six.requestFocus();
        six.setText("6");

        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("123456", entry.getEditNumber());
        assertEquals(Md5Util.hexDigest("123456"), WalletInfo.getPayPasswordHash());

        // A one-element array lets the anonymous listener record the call, since it can only
        // capture final locals.
        final boolean[] movedOn = new boolean[1];
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordEditText auto = show(other);
        auto.setNextFlag("no_need_next_step");
        auto.setNextStepListener(new PasswordEditText.NextStepListener() {
            public void onNextStep() {
                movedOn[0] = true;
            }
        });
        // The same six-box entry on a second activity, now told to go on by itself, so no button
        // tap follows the typing.
        WalletTestSupport.typePassword(other, "654321");
        assertTrue(movedOn[0]);
        assertEquals(View.GONE, auto.findViewById(R.id.next_step_btn).getVisibility());
        assertEquals(Md5Util.hexDigest("654321"), WalletInfo.getPayPasswordHash());
    }

    @Test
    public void deleteInTheEmptySixthBoxStepsBackToTheFifth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        show(activity);
        WalletTestSupport.typePassword(activity, "12345");
        EditText six = (EditText) activity.findViewById(R.id.pwd_six);
        assertTrue(six.isFocused());

        // Both the down and the up event are sent, as a real key press would send them, before
        // focus is checked.
        six.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        six.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertTrue(activity.findViewById(R.id.pwd_five).isFocused());
    }
}

/*
 * Walks the forgotten-password chain ForgetPasswordActivity → EnterSecurityCodeActivity →
 * ResetPasswordActivity → MainActivity, building each screen from the intent the previous one
 * started. The stub backend holds the account and the SMS code it issued. The final check compares
 * the server's stored password with the MD5 hex digest of the new one.
 */
package com.galrarel.android.hotchat.activity.setting;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.login.ForgetPasswordActivity;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * Recover a forgotten password with the SMS code, then log in with the new one.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForgetPasswordFlowTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    /**
     * Each screen starts the next one only after a server reply, so this polls with peek, which
     * leaves the intent queued. get then removes it, so a later call sees only the next start.
     */
    private static Intent next(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void resetsThePasswordWithTheSmsCodeAndLogsIn() throws Exception {
        final Backend backend = Backend.startOnce();
        // The account is stored with an MD5 hex password, the same form compared at the end.
        Backend.Account account = backend.createAccount("86", "13400000001", Md5Util.hexDigest("old123"), "Gus");

        ForgetPasswordActivity start = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) start.findViewById(R.id.edt_search_password)).setText("13400000001");
        start.findViewById(R.id.tv_ensure_security).performClick();

        EnterSecurityCodeActivity code = Robolectric.buildActivity(EnterSecurityCodeActivity.class, next(start))
                .setup().get();
        // The code exists only once the screen's own request has reached the backend. Waiting for
        // non-null avoids typing a null code.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.lastSmsCode("13400000001") != null;
            }
        });
        ((EditText) code.findViewById(R.id.edt_input_ensure)).setText(backend.lastSmsCode("13400000001"));
        code.findViewById(R.id.tv_ensure_security).performClick();

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next(code)).setup().get();
        ((EditText) reset.findViewById(R.id.et_reset_password)).setText("new456");
        reset.findViewById(R.id.tv_ensure_security).performClick();

        // Reaching MainActivity shows the reset password was accepted for logging in.
        assertEquals(MainActivity.class.getName(), next(reset).getComponent().getClassName());
        assertEquals(Md5Util.hexDigest("new456"), account.pwd);
    }
}

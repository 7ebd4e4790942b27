/*
 * Tests two screens reached from AccountSecurityActivity against the stub backend's account
 * record. Tests set Backend.Account fields directly to create server-side state and read them back
 * to see what the server stored, while CurrentUserManager shows what the app cached. The email
 * test unbinds through BindingEmailActivity. The phone test goes InputUserInfoActivity →
 * EnterSecurityCodeActivity and reads the issued code with Backend.lastSmsCode.
 */
package com.galrarel.android.hotchat.activity.setting;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.nextStarted;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A bound email opens the binding screen, which unbinds it at the server; "update phone"
 * binds a new phone with the code sent to it by SMS, and refuses a wrong code.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountSecurityActivityTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    @Test
    public void aBoundEmailIsUnbound() throws Exception {
        final Backend.Account account = signIn("13200000001", "pass123", "Jo");
        // The email is set on the server-side record before the screen opens. The intent checked
        // below shows the screen picked it up.
        account.email = "jo@example.org";
        final AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        security.findViewById(R.id.update_mail_address).performClick();
        Intent intent = nextStarted(security);
        assertEquals(BindingEmailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("jo@example.org", intent.getStringExtra("email_address"));

        final BindingEmailActivity binding = Robolectric.buildActivity(BindingEmailActivity.class, intent).setup().get();
        binding.findViewById(R.id.unbind_potion).performClick();
        // The binding screen finishes only after the unbind succeeds. Then the server record has
        // no email and the cached user's email status is "0".
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return binding.isFinishing();
            }
        });
        assertNull(account.email);
        assertEquals("0", CurrentUserManager.getCurrentUser().getEmailStatus());
    }

    @Test
    public void theBoundPhoneIsChangedWithTheSmsCode() throws Exception {
        final Backend backend = Backend.startOnce();
        final Backend.Account account = signIn("13200000002", "pass123", "Kim");
        final AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        security.findViewById(R.id.update_phonte_number).performClick();
        Intent intent = shadowOf(security).getNextStartedActivity();
        assertEquals(InputUserInfoActivity.class.getName(), intent.getComponent().getClassName());

        final InputUserInfoActivity phone = Robolectric.buildActivity(InputUserInfoActivity.class, intent).setup().get();
        ((android.widget.EditText) phone.findViewById(R.id.edt_input_update)).setText("13200000003");
        phone.findViewById(R.id.ensure_input_update).performClick();
        final EnterSecurityCodeActivity code = Robolectric.buildActivity(EnterSecurityCodeActivity.class,
                nextStarted(phone)).setup().get();
        // the screen asks for its own code on opening and shows a progress dialog until the reply
        final String counting = LibApplication.getStringFormat(R.string.also_seconds_to_obtain, 60);
        // The countdown showing 60 seconds means the code request was answered, so lastSmsCode for
        // the new number has a value before it is read below.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return counting.equals(((TextView) code.findViewById(R.id.btn_re_input_code)).getText().toString());
            }
        });
        // A wrong code is refused and binds nothing.
        android.widget.EditText input = (android.widget.EditText) code.findViewById(R.id.edt_input_ensure);
        // Prefixing "9" gives a code one character longer than the issued one, so it can never
        // match; for example, "1234" becomes "91234".
        input.setText("9" + backend.lastSmsCode("13200000003"));
        code.findViewById(R.id.tv_ensure_security).performClick();
        final String refused = LibApplication.getStringRes(R.string._bind_ver_code_error);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return refused.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal, the server still has the old phone.
        assertEquals("13200000002", account.phone);

        // With the right code, the screen returns to AccountSecurityActivity. The server record
        // now holds the new phone and country code "86", and the cached user holds the new phone
        // as well.
        input.setText(backend.lastSmsCode("13200000003"));
        code.findViewById(R.id.tv_ensure_security).performClick();
        assertEquals(AccountSecurityActivity.class.getName(),
                nextStarted(code).getComponent().getClassName());
        assertEquals("13200000003", account.phone);
        assertEquals("86", account.cc);
        assertEquals("13200000003", CurrentUserManager.getCurrentUser().getPhone());
    }
}

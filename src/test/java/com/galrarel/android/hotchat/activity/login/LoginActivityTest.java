/*
 * One Robolectric test covers a login after a log-out. An account is signed in and the current
 * user is then cleared. LoginActivity should prefill the account number. Typing the password and
 * tapping login should start MainActivity and store the account's token on the current user.
 */
package com.galrarel.android.hotchat.activity.login;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.nextStarted;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;


import stubserver.Backend;

/**
 * After a log-out the remembered account is shown, and its password, typed in, logs it back in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginActivityTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    @Test
    public void theRememberedAccountLogsBackIn() throws Exception {
        Backend.Account account = signIn("12700000001", "pass123", "Rex");
        // Only the current user is cleared, so the remembered account number is still there when
        // LoginActivity opens.
        CurrentUserManager.clearCurrentUser();

        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Spaces are removed before comparing, so the number may be shown split into groups.
        assertEquals(account.aya, ((TextView) activity.findViewById(R.id.et_username)).getText().toString()
                .replace(" ", ""));
        // typed where the cursor stands, as the keyboard does: a prefilled field keeps its text
        EditText password = (EditText) activity.findViewById(R.id.edit_password);
        // getSelectionStart returns -1 when the field has no cursor, so Math.max turns that into
        // 0.
        password.getText().insert(Math.max(0, password.getSelectionStart()), "pass123");
        activity.findViewById(R.id.login).performClick();

        assertEquals(MainActivity.class.getName(),
                nextStarted(activity).getComponent().getClassName());
        assertEquals(account.token, CurrentUserManager.getCurrentUser().getToken());
    }
}

/*
 * Robolectric tests cover LoginWithPhoneNumberActivity against the stub backend. The account is
 * created with an MD5 hex password. A wrong password must show a toast and store no user. The
 * right one must start MainActivity and store the account's details. The country row's picker
 * result is fed back through receiveResult to change the calling code. A second screen logs in
 * with the hot-chat number instead of the phone number.
 */
package com.galrarel.android.hotchat.activity.login;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.nextStarted;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.area.CountryCodeActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.ui.letterview.SortModel;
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
 * Log in with a phone number or hot-chat number and password; the country picker that the
 * login screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginWithPhoneNumberActivityTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    /**
     * The "login_flag" extra opens the screen in phone number mode.
     */
    private LoginWithPhoneNumberActivity open() {
        return Robolectric.buildActivity(LoginWithPhoneNumberActivity.class,
                new Intent().putExtra("login_flag", "login_with_phone")).setup().get();
    }

    /**
     * Sets both fields and taps login; the result comes later, as a toast or a started activity.
     */
    private void login(LoginWithPhoneNumberActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.edit_phone_num)).setText(phone);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void logsInWithPhoneAndPasswordAndPicksTheCountryCode() throws Exception {
        // The backend holds the MD5 hex digest of the password, and the test later expects the
        // same digest as the stored user password.
        Backend.Account account = Backend.startOnce().createAccount("86", "13900000001",
                Md5Util.hexDigest("pass123"), "Bob");
        final LoginWithPhoneNumberActivity activity = open();

        // A wrong password shows its message and stores no user.
        login(activity, "13900000001", "wrong99");
        final String expected = LibApplication.getStringRes(R.string.login_password_error);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        UserInfo before = CurrentUserManager.getCurrentUser();
        // The current user may be null or a user left from another test; it only must not be this
        // account.
        assertTrue(before == null || !account.aya.equals(before.getAya()));

        login(activity, "13900000001", "pass123");
        assertEquals(MainActivity.class.getName(),
                nextStarted(activity).getComponent().getClassName());
        UserInfo user = CurrentUserManager.getCurrentUser();
        assertEquals(account.aya, user.getAya());
        assertEquals(account.jid, user.getShortJid());
        assertEquals(account.token, user.getToken());
        assertEquals(Md5Util.hexDigest("pass123"), user.getPassword());
        assertEquals("Bob", user.getNickName());

        // The country row opens the picker, whose result sets the calling code.
        activity.findViewById(R.id.country_english_name).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(CountryCodeActivity.class.getName(), request.getComponent().getClassName());
        CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class, request).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        // Stays -1 if "Japan" is not listed; if the name occurs more than once, the last match is
        // used.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Japan".equals(((SortModel) list.getAdapter().getItem(i)).getName())) {
                position = i;
            }
        }
        // Only the position is used, so no row view is passed.
        list.performItemClick(null, position, position);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("81", result.getStringExtra("country_code"));
        // Passes the picker's result to the login screen as if it had returned, so that screen
        // updates its code.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        // The code "81" from the picker is shown with a leading "+".
        assertEquals("+81", ((TextView) activity.findViewById(R.id.country_code)).getText().toString());

        // The other mode logs in with the account's hot-chat number.
        final LoginWithPhoneNumberActivity byNumber = open();
        // Switches this new screen to hot-chat number login, which uses edit_iya_num instead of
        // the phone field.
        byNumber.findViewById(R.id.login_with_other).performClick();
        ((EditText) byNumber.findViewById(R.id.edit_iya_num)).setText(account.aya);
        ((EditText) byNumber.findViewById(R.id.edit_password)).setText("pass123");
        byNumber.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(),
                nextStarted(byNumber).getComponent().getClassName());
    }
}

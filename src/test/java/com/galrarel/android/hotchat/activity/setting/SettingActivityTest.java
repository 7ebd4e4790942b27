/*
 * One Robolectric test of the settings hub: after signing in, the screen must show the user's name
 * and aya. The exit button opens a popup whose exit_login choice starts LoginActivity, drops the
 * stored token and keeps the hashed password for the last user; the service is bound before the
 * test.
 */
package com.galrarel.android.hotchat.activity.setting;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.login.LoginActivity;
import com.galrarel.android.hotchat.core.account.AccountStore;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;

/**
 * The settings hub shows the signed-in user; logging out ends the session and opens the
 * login screen with the account kept.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingActivityTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    @Test
    public void showsTheUserAndLogsOut() throws Exception {
        Backend.Account account = signIn("13100000001", "pass123", "Lee");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("Lee", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // The rexinNum field shows the account's aya.
        assertEquals(account.aya, ((TextView) activity.findViewById(R.id.rexinNum)).getText().toString());

        activity.findViewById(R.id.exit_account).performClick();
        // The popup is found through the application's shadow, which records the latest popup
        // window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The button that closes the app says so; the area around the buttons shows no words.
        assertEquals("Exit app", ((TextView) popup.getContentView().findViewById(R.id.cancel)).getText().toString());
        assertEquals("", ((TextView) popup.getContentView().findViewById(R.id.layout_null)).getText().toString());
        popup.getContentView().findViewById(R.id.exit_login).performClick();

        // Only the started activity's class is checked, not its extras.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The last-login user stays stored with its token cleared and its password kept as the MD5
        // hex digest of the plain one.
        assertNull(AccountStore.getLastLoginUser().getToken());
        assertEquals(Md5Util.hexDigest("pass123"), AccountStore.getLastLoginUser().getPassword());
    }
}

/*
 * Walks registration one screen at a time. After each click, next waits until the screen starts
 * another activity, and that intent builds the following screen, so anything carried in intents
 * passes along as it would in the app. Beforehand, RegisterData is reset and the geocoder shadow
 * and device fix are set, so the region can resolve. Once the backend has issued the SMS code, the
 * test types and submits it. It then expects MainActivity and checks the current user and the
 * stored account fields, including the MD5 hex of the password.
 */
package com.galrarel.android.hotchat.activity.register;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.testsupport.BoundService;
import com.galrarel.android.hotchat.testsupport.DeviceLocation;
import com.galrarel.android.hotchat.testsupport.ShadowPlacesGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * Register through the five screens, phone and password to SMS code, and land signed in, with
 * the region of the phone's location.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ShadowPlacesGeocoder.class)
public class RegisterFlowTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    /**
     * The condition only peeks, so the intent stays queued until getNextStartedActivity takes it
     * after the wait.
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
    public void registersWithTheSmsCodeAndSignsIn() throws Exception {
        final Backend backend = Backend.startOnce();
        // Resetting RegisterData keeps values left from earlier runs in the same process out of
        // this flow.
        RegisterData.reset();
        // the phone is in Hangzhou, Zhejiang: region 1201
        Address hangzhou = new Address(Locale.CHINA);
        hangzhou.setLatitude(30.27);
        hangzhou.setLongitude(120.15);
        hangzhou.setAdminArea("Zhejiang");
        hangzhou.setLocality("Hangzhou");
        // The geocoder shadow is given this single address, carrying the admin area and locality
        // that lead to the expected region.
        ShadowPlacesGeocoder.setPlaces(Collections.singletonList(hangzhou));
        // The device fix uses the address's own coordinates, so a reverse lookup from the fix
        // matches it.
        DeviceLocation.fixAt(30.27, 120.15);
        InputPhoneNumActivity phone = Robolectric.buildActivity(InputPhoneNumActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.edit_phone_num)).setText("13700000001");
        ((EditText) phone.findViewById(R.id.edit_password_num)).setText("abc123");
        phone.findViewById(R.id.btn_register).performClick();

        InputNicknameActivity nickname = Robolectric.buildActivity(InputNicknameActivity.class, next(phone)).setup().get();
        ((EditText) nickname.findViewById(R.id.info_et_input_name)).setText("Dee");
        nickname.findViewById(R.id.btn_next).performClick();

        InputBirthdayActivity birthday = Robolectric.buildActivity(InputBirthdayActivity.class, next(nickname)).setup().get();
        // The birthday screen is passed unchanged, keeping whatever value it starts with.
        birthday.findViewById(R.id.btn_next).performClick();

        InputSexActivity sex = Robolectric.buildActivity(InputSexActivity.class, next(birthday)).setup().get();
        // After choosing the woman image, the stored account's sex must be 1, as asserted at the
        // end.
        sex.findViewById(R.id.img_select_woman).performClick();
        sex.findViewById(R.id.btn_next).performClick();

        final AuthCodeActivity code = Robolectric.buildActivity(AuthCodeActivity.class, next(sex)).setup().get();
        // The backend records the last code per phone number, so the test waits until the code
        // screen's request has produced one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return backend.lastSmsCode("13700000001") != null;
            }
        });
        ((TextView) code.findViewById(R.id.tv_input_code)).setText(backend.lastSmsCode("13700000001"));
        code.findViewById(R.id.btn_submit_code).performClick();

        // Submitting must finish sign-in and start MainActivity; the current user's aya must then
        // equal the new account's.
        assertEquals(MainActivity.class.getName(), next(code).getComponent().getClassName());
        UserInfo user = CurrentUserManager.getCurrentUser();
        Backend.Account account = backend.account("13700000001");
        assertEquals(account.aya, user.getAya());
        assertEquals("Dee", account.nn);
        assertEquals("1", account.sex);
        assertEquals("1201", account.region);
        // The stored password must be the MD5 hex of the typed password.
        assertEquals(Md5Util.hexDigest("abc123"), account.pwd);
    }
}

/*
 * One Robolectric test: a signed-in user taps the add-me-needs-verification switch, and the test
 * polls until the stored current user holds "1". It then checks the backend account's needReq and
 * the switch's indicator; the service is bound before each test.
 */
package com.galrarel.android.hotchat.activity.setting;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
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
 * The "verify before adding me" switch goes to the server and into the stored user.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PrivacyActivityTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    @Test
    public void theVerifySwitchIsSavedOnTheServer() throws Exception {
        final Backend.Account account = signIn("13500000001", "pass123", "Fay");
        final PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // One tap turns the switch on; the change reaches the stored user asynchronously, hence
        // the poll.
        activity.findViewById(R.id.add_me_need_authorize).performClick();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(CurrentUserManager.getCurrentUser().getAddMeNeedAuthorize());
            }
        });
        // needReq is the stub backend's copy, so this checks that the server got the change, not
        // only the local user.
        assertEquals("1", account.needReq);
        assertTrue(activity.findViewById(R.id.iv_add_me_need_authorize).isSelected());
    }
}

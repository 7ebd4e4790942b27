/*
 * Checks where MainActivity routes on start, and what the intro-page buttons open. launch builds
 * MainActivity and drains the main looper. It then asserts that the activity finished after
 * starting the given class, and returns that intent. The route depends on shared state set before
 * each launch: whether the guide was seen for this version, and which user CurrentUserManager
 * holds. The calls in routesByTheStoredUser must therefore stay in order.
 */
package com.galrarel.android.hotchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.login.LoginActivity;
import com.galrarel.android.hotchat.activity.login.LoginWithPhoneNumberActivity;
import com.galrarel.android.hotchat.activity.register.InputPhoneNumActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Open the app and get routed, and browse the intro pages, then log in or register. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartRoutingTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    private static UserInfo user(String token, String password) {
        // Only the token and the password vary between callers; every other field is fixed.
        return new UserInfo("10001", password, token, "Tester", null, "1", null, "13800000001", "86", null,
                "10000001", null, null, null, null, null);
    }

    private static Intent launch(Class<?> cls) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Routing may be posted to the main looper, so the looper is drained before the started
        // activity is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void newInstallShowsTheIntroPagesThenLoginOrRegister() {
        // With nothing stored, the app starts on the intro pages.
        launch(StartPageActivity.class);
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        ViewPager pager = (ViewPager) start.findViewById(R.id.viewpager);
        // There are five intro pages, indexed 0 to 4.
        assertEquals(5, pager.getAdapter().getCount());
        // Only opening the pages does not yet mark the guide as seen.
        assertTrue(GuideStorage.shouldShowGuide(RuntimeEnvironment.getApplication()));

        start.findViewById(R.id.login).performClick();
        assertEquals(LoginWithPhoneNumberActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // A new instance is built so the register click is checked on a screen that has started
        // nothing before.
        start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        start.findViewById(R.id.register).performClick();
        assertEquals(InputPhoneNumActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routesByTheStoredUser() {
        // Marking the guide seen for the current version code skips the intro pages; with no
        // stored user the route goes to phone-number login.
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        launch(LoginWithPhoneNumberActivity.class);

        // A stored user with a password but no token is sent to LoginActivity.
        CurrentUserManager.setCurrentUser(user(null, "e10adc3949ba59abbe56e057f20f883e"));
        launch(LoginActivity.class);

        // A remembered user with a password enters from the last intro page.
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        ((ViewPager) start.findViewById(R.id.viewpager)).setCurrentItem(4);
        // For this stored user, the into button shows on the last page, index 4.
        assertEquals(View.VISIBLE, start.findViewById(R.id.into).getVisibility());
        start.findViewById(R.id.into).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // With a token as well, MainActivity stays open and shows its tab bar instead of routing
        // away.
        CurrentUserManager.setCurrentUser(user("token-1", "e10adc3949ba59abbe56e057f20f883e"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View tabs = main.findViewById(R.id.main_tab);
        assertNotNull(tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }
}

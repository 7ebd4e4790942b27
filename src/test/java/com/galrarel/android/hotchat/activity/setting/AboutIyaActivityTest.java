package com.galrarel.android.hotchat.activity.setting;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.server.VersionChecker;
import com.galrarel.android.hotchat.test.TestActivity;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * J13: a manual version check against the server; J52: the developer tools behind the logo.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AboutIyaActivityTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    @Test
    public void aManualCheckReportsTheLatestVersion() throws Exception {
        signIn("13300000001", "pass123", "Hal");
        AboutIyaActivity activity = Robolectric.buildActivity(AboutIyaActivity.class).setup().get();
        VersionChecker.getInstance().start(activity);
        activity.findViewById(R.id.tv_check_version).performClick();

        final String latest = LibApplication.getStringRes(R.string.latest_version_prompt);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latest.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(VersionChecker.getInstance().getVersionInfo().hasNew());
    }

    @Test
    public void theLogoOpensTheTestTools() throws Exception {
        // The shipped config.xml sets enable_enter_test_activity, so one tap opens the tools
        // without the password prompt.
        signIn("13300000002", "pass123", "Ivy");
        AboutIyaActivity activity = Robolectric.buildActivity(AboutIyaActivity.class).setup().get();
        activity.findViewById(R.id.rexinIcon).performClick();
        android.content.Intent tools = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), tools.getComponent().getClassName());

        TestActivity menu = Robolectric.buildActivity(TestActivity.class, tools).setup().get();
        android.widget.ListView list = (android.widget.ListView)
                ((android.view.ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        assertEquals(com.galrarel.android.hotchat.test.ConfigToggleActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}

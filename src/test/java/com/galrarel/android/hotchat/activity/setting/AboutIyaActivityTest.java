/*
 * Tests the manual version check started from AboutIyaActivity against the stub backend's Content,
 * which publishes a version code, name, notes, package bytes and a forced bar. openUpgrade starts
 * VersionChecker, taps the check button and builds UpgradeActivity from the intent that follows.
 * checkOwnVersion republishes the app's own code, so the shared VersionChecker singleton is left
 * with nothing new. The last test taps the logo until a password dialog appears and follows it to
 * the test tools menu.
 */
package com.galrarel.android.hotchat.activity.setting;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.nextStarted;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.UpgradeActivity;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.AppInfo;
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

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.Backend;
import stubserver.Content;

/**
 * A manual version check finds a published version, which is downloaded and handed to the
 * package installer; the developer tools behind the logo.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AboutIyaActivityTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    @Test
    public void aPublishedVersionIsDownloadedAndOpenedAsAPackage() throws Exception {
        signIn("13300000001", "pass123", "Hal");
        Content content = Backend.startOnce().content;
        // The package bytes are arbitrary; they are only compared after the download.
        byte[] apk = "PK package of 2.0".getBytes("UTF-8");
        // The offered code is one above the installed one and the bar one below, so the version is
        // offered but not forced; for example, installed 5 gives offer 6 and bar 4.
        content.publishVersion(AppInfo.getVersionCode() + 1, "2.0", "Faster chat", apk, AppInfo.getVersionCode() - 1);
        UpgradeActivity upgrade = openUpgrade();
        // Accepting downloads the package and then starts a view intent on the saved file.
        upgrade.findViewById(R.id.ok).performClick();
        Intent install = nextStarted(upgrade);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the intent points to must hold exactly the published bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // Once the version on offer is the app's own, a check finds nothing new.
        checkOwnVersion(content, apk);
    }

    /** A newer version can be declined, unless the installed one is at or below its forced bar. */
    @Test
    public void anUpgradeIsForcedOnlyAtOrBelowItsBar() throws Exception {
        signIn("13300000003", "pass123", "Jo");
        Content content = Backend.startOnce().content;
        byte[] apk = "PK package of 3.0".getBytes("UTF-8");
        int installed = AppInfo.getVersionCode();
        // Guards the bar arithmetic below, so that installed - 1 is at least 0.
        assertTrue(installed > 0);
        // Bar below installed: the offer can be declined, so back press finishes the screen.
        content.publishVersion(installed + 1, "3.0", "", apk, installed - 1);
        UpgradeActivity offer = openUpgrade();
        assertEquals(offer.getString(R.string.new_version_upgrade, "3.0"),
                ((TextView) offer.findViewById(R.id.message)).getText().toString());
        offer.onBackPressed();
        assertTrue(offer.isFinishing());

        // Bar equal to installed: with installed 5 and bar 5, 5 ≤ 5 makes the upgrade forced. The
        // message switches to the too-old text and back press no longer finishes the screen.
        content.publishVersion(installed + 1, "3.0", "", apk, installed);
        UpgradeActivity forced = openUpgrade();
        assertEquals(forced.getString(R.string.too_old_version_upgrade, "3.0"),
                ((TextView) forced.findViewById(R.id.message)).getText().toString());
        forced.onBackPressed();
        assertFalse(forced.isFinishing());

        // the app's own version again, so that later screens are not sent to the upgrade
        checkOwnVersion(content, apk);
    }

    /**
     * VersionChecker is started with the About screen before the tap, and the check's result
     * starts UpgradeActivity. Building the upgrade screen from that exact intent carries its
     * extras over.
     */
    private static UpgradeActivity openUpgrade() throws Exception {
        AboutIyaActivity about = Robolectric.buildActivity(AboutIyaActivity.class).setup().get();
        VersionChecker.getInstance().start(about);
        about.findViewById(R.id.tv_check_version).performClick();
        Intent next = nextStarted(about);
        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UpgradeActivity.class, next).setup().get();
    }

    /** Offers the app's own version; a manual check then finds nothing new. */
    private static void checkOwnVersion(Content content, byte[] apk) throws Exception {
        // Publishes the installed code with bar 0. A code not above the installed one is not new,
        // so the check ends with the latest-version toast and hasNew is false.
        content.publishVersion(AppInfo.getVersionCode(), "1.0", "", apk, 0);
        AboutIyaActivity about = Robolectric.buildActivity(AboutIyaActivity.class).setup().get();
        about.findViewById(R.id.tv_check_version).performClick();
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
        // Ten quick taps on the logo ask for the password; the right one opens the tools.
        signIn("13300000002", "pass123", "Ivy");
        AboutIyaActivity activity = Robolectric.buildActivity(AboutIyaActivity.class).setup().get();
        // Taps at most 11 times and stops as soon as a dialog exists. The latest alert dialog is
        // null until one is shown.
        for (int i = 0; i < 11 && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            activity.findViewById(R.id.rexinIcon).performClick();
        }
        // The taps alone start no screen; only the password does.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The password field is the first child of the dialog's custom view container.
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) ((android.view.ViewGroup) prompt.findViewById(android.R.id.custom))
                .getChildAt(0)).setText("YOUR_TEST_PASSWORD");
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so work posted by the positive button's handler finishes before the
        // started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.content.Intent tools = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), tools.getComponent().getClassName());

        TestActivity menu = Robolectric.buildActivity(TestActivity.class, tools).setup().get();
        // The tools screen's content is a ListView as its first child; item 0 must open
        // ConfigToggleActivity.
        android.widget.ListView list = (android.widget.ListView)
                ((android.view.ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        assertEquals(com.galrarel.android.hotchat.test.ConfigToggleActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks sharing a post to outside chat apps by installing one app's package in Robolectric's
 * package manager and leaving the other target uninstalled. Clicking the installed target must
 * start an ACTION_SEND intent addressed to that package and carrying the post's share URL.
 * Clicking the missing one must start nothing and instead show a toast asking the user to install
 * that app first.
 */
package com.galrarel.android.hotchat.activity.circleout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.galrarel.android.hotchat.R;

import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A post is shared to an outside chat app that is installed; a missing one is named. */
@RunWith(RobolectricTestRunner.class)
public class ShareInfoTest {

    @Test
    public void postGoesToTheInstalledChatAppOnly() {
        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.tencent.mm";
        // Registering the package makes the app look installed, so the share intent can be
        // addressed to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chatApp);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShareInfoActivity.class)
                .putExtra("blog_id", "42").putExtra("share_title", "Hello")
                .putExtra("share_blog_url", "http://127.0.0.1:14007/share/42")
                .putExtra("share_from_friend_circle", "1");
        // Bound before the activity is built so the screen finds the service from its first step.
        BoundService.bind();
        ShareInfoActivity activity = Robolectric.buildActivity(ShareInfoActivity.class, start).setup().get();

        activity.findViewById(R.id.wechat_friend).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        // Only containment is checked, because the shared text may hold more than the URL.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:14007/share/42"));

        activity.findViewById(R.id.qq_friend).performClick();
        // Runs the posted work so the toast is shown before it is read.
        ShadowLooper.idleMainLooper();
        // No started activity means the click for the uninstalled app sent nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(activity.getString(R.string.please_download_qq_before), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks where the main title bar leads. Before each test, openMain creates a fresh account and
 * signs it in with the same steps as MainTabsTest.openSignedIn, then opens MainActivity. pick
 * opens the "+" popup, taps one row, and asserts that the popup closed and which activity was
 * started. receiveResult then feeds results back to check what MainActivity does with a scan or a
 * recorded video. The plain-text scan test turns on Robolectric's activity check, so a view intent
 * no app handles is refused as on a device.
 */
package com.galrarel.android.hotchat.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.camera.CameraActivity;
import com.galrarel.android.hotchat.activity.FriendsMapActivity;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.chat.CreateMultiUserChatActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogEditActivity;
import com.galrarel.android.hotchat.activity.friendscircle.local_photo.BlogPhotoMoreActivity;
import com.galrarel.android.hotchat.activity.near.NearByActivity;
import com.galrarel.android.hotchat.activity.search.SearchActivity;
import com.galrarel.android.hotchat.activity.setting.SettingActivity;
import com.galrarel.android.hotchat.activity.userinfo.FindFriendActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.testsupport.BoundService;
import com.galrarel.android.hotchat.core.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/**
 * The main title's "+" menu opens each of its screens (a scanned link is opened, a
 * recorded video goes to the post editor); the title's search and settings icons open theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleMenuTest {

    /**
     * Built in openMain and torn down in closeMain for every test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMain() {
        // The last eight digits of nanoTime keep this account's phone number distinct from other
        // tests'.
        long n = System.nanoTime() % 100000000L;
        Backend.Account account = Backend.startOnce().createAccount("86", "135" + n,
                "e10adc3949ba59abbe56e057f20f883e", "tester");
        // Marks the guide as seen for this version, so setup() lands on the main screen.
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        UserInfo user = new UserInfo(account.jid, account.pwd, account.token, account.nn, "", "1", "",
                account.phone, account.cc, "", account.aya, "", "", "", "", "");
        CurrentUserManager.setCurrentUser(user);
        CacheManager.initObjectSubCache(user.getUserId());
        // Bound before building the activity, so MainActivity's bind gets the shared
        // BackgroundService.
        BoundService.bind();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what the activity posted during setup before the tests touch its views.
        ShadowLooper.idleMainLooper();
        main = controller.get();
    }

    @After
    public void closeMain() {
        controller.pause().stop().destroy();
    }

    /** Opens the "+" menu, taps a row and returns the screen it started; the menu closes. */
    private Intent pick(int row, Class<? extends Activity> expected) {
        main.findViewById(R.id.global_menu).performClick();
        // The popup window is tracked by the application's shadow, which returns the latest one
        // shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(row).performClick();
        assertFalse(menu.isShowing());
        // getNextStartedActivity removes the intent it returns, so each pick consumes exactly the
        // start its tap caused.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void plusMenuOpensItsScreens() {
        // The "+" button is used while the chat tab is showing.
        main.findViewById(R.id.tab_chat).performClick();
        pick(R.id.add_friend_ly, FindFriendActivity.class);
        pick(R.id.group_chat_ly, CreateMultiUserChatActivity.class);
        pick(R.id.near_by_ly, NearByActivity.class);
        pick(R.id.friends_map_ly, FriendsMapActivity.class);
        pick(R.id.share_photo_ly, BlogPhotoMoreActivity.class);

        // a scanned link opens in whatever app views it
        Intent scan = pick(R.id.richscan_ly, CaptureActivity.class);
        // Delivers RESULT_OK with the scanned text under "result" for the request that started
        // CaptureActivity. The activity answers with a view intent for that URI.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.org/a"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.org/a"), view.getData());

        // a recorded video goes to the post editor
        Intent camera = pick(R.id.share_video_ly, CameraActivity.class);
        // The camera result carries the video path, frame path, duration of 5, and size 640 by
        // 480.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("save_path", "/v.mp4")
                .putExtra("save_frame_path", "/v.jpg").putExtra("video_duration", 5).putExtra("width", 640)
                .putExtra("height", 480));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(BlogEditActivity.class.getName(), editor.getComponent().getClassName());
        // The default of 0 makes the assert fail if the editor intent has no send_to extra.
        assertEquals(2, editor.getIntExtra("send_to", 0));
    }

    /** A scanned code of plain text, which no app views, tells an error instead of closing the app. */
    @Test
    public void scannedPlainTextTellsAnError() {
        // as on a device: a view intent that no app takes is refused
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.tab_chat).performClick();
        Intent scan = pick(R.id.richscan_ly, CaptureActivity.class);
        // "hello world" is a URI no activity views. With checkActivities on, starting the view
        // intent throws, and the screen must show occur_error instead.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "hello world"));
        // Lets the main looper run posted work before the latest toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.occur_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleIconsOpenSearchAndSettings() {
        // One shadow serves both checks; each getNextStartedActivity takes the next started intent
        // in order.
        ShadowActivity shadow = shadowOf(main);
        // Search is clicked while the contacts tab shows, and settings while the mine tab shows.
        main.findViewById(R.id.tab_contacts).performClick();
        main.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}

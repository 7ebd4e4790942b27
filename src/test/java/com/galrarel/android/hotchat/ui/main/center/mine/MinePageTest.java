/*
 * Drives the "mine" tab of MainActivity under Robolectric against the backend from
 * Backend.startOnce. Each test first creates a new account with a set number of posts, then calls
 * openMyPosts to log in as that account and open the tab. openMyPosts sets controller, which
 * closeMain later uses. The cover test follows the whole change: cover pager, choice dialog,
 * gallery pick, crop, and then the account's bg on the backend. The other test checks that a
 * load-more tried offline is loaded once the device is online again.
 */
package com.galrarel.android.hotchat.ui.main.center.mine;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.loadMoreOfflineThenOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter;
import com.galrarel.android.hotchat.activity.crop_photo.CropPhotoActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;
import com.galrarel.android.hotchat.testsupport.BoundService;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The "mine" tab shows my own page with my posts; its cover is changed by picking a picture
 * from the gallery, cropping it, and uploading it, after which the backend holds the new cover.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MinePageTest {

    /**
     * Set only by openMyPosts; closeMain uses it after each test, so every test must call
     * openMyPosts.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        // Runs the activity through pause, stop and destroy after each test.
        controller.pause().stop().destroy();
    }

    /**
     * Writes a 40x30 solid green JPEG at quality 90 into the given file and returns that same
     * file. It serves as both the gallery pick and the cropper's output.
     */
    private static File picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private static Backend.Account accountWithPosts(int count) throws Exception {
        // The nanosecond clock mod 10^8 adds up to eight digits after "127", giving each call a
        // phone number unlikely to repeat on the shared backend.
        long n = System.nanoTime() % 100000000L;
        Backend.Account me = Backend.startOnce().createAccount("86", "127" + n,
                "e10adc3949ba59abbe56e057f20f883e", "mia");
        // Adds count posts with me.aya as author: "First day at the lake", then "Day 1", "Day 2",
        // and so on. executeSync makes sure they are on the backend before the page opens.
        for (int i = 0; i < count; i++) {
            BlogApi.addBlog(new BlogPost(me.aya, "", i == 0 ? "First day at the lake" : "Day " + i,
                    new ArrayList<BlogPost.BlogPhoto>(), "", "", "", "0")).executeSync();
        }
        return me;
    }

    /** Opens the "mine" tab as me, with my posts listed under "new status". */
    private XListView openMyPosts(Backend.Account me) {
        // Marks the guide as already shown for the current version code before MainActivity is
        // built.
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        UserInfo user = new UserInfo(me.jid, me.pwd, me.token, me.nn, "", "1", "", me.phone, me.cc, "", me.aya,
                "", "", "", "", "");
        // The current user and its object cache are set before the activity is built and started
        // below.
        CurrentUserManager.setCurrentUser(user);
        CacheManager.initObjectSubCache(user.getUserId());
        BoundService.bind();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks posted during setup before the tab is clicked.
        ShadowLooper.idleMainLooper();

        controller.get().findViewById(R.id.tab_mine).performClick();
        XListView mine = (XListView) controller.get().findViewById(R.id.home_page);
        assertTrue(mine.isShown());
        mine.findViewById(R.id.new_status).performClick();
        return mine;
    }

    /**
     * Polls with waitFor until the adapter is a FriendCircleAdapter holding exactly count items.
     * Any other count keeps the wait going.
     */
    private static void waitForPosts(final XListView mine, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mine.getMyAdapter() instanceof FriendCircleAdapter && mine.getMyAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void coverPickedFromTheGalleryIsUploadedAsMyBackground() throws Exception {
        final Backend.Account me = accountWithPosts(1);
        XListView mine = openMyPosts(me);
        MainActivity main = controller.get();
        waitForPosts(mine, 1);
        assertEquals("First day at the lake",
                ((GetBlogResultsModel.BlogItem) mine.getMyAdapter().getItem(0)).getContext());

        // the cover pager's first page offers "take a picture" or "pick a picture"
        ViewPager covers = (ViewPager) mine.findViewById(R.id.viewpager_background);
        // Clicks every pager child that has a click listener, so the test does not rely on which
        // child index holds the first page.
        for (int i = 0; i < covers.getChildCount(); i++) {
            if (covers.getChildAt(i).hasOnClickListeners()) {
                covers.getChildAt(i).performClick();
            }
        }
        Dialog choice = ShadowDialog.getLatestDialog();
        // The failure message carries the dialog's class and the pager's child count.
        assertTrue(choice.getClass().getName() + " " + covers.getChildCount(), choice instanceof ChoiceDialog);
        ListView choices = (ListView) choice.findViewById(R.id.id_listview);
        // Position 1 is the second choice, "pick a picture". The item's view, position and id are
        // passed as one item click.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);

        ShadowActivity screen = shadowOf(main);
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = picture(new File(main.getCacheDir(), "cover.jpg"));
        // Returns RESULT_OK with a file URI that points to a real JPEG, as a gallery app would.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals(CropPhotoActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper is handed the picked file's path as input_path.
        assertEquals(photo.getPath(), crop.intent.getStringExtra("input_path"));
        // Writes a real picture at the output_path the app chose, before RESULT_OK comes back with
        // an empty result intent.
        picture(new File(crop.intent.getStringExtra("output_path")));
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // Done once the backend account's bg is non-empty, meaning the cover reached the server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return me.bg != null && !me.bg.isEmpty();
            }
        });
    }

    @Test
    public void loadMoreTriedOfflineLoadsOnceOnlineAgain() throws Exception {
        // With eleven posts, the first load shows 10, so the eleventh can only come through
        // load-more.
        XListView mine = openMyPosts(accountWithPosts(11));
        waitForPosts(mine, 10);

        // After this helper runs, waiting for 11 items shows that the load-more retried online
        // succeeded.
        loadMoreOfflineThenOnline(mine);
        waitForPosts(mine, 11);
    }
}

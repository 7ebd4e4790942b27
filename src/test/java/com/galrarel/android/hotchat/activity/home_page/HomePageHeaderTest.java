/*
 * Robolectric tests build the home page screens against the stub backend and check what each tap
 * launches. Accounts, blog posts and follows are first created through the API classes with
 * synchronous calls. Each screen is then built from the intent that the previous tap started.
 * Loads that finish later are awaited by polling views with waitUntil. The fans and follow counts
 * checked on the page come straight from the follows made during setup.
 */
package com.galrarel.android.hotchat.activity.home_page;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.ImageShowActivity;
import com.galrarel.android.hotchat.activity.circleout.PubHomPageActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.PhotoPagerActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.model.publicaccount.FansListData;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A home page's header shows the counters and photos; its fans and follow counters
 * open the lists, where a fan can be followed and rows open home pages; on my own page the collect
 * counter opens my collection.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageHeaderTest {

    /**
     * Assigned in setUp and used by the first test to sign in several accounts and to create a
     * public account.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.startOnce();
        // Runs after the backend is up, so anything the bound service needs from the backend is
        // already there.
        BoundService.bind();
    }

    /**
     * Runs synchronously, so the follow is already stored on the backend when a page later loads
     * its counters.
     */
    private static void follow(Backend.Account from, Backend.Account to) throws Exception {
        PublicAccountApi.followAccount(from.aya, to.aya).executeSync();
    }

    /**
     * Looks the view up again on every poll and compares the whole text, so "1" does not match
     * "12"; a view with that id that is not a TextView throws ClassCastException.
     */
    private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * Two fan rows, for example, need an adapter count of 4.
     */
    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // XListView adds a header and a footer
                return list.getAdapter().getCount() == rows + 2;
            }
        });
    }

    /**
     * Pops the next entry from the shadow's queue of started activities, so calls must follow the
     * order of the taps; if nothing was started, the intent is null and the next line throws.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Before alice opens the page, bob has one fan (carol) and follows two accounts (dave and the
     * Daily public account), which gives the expected "1" and "2".
     */
    @Test
    public void headerCountersPhotosAndLists() throws Exception {
        Backend.Account bob = signIn(backend);
        BlogPost.BlogPhoto photo = new BlogPost.BlogPhoto("pics/bridge.jpg", new ArrayList<BlogPost.PhotoTag>(),
                "", "640", "480", "1000");
        ArrayList<BlogPost.BlogPhoto> photos = new ArrayList<BlogPost.BlogPhoto>();
        photos.add(photo);
        BlogApi.addBlog(new BlogPost(bob.aya, "", "bridge", photos, "", "", "", "0")).executeSync();
        final Backend.Account carol = signIn(backend);
        Backend.Account dave = signIn(backend);
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        follow(carol, bob);
        follow(bob, dave);
        follow(bob, daily);
        final Backend.Account alice = signIn(backend);
        // Puts an empty FriendList into alice's object cache under FRIENDS_LIST before the page
        // opens, so she starts with no cached friends.
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, new FriendList());

        // alice opens bob's home page
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendHomePageActivity.class);
        intent.putExtra("key_data", new UserInfo2(bob.aya));
        FriendHomePageActivity page = Robolectric.buildActivity(FriendHomePageActivity.class, intent).setup().get();
        // The fans count loads later, so this waits for it; the follow count is read directly only
        // after the page shows "1".
        waitForText(page, R.id.fans_number, "1");
        assertEquals("2", ((TextView) page.findViewById(R.id.attention_number)).getText().toString());
        // alice follows bob from his page: the counter shows his new fans count
        page.findViewById(R.id.click_attention).performClick();
        // Carol plus alice now gives two fans.
        waitForText(page, R.id.fans_number, "2");
        ListView home = (ListView) page.findViewById(R.id.personIntroduction);
        // Unwraps the header adapter so the count covers only the grid rows: one row for bob's
        // single post with one photo.
        ListAdapter grid = ((HeaderViewListAdapter) home.getAdapter()).getWrappedAdapter();
        assertEquals(1, grid.getCount());
        View row = grid.getView(0, null, home);
        row.findViewById(R.id.frame_left).performClick();
        assertEquals(bob.aya, next(page, PhotoPagerActivity.class).getStringExtra("owner"));
        page.findViewById(R.id.more_pop_icon).performClick();
        next(page, ImageShowActivity.class);

        // Bob's fans; alice follows carol from the list, then opens her page
        page.findViewById(R.id.fans).performClick();
        // The intent is popped here and reused to build FansActivity, so this screen gets exactly
        // the extras that the page put in.
        Intent fansIntent = next(page, FansActivity.class);
        assertEquals(bob.aya, fansIntent.getStringExtra("ayaNumber"));
        FansActivity fans = Robolectric.buildActivity(FansActivity.class, fansIntent).setup().get();
        ListView fanList = (ListView) fans.findViewById(R.id.fanslist);
        // Bob's two fans are carol and alice. The list header takes position 0, so position 1 is
        // the first fan.
        waitForRows(fanList, 2);
        View fanRow = fanList.getAdapter().getView(1, null, fanList);
        assertEquals(carol.nn, ((TextView) fanRow.findViewById(R.id.fans_name)).getText().toString());
        // The follow button shows because alice does not follow carol yet.
        assertEquals(View.VISIBLE, fanRow.findViewById(R.id.fans_follow).getVisibility());
        fanRow.findViewById(R.id.fans_follow).performClick();
        // Polls the backend itself, not the UI, until carol's only fan is alice.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                FansListData carolsFans = PublicAccountApi.getFans(carol.aya, carol.aya, "-1", "1", "12")
                        .executeSync();
                return carolsFans.getFanList().size() == 1
                        && alice.aya.equals(carolsFans.getFanList().get(0).getAya());
            }
        });
        // Position 1 again, because of the header.
        fanList.performItemClick(fanRow, 1, 1);
        UserInfo2 opened = (UserInfo2) next(fans, FriendHomePageActivity.class).getSerializableExtra("key_data");
        assertEquals(carol.aya, opened.getAya());

        // Bob follows a person and a public account; each opens its own kind of page
        page.findViewById(R.id.attention).performClick();
        Intent followIntent = next(page, FollowActivity.class);
        FollowActivity follows = Robolectric.buildActivity(FollowActivity.class, followIntent).setup().get();
        ListView followList = (ListView) follows.findViewById(R.id.followlist);
        // Bob follows dave and Daily, in the order made above: dave at position 1 and Daily at
        // position 2.
        waitForRows(followList, 2);
        followList.performItemClick(followList.getAdapter().getView(1, null, followList), 1, 1);
        opened = (UserInfo2) next(follows, FriendHomePageActivity.class).getSerializableExtra("key_data");
        assertEquals(dave.aya, opened.getAya());
        followList.performItemClick(followList.getAdapter().getView(2, null, followList), 2, 2);
        // A public account opens PubHomPageActivity with its number in "usrid", not a
        // FriendHomePageActivity.
        assertEquals(daily.aya, next(follows, PubHomPageActivity.class).getStringExtra("usrid"));

        // the collect counter opens nothing on another user's page
        page.findViewById(R.id.collect).performClick();
        // Each earlier start was already popped by next, so an empty queue here means the tap
        // started nothing.
        assertTrue(shadowOf(page).getNextStartedActivity() == null);
    }

    @Test
    public void myPageCountersOpenMyCollection() throws Exception {
        // Built with createAccount instead of signIn. The phone number is made unique from the
        // clock: a nanoTime ending in 12345678 gives "13312345678".
        Backend.Account alice = backend.createAccount("86", "133" + System.nanoTime() % 100000000L,
                "e10adc3949ba59abbe56e057f20f883e", "alice");
        // One stored text item, which should later show as the collect count "1".
        NewsApi.uploadStore(new AyaRecord(alice.aya, "0", new AyaRecord.MediaData(alice.aya, "kept", "", "", "", "",
                ""))).executeSync();
        // Saves the guide state as true for the current version code before MainActivity is built.
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        UserInfo user = new UserInfo(alice.jid, alice.pwd, alice.token, alice.nn, "", "1", "", alice.phone,
                alice.cc, "", alice.aya, "", "", "", "", "");
        // The current user must be set before the cache is set up for that user's id, and both
        // before MainActivity is built.
        CurrentUserManager.setCurrentUser(user);
        CacheManager.initObjectSubCache(user.getUserId());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_mine).performClick();
        waitForText(main, R.id.collect_number, "1");
        main.findViewById(R.id.collect).performClick();
        assertEquals(alice.aya, next(main, StoreActivity.class).getStringExtra("ayaNumber"));
        main.findViewById(R.id.fans).performClick();
        assertEquals(alice.aya, next(main, FansActivity.class).getStringExtra("ayaNumber"));
        // Takes the activity through pause, stop and destroy so it does not stay alive after the
        // test.
        controller.pause().stop().destroy();
    }
}

/*
 * Drives a friend's home page under Robolectric against the stub backend. Each test signs in an
 * author, stores posts synchronously through BlogApi, and then calls openPostsOf, which signs in a
 * second account, links the two as friends on both sides, seeds the friend-list cache and builds
 * the page. The posts load asynchronously, so waitForPosts polls the post count (read through
 * posts) before any row is inspected. One test follows a post's text into the full-text screen;
 * the other expects ten of eleven posts at first and the eleventh only after the load-more helper
 * has run.
 */
package com.galrarel.android.hotchat.activity.friend_home_page;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.bindService;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.loadMoreOfflineThenOnline;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.FullTextActivity;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A friend's home page lists the friend's posts, and tapping a post's text opens it
 * in full.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleHomePageTest {

    private static final String TEXT = "A long walk along the river, then tea at the old bridge.";

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are added,
     * and that wrapper's count includes those extra rows; unwrapping it leaves only the post rows,
     * while a plain adapter is returned unchanged.
     */
    private static ListAdapter posts(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Signs in a new user as alice's friend and opens her home page at her posts, as he sees it. */
    private static FriendHomePageActivity openPostsOf(Backend backend, Backend.Account alice) throws Exception {
        Backend.Account bob = signIn(backend);
        // Each account is added to the other's friend list, so the friendship holds whichever side
        // the backend checks.
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        // The cache gets an empty FriendList under FRIENDS_LIST before the activity is built, so a
        // value for that key already exists when the page starts.
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, new FriendList());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendHomePageActivity.class);
        intent.putExtra("key_data", new UserInfo2(alice.aya));
        // The service is bound before buildActivity, so it is in place when setup() runs the
        // create-to-resume lifecycle.
        bindService();
        FriendHomePageActivity activity = Robolectric.buildActivity(FriendHomePageActivity.class, intent).setup().get();
        // The click switches the page to its posts, so the personIntroduction list that callers
        // read afterwards holds posts.
        activity.findViewById(R.id.new_status).performClick();
        return activity;
    }

    /**
     * The test keeps waiting until the count equals count exactly, so an extra row keeps it
     * waiting just as a missing row does; when it gives up is decided by waitUntil in
     * CircleTestSupport.
     */
    private static void waitForPosts(final ListView list, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return posts(list).getCount() == count;
            }
        });
    }

    @Test
    public void friendsPostsShowAndOpenInFull() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account alice = signIn(backend);
        // executeSync stores the post before the page is opened, so the page's first load can
        // already return it.
        BlogApi.addBlog(new BlogPost(alice.aya, "", TEXT, new ArrayList<BlogPost.BlogPhoto>(), "", "", "", "0"))
                .executeSync();
        FriendHomePageActivity activity = openPostsOf(backend, alice);
        ListView list = (ListView) activity.findViewById(R.id.personIntroduction);
        waitForPosts(list, 1);

        // The row is built straight from the adapter with no convertView, so the check does not
        // depend on what the list has laid out on screen.
        View row = posts(list).getView(0, null, list);
        TextView content = (TextView) row.findViewById(R.id.plain_text_content);
        assertEquals(TEXT, content.getText().toString());
        // Robolectric records the started intent instead of launching it, so
        // getNextStartedActivity returns it, and the full-text screen is then built by hand from
        // that same intent to check the text it carried.
        content.performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullTextActivity.class.getName(), full.getComponent().getClassName());
        FullTextActivity fullText = Robolectric.buildActivity(FullTextActivity.class, full).setup().get();
        assertEquals(TEXT, ((TextView) fullText.findViewById(R.id.full_text_content)).getText().toString());
    }

    @Test
    public void loadMoreTriedOfflineLoadsOnceOnlineAgain() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account alice = signIn(backend);
        // Eleven posts are stored, but the first wait is for ten, so the first load is expected to
        // stop one short and leave the last post to load-more.
        for (int i = 0; i < 11; i++) {
            BlogApi.addBlog(new BlogPost(alice.aya, "", TEXT + i, new ArrayList<BlogPost.BlogPhoto>(), "", "", "", "0"))
                    .executeSync();
        }
        FriendHomePageActivity activity = openPostsOf(backend, alice);
        ListView list = (ListView) activity.findViewById(R.id.personIntroduction);
        waitForPosts(list, 10);

        // The expectation afterwards is only that the list reaches eleven posts; how connectivity
        // is switched is up to the support helper.
        loadMoreOfflineThenOnline(list);
        waitForPosts(list, 11);
    }
}

/*
 * Tests the list of people who liked alice's post. Dave and bob like it through the praise URL,
 * and open builds the list and waits for both rows. The follow icon on dave's row must turn into
 * the cancel icon. The follow must stay visible on a rebuilt row and on a new list instance, and
 * the unfollow must stay visible on a third instance. Finally, tapping the last row must start
 * FriendInfoActivity once a FriendList is cached.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The likers of a post are listed; a liker who is not a friend can be followed there, and the
 * list opened again still shows the follow, until it is taken back.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclePraiseListTest {

    /**
     * Each call builds a new instance and waits for exactly two rows, so it fits only a post with
     * two likers; any follow state it shows must come from the backend, not an earlier instance.
     */
    private static PraiseListActivity open(String blogId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PraiseListActivity.class);
        intent.putExtra("blog_id", blogId);
        final PraiseListActivity activity = Robolectric.buildActivity(PraiseListActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) activity.findViewById(R.id.lv_praise_list)).getAdapter().getCount() == 2;
            }
        });
        return activity;
    }

    /** The row of the liker with the given nickname. */
    private static View row(PraiseListActivity activity, String name) {
        // Rows are inflated anew, so a returned row reflects the adapter's current data rather
        // than an earlier view's state.
        ListView list = (ListView) activity.findViewById(R.id.lv_praise_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_praise_person_name)).getText().toString())) {
                return row;
            }
        }
        // The missing nickname becomes the failure text.
        throw new AssertionError(name);
    }

    @Before
    public void bind() {
        // Bound before each test, so every activity built later finds the service.
        BoundService.bind();
    }

    @Test
    public void followAndUnfollowALiker() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account alice = signIn(backend);
        BlogApi.addBlog(new BlogPost(alice.aya, "", "Sunrise", new ArrayList<BlogPost.BlogPhoto>(), "", "", "",
                "0")).executeSync();
        // Alice's own post is read back from the feed to get its blog id.
        String id = BlogApi.getFriendsBlogs(alice.aya, "-1", "1", "1").executeSync().getBlogs().get(0).getBlogId();
        Backend.Account dave = signIn(backend);
        Backend.Account bob = signIn(backend);
        alice.getFriends().add(bob.aya);
        // Both likers are put on alice's friend list.
        alice.getFriends().add(dave.aya);
        // Likes are stored synchronously, dave's first and then bob's, before the list is opened.
        BlogApi.getBlog(ApiUrls.BLOG_API_URL + "praise", dave.aya, id).executeSync();
        BlogApi.getBlog(ApiUrls.BLOG_API_URL + "praise", bob.aya, id).executeSync();

        PraiseListActivity likers = open(id);
        // The title is the liker count followed by the resource text, so two likes give "2" plus
        // point_people_praise.
        assertEquals("2" + likers.getString(R.string.point_people_praise),
                ((TextView) likers.findViewById(R.id.praise_list_title)).getText().toString());
        View mine = row(likers, bob.nn);
        // Bob's row is expected to show neither follow control.
        assertEquals(View.GONE, mine.findViewById(R.id.iv_praise_type).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.iv_praise_type_cancel).getVisibility());
        final View daves = row(likers, dave.nn);
        assertEquals(View.VISIBLE, daves.findViewById(R.id.iv_praise_type).getVisibility());
        // Dave's row offers a follow; the cancel icon appears only after the request returns,
        // hence the poll.
        daves.findViewById(R.id.iv_praise_type).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return daves.findViewById(R.id.iv_praise_type_cancel).getVisibility() == View.VISIBLE;
            }
        });
        // the row bound again (scrolled back into view) still shows the follow
        assertEquals(View.VISIBLE, row(likers, dave.nn).findViewById(R.id.iv_praise_type_cancel).getVisibility());

        // A new instance must show the follow from the server's state.
        final View again = row(open(id), dave.nn);
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_praise_type_cancel).getVisibility());
        // Taking the follow back is expected to restore the follow icon, again after an
        // asynchronous round trip.
        again.findViewById(R.id.iv_praise_type_cancel).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return again.findViewById(R.id.iv_praise_type).getVisibility() == View.VISIBLE;
            }
        });
        // A third instance must show the unfollow as well.
        final PraiseListActivity last = open(id);
        assertEquals(View.VISIBLE, row(last, dave.nn).findViewById(R.id.iv_praise_type).getVisibility());

        // a tap on a liker opens the liker's profile (the signed-in app holds its friend list)
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, new FriendList());
        ListView list = (ListView) last.findViewById(R.id.lv_praise_list);
        // With two likers the last position is 1; it is passed as both position and id.
        int position = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below still returns it.
                return shadowOf(last).peekNextStartedActivity() != null;
            }
        });
        Intent profile = shadowOf(last).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
    }
}

/*
 * Checks the "circle people" tab of bob's home page. Carol publishes a post whose single photo
 * holds one tag naming bob, and a third account signs in. With a cached FriendList in place and
 * the service bound, bob's page is opened and the tab is clicked. The test polls until the wrapped
 * adapter of the shared personIntroduction list holds one row, then clicks that row's left frame.
 * The started intent must target PhotoPagerActivity with carol as owner and bob's aya in
 * friend_iya_number.
 */
package com.galrarel.android.hotchat.activity.friend_home_page;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.PhotoPagerActivity;
import com.galrarel.android.hotchat.activity.home_page.adapter.CirclePeopleAdapter;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * The "circle people" tab of a home page shows the photos in which friends tagged its owner;
 * a photo opens full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclePeopleTabTest {

    @Test
    public void circlePeopleTabShowsPhotosTaggingTheOwner() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account bob = signIn(backend);
        Backend.Account carol = signIn(backend);
        // carol's photo with a friend tag (type "0") naming bob, as the photo editor marks it
        ArrayList<BlogPost.PhotoTag> tags = new ArrayList<BlogPost.PhotoTag>();
        tags.add(new BlogPost.PhotoTag("0", "0", "0.5", "0.5", bob.nn));
        ArrayList<BlogPost.BlogPhoto> photos = new ArrayList<BlogPost.BlogPhoto>();
        // One photo with one tag is the reason exactly one row is awaited later; a second tag or
        // photo could change that count.
        photos.add(new BlogPost.BlogPhoto("pics/party.jpg", tags, "", "640", "480", "1000"));
        BlogApi.addBlog(new BlogPost(carol.aya, "", "party", photos, "", "", "", "0")).executeSync();
        // A third account signs in after the post exists, and its handle is not kept.
        signIn(backend);
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, new FriendList());
        BoundService.bind();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendHomePageActivity.class);
        // The page owner is bob, given by aya and nn, with the two trailing fields left empty.
        intent.putExtra("key_data", new UserInfo2(bob.aya, bob.nn, "", ""));
        FriendHomePageActivity page = Robolectric.buildActivity(FriendHomePageActivity.class, intent).setup().get();
        // The tabs share the personIntroduction list; the casts below assume its adapter is a
        // HeaderViewListAdapter, and a bare adapter there would throw ClassCastException.
        final ListView home = (ListView) page.findViewById(R.id.personIntroduction);
        page.findViewById(R.id.circle_people).performClick();
        // The clicked tab must report itself selected before any rows are awaited.
        assertTrue(page.findViewById(R.id.circle_people).isSelected());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The count is taken on the wrapped adapter, so header rows are left out.
                return ((HeaderViewListAdapter) home.getAdapter()).getWrappedAdapter().getCount() == 1;
            }
        });
        // Cast only after the wait, when the tab's adapter is expected to be a
        // CirclePeopleAdapter.
        CirclePeopleAdapter people = (CirclePeopleAdapter) ((HeaderViewListAdapter) home.getAdapter())
                .getWrappedAdapter();
        // The tagged photo is expected in the left frame of the only row.
        people.getView(0, null, home).findViewById(R.id.frame_left).performClick();
        Intent pager = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager must carry the photo's poster (carol) as owner, and the page owner (bob)
        // separately.
        assertEquals(carol.aya, pager.getStringExtra("owner"));
        assertEquals(bob.aya, pager.getStringExtra("friend_iya_number"));
    }
}

/*
 * Opens PhotoPagerActivity with the extras built by gridIntent, using a user's album pictures as
 * PublicAccountApi reports them. For one's own single photo, deleteShownPhoto checks that report
 * is hidden, taps delete, waits for the pager to finish and checks that the album is empty. For
 * another user's two photos, the test swipes to the second one and checks that report starts
 * ReportActivity with that photo's pic_id, even though the intent's pic_id names the first.
 */
package com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.deleteShownPhoto;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.postOnePhoto;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;

import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.model.publicaccount.UserProfile;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;

/** A photo opened full screen from a home page's photo grid: one's own is deleted, another's reported. */
@RunWith(RobolectricTestRunner.class)
public class CirclePhotoDeleteTest {

    @Before
    public void bind() {
        // The binding is set before each test so the pager finds it at setup.
        BoundService.bind();
    }

    @Test
    public void deleteOwnPhoto() throws Exception {
        final Backend.Account me = signIn(Backend.startOnce());
        // me's one-photo post puts that photo in me's album, so the album read below holds exactly
        // one picture.
        postOnePhoto(me);
        // The pictures are copied into an ArrayList, which gridIntent passes as a Serializable
        // extra.
        ArrayList<UserProfile.AlbumInfo.PictureItem> mine = new ArrayList<UserProfile.AlbumInfo.PictureItem>(
                PublicAccountApi.getUserInfo(me.aya, me.aya).executeSync().getAlbums().getDefaultPics());
        assertEquals(1, mine.size());
        // The pager is built and handed straight to deleteShownPhoto, which carries the delete
        // checks.
        deleteShownPhoto(Robolectric.buildActivity(PhotoPagerActivity.class, gridIntent(mine, me)).setup().get(), me);
    }

    /** After a swipe, Report names the photo on screen, not the one first opened. */
    @Test
    public void reportNamesTheShownPhoto() throws Exception {
        Backend backend = Backend.startOnce();
        // alice signs in and posts two photos, then bob signs in. From then on bob is the current
        // user, so the pager shows someone else's photos and offers report.
        Backend.Account alice = signIn(backend);
        List<BlogPost.BlogPhoto> photos = new ArrayList<BlogPost.BlogPhoto>();
        photos.add(new BlogPost.BlogPhoto("dune.png", new ArrayList<BlogPost.PhotoTag>(), "", "400", "300", "900"));
        photos.add(new BlogPost.BlogPhoto("cove.png", new ArrayList<BlogPost.PhotoTag>(), "", "400", "300", "900"));
        BlogApi.addBlog(new BlogPost(alice.aya, "", "Coast", photos, "", "", "", "0")).executeSync();
        Backend.Account bob = signIn(backend);
        // getUserInfo is called with bob as viewer and alice as the profile, and both photos of
        // her post must be in her album.
        ArrayList<UserProfile.AlbumInfo.PictureItem> hers = new ArrayList<UserProfile.AlbumInfo.PictureItem>(
                PublicAccountApi.getUserInfo(bob.aya, alice.aya).executeSync().getAlbums().getDefaultPics());
        assertEquals(2, hers.size());

        // gridIntent opens the pager at position 0 with the first picture's pic_id.
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, gridIntent(hers, alice))
                .setup().get();
        ((ViewPager) pager.findViewById(R.id.viewer)).setCurrentItem(1);
        // After setCurrentItem(1), report must name hers.get(1), not hers.get(0) from the pic_id
        // extra.
        pager.findViewById(R.id.complain_img).performClick();
        Intent report = shadowOf(pager).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(hers.get(1).getPicId(), report.getStringExtra("pic_id"));
    }

    /** As the home page's photo grid (home_page.adapter.PhotoGridAdapter) opens the first photo. */
    private static Intent gridIntent(ArrayList<UserProfile.AlbumInfo.PictureItem> pics, Backend.Account owner) {
        // Sets the list, position 0, the first picture's pic_id and owner, the page code, the flag
        // "4", an empty content and the owner's nickname.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPagerActivity.class);
        intent.putExtra("photo_list", pics);
        intent.putExtra("position", 0);
        intent.putExtra("pic_id", pics.get(0).getPicId());
        intent.putExtra("mine_page_code", "CIRCLE_PEOPLE_PAGE");
        intent.putExtra("friends_or_media_flag", "4");
        intent.putExtra("owner", pics.get(0).getOwner());
        intent.putExtra("content", "");
        intent.putExtra("nick_name", owner.nn);
        return intent;
    }
}

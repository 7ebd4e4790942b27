package com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.deleteShownPhoto;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.postOnePhoto;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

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

import stubserver.Backend;

/** J22: one's own photo opened full screen from one's photo grid offers delete (not report), which removes it. */
@RunWith(RobolectricTestRunner.class)
public class CirclePhotoDeleteTest {

    @Before
    public void bind() {
        BoundService.bind();
    }

    @Test
    public void deleteOwnPhoto() throws Exception {
        final Backend.Account me = signIn(Backend.startOnce());
        postOnePhoto(me);
        ArrayList<UserProfile.AlbumInfo.PictureItem> mine = new ArrayList<UserProfile.AlbumInfo.PictureItem>(
                PublicAccountApi.getUserInfo(me.aya, me.aya).executeSync().getAlbums().getDefaultPics());
        assertEquals(1, mine.size());

        // as the home page's photo grid (home_page.adapter.PhotoGridAdapter) opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPagerActivity.class);
        intent.putExtra("photo_list", mine);
        intent.putExtra("position", 0);
        intent.putExtra("pic_id", mine.get(0).getPicId());
        intent.putExtra("mine_page_code", "CIRCLE_PEOPLE_PAGE");
        intent.putExtra("friends_or_media_flag", "4");
        intent.putExtra("owner", mine.get(0).getOwner());
        intent.putExtra("content", "");
        intent.putExtra("nick_name", me.nn);
        deleteShownPhoto(Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get(), me);
    }
}

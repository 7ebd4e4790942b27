/*
 * One Robolectric test follows a brand label from a tapped photo tag into
 * PictureWithLabelActivity. Bob posts a photo tagged "Acme" and follows that brand. Alice then
 * sees the labelled photo, follows the brand, and follows and opens bob from the list of people
 * who shared it. Each next screen is built from the intent the previous tap started, and loads are
 * awaited with waitUntil.
 */
package com.galrarel.android.hotchat.activity.home_page;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.PhotoPagerActivity;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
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
 * The photos carrying a brand label, following the brand, and the people who shared
 * such photos (followed from the list, opened from a row).
 */
@RunWith(RobolectricTestRunner.class)
public class LabelPhotosTest {

    /**
     * Pops the next started activity and checks its class; the intent is null, and the next line
     * throws, if nothing was started.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void labelPhotosBrandFollowAndSharers() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account bob = signIn(backend);
        ArrayList<BlogPost.PhotoTag> tags = new ArrayList<BlogPost.PhotoTag>();
        // The tag's last argument, "Acme", is the label that the label screen is opened for.
        tags.add(new BlogPost.PhotoTag("1", "0", "0.5", "0.5", "Acme"));
        ArrayList<BlogPost.BlogPhoto> photos = new ArrayList<BlogPost.BlogPhoto>();
        photos.add(new BlogPost.BlogPhoto("pics/shoes.jpg", tags, "", "640", "480", "1000"));
        BlogApi.addBlog(new BlogPost(bob.aya, "", "new shoes", photos, "", "", "", "0")).executeSync();
        // Bob's own brand follow makes the follow count 1 before alice taps, so her follow should
        // raise it to "2".
        PublicAccountApi.addFollowBrand(bob.aya, "Acme").executeSync();
        final Backend.Account alice = signIn(backend);
        // Bound only after both accounts exist and alice is the signed-in user.
        BoundService.bind();

        // as PhotoWithMarkItemView opens a tapped tag
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureWithLabelActivity.class);
        intent.putExtra("marks", "Acme");
        // The extras match what a tapped tag sends: the label text in "marks" and a type of "1".
        intent.putExtra("type", "1");
        final PictureWithLabelActivity label = Robolectric.buildActivity(PictureWithLabelActivity.class, intent)
                .setup().get();
        final GridView grid = (GridView) label.findViewById(R.id.picture_Label_show_gridview);
        // The grid fills later; it holds one cell for bob's single tagged photo.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        // The label is shown wrapped in '#' signs.
        assertEquals("#Acme#", ((TextView) label.findViewById(R.id.markName)).getText().toString());
        assertEquals("1", ((TextView) label.findViewById(R.id.photoNum)).getText().toString());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(bob.aya, next(label, PhotoPagerActivity.class).getStringExtra("owner"));

        label.findViewById(R.id.click_attention).performClick();
        // Waits for the count to change from bob's 1 to 2 after alice's follow.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(((TextView) label.findViewById(R.id.followCount)).getText().toString());
            }
        });

        // Who shared photos with the label
        label.findViewById(R.id.share_photo).performClick();
        // The started intent is popped and then used to build the sharers screen.
        ShareCountActivity sharers = Robolectric.buildActivity(ShareCountActivity.class,
                next(label, ShareCountActivity.class)).setup().get();
        final ListView list = (ListView) sharers.findViewById(R.id.shareslist);
        // This list has no header rows, so a count of 1 is one sharer and the row sits at position
        // 0.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(bob.nn, ((TextView) row.findViewById(R.id.share_name)).getText().toString());
        row.findViewById(R.id.share_follow).performClick();
        // Polls the backend until bob has exactly one fan, which can only be alice.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return PublicAccountApi.getFans(bob.aya, bob.aya, "-1", "1", "12").executeSync().getFanList().size() == 1;
            }
        });
        list.performItemClick(row, 0, 0);
        UserInfo2 opened = (UserInfo2) next(sharers, FriendHomePageActivity.class).getSerializableExtra("key_data");
        assertEquals(bob.aya, opened.getAya());
    }
}

package com.galrarel.android.hotchat.activity.circleout;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.nextStarted;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.text;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.SelectChatRoomActivity;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * An article is sent to a friend's chat (or handed to the group picker) from the share page;
 * it is reposted to the reader's own feed with a comment.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShareInsideTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    /** The share page as the article screen opens it. */
    private static Activity sharePage(String blogId) {
        Intent start = new Intent().putExtra("blog_id", blogId).putExtra("share_title", "Title")
                .putExtra("share_photo_url", "").putExtra("share_from_news", "1").putExtra("share_type", "1")
                .putExtra("share_blog_url", "http://127.0.0.1:14007/www/blog/" + blogId)
                .putExtra("share_news_source", "Daily");
        return Robolectric.buildActivity(ShareInfoActivity.class, start).setup().get();
    }

    @Test
    public void articleGoesToAFriendsChatOrTheGroupPicker() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account friend = signIn(backend);
        Backend.Account reader = signIn(backend);
        reader.getFriends().add(friend.aya);
        friend.getFriends().add(reader.aya);
        FriendManager.refreshFriendList();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST) != null;
            }
        });
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        String blogId = backend.content.publishArticle(daily, "000", "Title", "Text", "");

        Activity share = sharePage(blogId);
        share.findViewById(R.id.hotchat_friend).performClick();
        Intent pick = nextStarted(share);
        assertEquals(SelectedFriendActivity.class.getName(), pick.getComponent().getClassName());
        Activity friends = Robolectric.buildActivity(SelectedFriendActivity.class, pick).setup().get();
        ListView list = (ListView) friends.findViewById(R.id.select_friend_list);
        list.performItemClick(null, 0, 0);
        // the link card is confirmed, then the friend's chat opens with it
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        Intent chat = nextStarted(friends);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.jid, chat.getStringExtra("jid"));
        assertEquals(blogId, chat.getStringExtra("blogid"));
        assertEquals("http://127.0.0.1:14007/www/blog/" + blogId, chat.getStringExtra("linkUrl"));
        assertEquals("Title", chat.getStringExtra("title"));

        share.findViewById(R.id.hotchat_group).performClick();
        Intent rooms = nextStarted(share);
        assertEquals(SelectChatRoomActivity.class.getName(), rooms.getComponent().getClassName());
        assertEquals(blogId, rooms.getStringExtra("blogid"));
        assertEquals("1", rooms.getStringExtra("send_news_to_hotchat_group"));
    }

    @Test
    public void articleIsRepostedWithAComment() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account reader = signIn(backend);
        Backend.Account daily = backend.content.createPublicAccount("Daily", "news");
        String blogId = backend.content.publishArticle(daily, "000", "Title", "Text", "");

        Activity share = sharePage(blogId);
        share.findViewById(R.id.edit_hotchat_friend).performClick();
        Intent edit = nextStarted(share);
        assertEquals(ReshipmentActivity.class.getName(), edit.getComponent().getClassName());
        final Activity repost = Robolectric.buildActivity(ReshipmentActivity.class, edit).setup().get();
        assertEquals("Title", text(repost, R.id.tv_reshipment_title));
        assertEquals("Daily", text(repost, R.id.source));
        ((EditText) repost.findViewById(R.id.edt_reshipment_write)).setText("Worth reading");
        repost.findViewById(R.id.tv_reshipment_send).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return repost.isFinishing();
            }
        });
        assertEquals(repost.getString(R.string.reshipment), ShadowToast.getTextOfLatestToast());
        List<NewsFeedResponse.NewsItem> mine = NewsApi.getMyBlogs(reader.aya, "0", "-1", "1", "10").executeSync()
                .getNewsItems();
        assertEquals(1, mine.size());
        assertEquals("Title", mine.get(0).getTitle());
    }
}

/*
 * Exercises the friends-circle tab of MainActivity under Robolectric against a stub backend.
 * Accounts, posts, articles and friendships are set up through the backend and the app's API
 * classes before the screen opens. openFeed starts the main screen on that tab and feed reaches
 * its FriendCircleAdapter; row and first read straight from the adapter, so each check sees
 * current data rather than an old view. Network effects are awaited with waitUntil and then read
 * back from the backend. friendsRow fills the shared alice, bob and controller fields, and the
 * after hook tears down the controller along with any comment screen a test left open.
 */
package com.galrarel.android.hotchat.ui.main.center.friendscircle;

import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.deleteShownPhoto;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.forgetLastClick;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.postOnePhoto;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.signIn;
import static com.galrarel.android.hotchat.activity.friendscircle.CircleTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.activity.home_page.PictureWithLabelActivity;
import com.galrarel.android.hotchat.activity.friendscircle.BlogCommentActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.PhotoPagerActivity;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.cache3.VideoDownloader;
import com.galrarel.android.hotchat.core.network.upload.FileUploader;
import com.galrarel.android.hotchat.core.network.upload.UploadUrls;
import com.galrarel.android.hotchat.lib.net.http.ProgressListener;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.FriendCircleAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.helper.GuideStorage;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/**
 * The friends-circle tab of the main screen and what its rows offer: like, collect and
 * copy, delete own post, report, photos full screen, video and shared
 * links.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsCircleFeedTest {

    /**
     * Assigned by each test; closeMain tears it down only when a test has set it.
     */
    private ActivityController<MainActivity> controller;

    /** A comment screen opened by a test; its resumed instance holds a place on the EventBus. */
    private ActivityController<BlogCommentActivity> commentScreen;

    @Before
    public void bind() {
        // Bound before each test, so MainActivity and the other screens find it when they are set
        // up.
        BoundService.bind();
    }

    @After
    public void closeMain() {
        // A comment screen is paused first, so it gives up its EventBus place before the main
        // screen goes.
        if (commentScreen != null) {
            commentScreen.pause();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Publishes a text-only post synchronously with an empty photo list, so the post is at the
     * backend before any feed opens.
     */
    static void post(Backend.Account author, String text) throws Exception {
        BlogApi.addBlog(new BlogPost(author.aya, "", text, new ArrayList<BlogPost.BlogPhoto>(), "", "", "", "0"))
                .executeSync();
    }

    /** The main screen of the signed-in user, switched to the friends-circle tab. */
    static ActivityController<MainActivity> openFeed() {
        GuideStorage.saveGuideState(RuntimeEnvironment.getApplication(), true, AppInfo.getVersionCode());
        // The sub-cache is keyed by the current user's id, so a user must be signed in before this
        // is called.
        CacheManager.initObjectSubCache(CurrentUserManager.getCurrentUser().getUserId());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted during setup before the tab is clicked.
        ShadowLooper.idleMainLooper();
        controller.get().findViewById(R.id.tab_friends_circle).performClick();
        return controller;
    }

    static FriendCircleAdapter feed(MainActivity main) {
        // getMyAdapter yields the FriendCircleAdapter itself, while getAdapter, used in the paging
        // test, also has the footer as its last row.
        return (FriendCircleAdapter) ((XListView) main.findViewById(R.id.lv_friends_circle)).getMyAdapter();
    }

    static void waitForCount(final MainActivity main, final int count) throws Exception {
        // Polls until the adapter holds exactly count posts; any other number keeps it waiting.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return feed(main).getCount() == count;
            }
        });
    }

    /**
     * Friends' posts, newest first, ten a page with load-more; the first page is cached. With
     * the friend list cached, a friend's remark, else the name, shows as the author.
     */
    @Test
    public void friendsPostsShowPagedAndCached() throws Exception {
        Backend backend = Backend.startOnce();
        final Backend.Account alice = signIn(backend);
        // Twelve posts: the first page shows ten, leaving two for load-more, and Post 12, the
        // newest, comes first.
        for (int i = 1; i <= 12; i++) {
            post(alice, "Post " + i);
        }
        Backend.Account bob = signIn(backend);
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);

        controller = openFeed();
        MainActivity main = controller.get();
        waitForCount(main, 10);
        // The friend list is refreshed and awaited so the author's name can come from it, and
        // alice must be in it before her remark is set.
        FriendManager.refreshFriendList();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return FriendManager.getFriendById(alice.aya) != null;
            }
        });
        XListView list = (XListView) main.findViewById(R.id.lv_friends_circle);
        // Built from the adapter with no convert view, so the row reflects the data as it is now.
        View row = feed(main).getView(0, null, list);
        assertEquals("Post 12", ((TextView) row.findViewById(R.id.plain_text_content)).getText().toString());
        assertEquals(alice.nn, ((TextView) row.findViewById(R.id.tv_friend_blog_name)).getText().toString());
        FriendManager.getFriendById(alice.aya).setRemark("Mum"); // as FriendRemarkActivity does
        row = feed(main).getView(0, null, list);
        assertEquals("Mum", ((TextView) row.findViewById(R.id.tv_friend_blog_name)).getText().toString());
        // Only the first page, ten posts, is cached under FRIEND_BLOG_CACHE.
        GetBlogResultsModel cached = (GetBlogResultsModel) CacheManager.getObjectSubCache()
                .get(CacheKey.FRIEND_BLOG_CACHE);
        assertEquals(10, cached.getBlogs().size());

        // a full page turns the footer on; tapping it loads the page after the last post
        ListAdapter rows = list.getAdapter();
        // The footer is the last row of the wrapped adapter; clicking it loads the next page,
        // taking the count to 12 with Post 1 last, at index 11.
        rows.getView(rows.getCount() - 1, null, list).performClick();
        waitForCount(main, 12);
        assertEquals("Post 1", ((GetBlogResultsModel.BlogItem) feed(main).getItem(11)).getContext());

        // the next start shows the cached posts before anything is fetched
        controller.pause().stop().destroy();
        // The looper is not idled after this setup, so the first item can only have come from the
        // cache.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Post 12", ((GetBlogResultsModel.BlogItem) feed(controller.get()).getItem(0)).getContext());
        assertEquals(View.GONE, controller.get().findViewById(R.id.friends_news_view).getVisibility());
    }

    /** A friend of alice, signed in, with alice's text post as the first row of the feed. */
    private View friendsRow(Backend backend, String text) throws Exception {
        // Fills the alice and bob fields for later use; bob signs in last and is the one viewing
        // the feed.
        alice = signIn(backend);
        post(alice, text);
        bob = signIn(backend);
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        controller = openFeed();
        waitForCount(controller.get(), 1);
        // Row 0 is alice's post, the only one in the feed.
        return row(0);
    }

    /**
     * JUnit makes a new instance for each test, so these start unset in every test until it
     * assigns them.
     */
    private Backend.Account alice;
    private Backend.Account bob;

    private View row(int position) {
        XListView list = (XListView) controller.get().findViewById(R.id.lv_friends_circle);
        return feed(controller.get()).getView(position, null, list);
    }

    private GetBlogResultsModel.BlogItem first() {
        return (GetBlogResultsModel.BlogItem) feed(controller.get()).getItem(0);
    }

    private static void choose(int item) {
        // Takes the menu list from the latest dialog and clicks the entry, passing the index as
        // both position and id.
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_listview);
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
    }

    /** The heart likes the post (the liker's name shows), a second tap asks and takes it back. */
    @Test
    public void likeAndUnlike() throws Exception {
        // Tapping the heart likes as bob; the backend's praise list for alice's post is polled
        // until it holds one liker.
        friendsRow(Backend.startOnce(), "Cake!").findViewById(R.id.tv_praise_count).performClick();
        final String id = first().getBlogId();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return BlogApi.getPraiseList(alice.aya, id).executeSync().getFriends().size() == 1;
            }
        });
        View row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_num).getVisibility());
        assertEquals(bob.nn, ((TextView) row.findViewById(R.id.praise_num)).getText().toString());
        // The heart is selected while the viewer has liked the post.
        assertTrue(row.findViewById(R.id.tv_praise_count).isSelected());

        row.findViewById(R.id.tv_praise_count).performClick();
        // A second tap asks for confirmation, and the dialog's sure button sends the unlike.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return BlogApi.getPraiseList(alice.aya, id).executeSync().getFriends().isEmpty();
            }
        });
        // With no likers left, the like line is hidden.
        assertEquals(View.GONE, row(0).findViewById(R.id.layout_num).getVisibility());
    }

    /** A long press on the text collects it; "copy" puts it on the clipboard. */
    @Test
    public void collectAndCopyText() throws Exception {
        View text = friendsRow(Backend.startOnce(), "Worth keeping").findViewById(R.id.plain_text_content);
        text.performLongClick();
        // In the text's long-press menu, entry 1 collects and entry 0 copies.
        choose(1);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return PublicAccountApi.getMyStore(bob.aya).executeSync().getStoreList().size() == 1;
            }
        });
        StoreListModel.StoreItem item = PublicAccountApi.getMyStore(bob.aya).executeSync().getStoreList().get(0);
        assertEquals("Worth keeping", item.getContents());
        assertEquals(alice.aya, item.getUserInfo().getAya());

        row(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        text.performLongClick();
        choose(0);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the post's text exactly.
        assertEquals("Worth keeping", clipboard.getText().toString());
    }

    /** "More" on one's own post offers delete, which removes it on the server and in the list. */
    @Test
    public void deleteOwnPost() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account me = signIn(backend);
        post(me, "Oops");
        post(me, "Keep this");
        controller = openFeed();
        waitForCount(controller.get(), 2);
        // Posts come newest first, so row 1 is Oops, the one posted first.
        row(1).findViewById(R.id.circle_more).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // On one's own post the complaint entry is hidden.
        assertEquals(View.GONE, popup.findViewById(R.id.other_complain).getVisibility());
        popup.findViewById(R.id.mine_blog_delete).performClick();
        waitForCount(controller.get(), 1);
        assertEquals("Keep this", first().getContext());
        assertEquals(1, BlogApi.getFriendsBlogs(me.aya, "-1", "1", "10").executeSync().getBlogs().size());
    }

    /** "More" on a friend's post offers only a complaint, which sends a report with its reason. */
    @Test
    public void reportFriendsPost() throws Exception {
        Backend backend = Backend.startOnce();
        friendsRow(backend, "Buy cheap watches").findViewById(R.id.circle_more).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, popup.findViewById(R.id.mine_blog_delete).getVisibility());
        popup.findViewById(R.id.other_complain).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // Ensure stays disabled until a reason is chosen.
        ActivityController<ReportActivity> report = Robolectric.buildActivity(ReportActivity.class, intent).setup();
        assertFalse(report.get().findViewById(R.id.ensure).isEnabled());
        report.get().findViewById(R.id.sale_cheat).performClick();
        report.get().findViewById(R.id.ensure).performClick();
        final ReportActivity screen = report.get();
        // The report screen finishing is taken to mean the report was sent.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The last report the backend recorded: com holds bob, def holds alice, and type is 3 for
        // the sale_cheat reason chosen above.
        Map<String, String> sent = backend.content.reports.get(backend.content.reports.size() - 1);
        assertEquals(bob.aya, sent.get("com"));
        assertEquals(alice.aya, sent.get("def"));
        assertEquals("3", sent.get("type"));
        assertEquals(first().getBlogId(), sent.get("blogId"));
    }

    /**
     * A tap on a post's picture opens it full screen; there it is collected, its marks are
     * toggled, and a complaint names the picture's owner.
     */
    @Test
    public void photoFullScreen() throws Exception {
        Backend backend = Backend.startOnce();
        alice = signIn(backend);
        List<BlogPost.PhotoTag> tags = new ArrayList<BlogPost.PhotoTag>();
        // A single tag labelled Lake, whose text the pager later shows and passes on when the tag
        // is tapped.
        tags.add(new BlogPost.PhotoTag("1", "0", "0.5", "0.5", "Lake"));
        List<BlogPost.BlogPhoto> photos = new ArrayList<BlogPost.BlogPhoto>();
        photos.add(new BlogPost.BlogPhoto("lake.png", tags, "", "400", "300", "1000"));
        BlogApi.addBlog(new BlogPost(alice.aya, "", "By the lake", photos, "", "", "", "0")).executeSync();
        bob = signIn(backend);
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        controller = openFeed();
        waitForCount(controller.get(), 1);

        // Clears the recorded last click before the image tap, so the tap counts as a fresh one.
        forgetLastClick();
        row(0).findViewById(R.id.custom_image).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), intent.getComponent().getClassName());
        final PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
        // One photo gives the counter 1/1, and delete is hidden because bob is not the owner.
        assertEquals("1/1", ((TextView) pager.findViewById(R.id.current_size)).getText().toString());
        assertEquals(alice.nn, ((TextView) pager.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(View.GONE, pager.findViewById(R.id.delete_img).getVisibility());

        pager.findViewById(R.id.store_img).performClick();
        // Store turns selected once collecting is done; the stored item then has type 3, the file
        // name as its contents and alice as its owner.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager.findViewById(R.id.store).isSelected();
            }
        });
        StoreListModel.StoreItem item = PublicAccountApi.getMyStore(bob.aya).executeSync().getStoreList().get(0);
        assertEquals("3", item.getTypeId());
        assertEquals("lake.png", item.getContents());
        assertEquals(alice.aya, item.getUserInfo().getAya());

        View marks = ((ViewGroup) pager.findViewById(R.id.viewer)).getChildAt(0).findViewById(R.id.marks);
        // The starting visibility is recorded so the toggle is checked either way: visible turns
        // invisible, anything else turns visible.
        int shown = marks.getVisibility();
        pager.findViewById(R.id.btn_marks).performClick();
        assertEquals(shown == View.VISIBLE ? View.INVISIBLE : View.VISIBLE, marks.getVisibility());
        // a tap on the photo's tag opens the photos with that label
        TextView tag = (TextView) ((ViewGroup) marks).getChildAt(0);
        assertEquals("Lake", tag.getText().toString());
        tag.performClick();
        Intent label = shadowOf(pager).getNextStartedActivity();
        assertEquals(PictureWithLabelActivity.class.getName(), label.getComponent().getClassName());
        assertEquals("Lake", label.getStringExtra("marks"));
        // The label screen gets the tag's text under marks and 1 under type.
        assertEquals("1", label.getStringExtra("type"));

        pager.findViewById(R.id.complain_img).performClick();
        Intent complaint = shadowOf(pager).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), complaint.getComponent().getClassName());
        assertEquals(alice.aya, complaint.getStringExtra("iya"));
        // The complaint carries the owner under iya and the photo's picid, as the feed has it,
        // under pic_id.
        assertEquals(first().getPhotos().get(0).getPicid(), complaint.getStringExtra("pic_id"));
    }

    /** One's own photo opened from the feed offers delete (not report), which removes it. */
    @Test
    public void deleteOwnPhotoFromFeed() throws Exception {
        Backend.Account me = signIn(Backend.startOnce());
        postOnePhoto(me);
        controller = openFeed();
        waitForCount(controller.get(), 1);
        forgetLastClick();
        row(0).findViewById(R.id.custom_image).performClick();
        // deleteShownPhoto deletes in the pager and checks the result, with me as the owner.
        deleteShownPhoto(Robolectric.buildActivity(PhotoPagerActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get(), me);
    }

    /**
     * A tap on a video post's cover downloads the video and plays it in the row; a long press
     * collects it.
     */
    @Test
    public void playAndCollectVideo() throws Exception {
        Backend backend = Backend.startOnce();
        alice = signIn(backend);
        // A small file is written and uploaded, so the post points at a real URL the row can
        // download.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write("not really a movie".getBytes("UTF-8"));
        out.close();
        String video = new FileUploader(clip.getPath(), new ProgressListener() {
            public void onProgress(long current) {
            }
        }).upload().getFileUrl();
        List<BlogPost.BlogPhoto> cover = new ArrayList<BlogPost.BlogPhoto>();
        cover.add(new BlogPost.BlogPhoto("cover.png", new ArrayList<BlogPost.PhotoTag>(), "", "320", "240", "900"));
        // The post carries the cover photo and the uploaded video URL; the two 7s are passed as
        // they stand.
        BlogApi.addBlog(new BlogPost(alice.aya, "", "Waves", cover, video, "7", "7", "0")).executeSync();
        bob = signIn(backend);
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        controller = openFeed();
        waitForCount(controller.get(), 1);

        View row = row(0);
        row.findViewById(R.id.video_frame).performClick();
        final VideoView player = (VideoView) row.findViewById(R.id.friends_video_view);
        // The download is asynchronous, and a video path on the player shows it finished and
        // playback began.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(player).getVideoPath() != null;
            }
        });
        File played = new File(shadowOf(player).getVideoPath());
        // The played file has the uploaded file's length and sits at the path VideoDownloader
        // gives for the resolved URL.
        assertEquals(clip.length(), played.length());
        assertEquals(VideoDownloader.getVideoPath(UploadUrls.resolveUrl(video)), played.getPath());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        assertEquals(View.VISIBLE, player.getVisibility());
        // a clip the player cannot play is handed to another app
        shadowOf(player).getOnErrorListener().onError(null, 1, 0);
        Intent viewer = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(played.getPath(), viewer.getData().getPath());

        row.findViewById(R.id.video_frame).performLongClick();
        // On a video, menu entry 0 collects it, stored with type 2, the video URL as contents and
        // the cover as its picture.
        choose(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return PublicAccountApi.getMyStore(bob.aya).executeSync().getStoreList().size() == 1;
            }
        });
        StoreListModel.StoreItem item = PublicAccountApi.getMyStore(bob.aya).executeSync().getStoreList().get(0);
        assertEquals("2", item.getTypeId());
        assertEquals(video, item.getContents());
        assertEquals("cover.png", item.getPic());
    }

    /**
     * An article a friend shared shows as a link in the feed; a tap opens it, and a link
     * whose article was deleted only says so.
     */
    @Test
    public void sharedArticleOpens() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account paper = backend.content.createPublicAccount("Daily Paper", "News");
        String kept = backend.content.publishArticle(paper, "015", "Rain tomorrow", "Bring an umbrella.", "");
        String gone = backend.content.publishArticle(paper, "015", "Old story", "Yesterday.", "");
        alice = signIn(backend);
        // The later-deleted article is shared first, so the kept one, shared last, is row 0.
        NewsApi.turnBlog(alice.aya, gone, "", "1").executeSync();
        NewsApi.turnBlog(alice.aya, kept, "Read this", "1").executeSync();
        // Deleting the article after it was shared leaves a feed link that points to nothing.
        NewsApi.deleteBlog(paper.aya, gone, "015").executeSync();
        bob = signIn(backend);
        alice.getFriends().add(bob.aya);
        bob.getFriends().add(alice.aya);
        controller = openFeed();
        waitForCount(controller.get(), 2);

        View link = row(0);
        assertEquals("Rain tomorrow", ((TextView) link.findViewById(R.id.tv_news_title)).getText().toString());
        assertEquals("Daily Paper", ((TextView) link.findViewById(R.id.source)).getText().toString());
        assertEquals("Read this", ((TextView) link.findViewById(R.id.tv_content)).getText().toString());
        link.findViewById(R.id.reprint).performClick();
        Intent article = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewCircleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(kept, article.getStringExtra("blogid"));

        // The link to the deleted article starts no screen; instead a toast shows once the looper
        // runs.
        row(1).findViewById(R.id.reprint).performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertEquals(controller.get().getString(R.string.the_info_is_delete), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A comment written on the post's own screen shows under the post, as a comment (not a
     * reply), when the feed gets it back.
     */
    @Test
    public void commentScreenResultUpdatesTheRow() throws Exception {
        View post = friendsRow(Backend.startOnce(), "New bike");
        // the comment button ignores taps within 500 ms of the last one (and of start-up)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        post.findViewById(R.id.tv_review_count).performClick();
        ShadowActivity.IntentForResult open = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Opened for a result with request code 71, which is how the feed takes the comment back.
        assertEquals(71, open.requestCode);
        commentScreen = Robolectric.buildActivity(BlogCommentActivity.class, open.intent).setup();
        final BlogCommentActivity comments = commentScreen.get();
        ((EditText) comments.findViewById(R.id.input_box)).setText("Nice one");
        comments.findViewById(R.id.send).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) comments.findViewById(R.id.lv_blog_review_list)).getAdapter().getCount() == 1;
            }
        });
        // Going back sets the comment screen's result, which is then delivered to the main screen
        // by hand, since the two activities were built separately.
        comments.findViewById(R.id.ly_blog_review_back).performClick();
        shadowOf(controller.get()).receiveResult(open.intent, shadowOf(comments).getResultCode(),
                shadowOf(comments).getResultIntent());

        View row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.review_one).getVisibility());
        // The row shows the commenter's name, a space, then the text.
        assertEquals(bob.nn + " Nice one", ((TextView) row.findViewById(R.id.review_one)).getText().toString());
    }

    /**
     * A post deleted on its own screen is gone from the feed when the tab is shown again;
     * a feed opened later, before its first page arrives, is not upset by it.
     */
    @Test
    public void postDeletedOnItsScreenLeavesTheFeed() throws Exception {
        Backend backend = Backend.startOnce();
        Backend.Account me = signIn(backend);
        post(me, "Second thoughts");
        controller = openFeed();
        MainActivity main = controller.get();
        waitForCount(main, 1);
        // Lets the comment button's 500 ms guard pass before the tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        row(0).findViewById(R.id.tv_review_count).performClick();
        commentScreen = Robolectric.buildActivity(BlogCommentActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        final BlogCommentActivity comments = commentScreen.get();
        comments.findViewById(R.id.circle_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.mine_blog_delete).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return comments.isFinishing();
            }
        });
        // Nothing is left at the backend for this user.
        assertEquals(0, BlogApi.getFriendsBlogs(me.aya, "-1", "1", "10").executeSync().getBlogs().size());

        // Switching away and back is what makes the tab show the deletion.
        main.findViewById(R.id.tab_chat).performClick();
        main.findViewById(R.id.tab_friends_circle).performClick();
        assertEquals(0, feed(main).getCount());

        // the next user to sign in on the device opens a feed that has nothing loaded yet
        commentScreen.pause();
        commentScreen = null;
        controller.pause().stop().destroy();
        // A second user's feed must reach one row without failing while the earlier deletion is
        // still around.
        friendsRow(backend, "Hello");
    }

    /** After word of a friend's new post the feed fetches again the next time it is shown. */
    @Test
    public void newsOfAFriendsPostRefreshesTheFeed() throws Exception {
        friendsRow(Backend.startOnce(), "First");
        MainActivity main = controller.get();
        // Posted only at the backend; showing the tab again still gives one post, as nothing has
        // asked the feed to fetch.
        post(alice, "Second");
        main.findViewById(R.id.tab_chat).performClick();
        main.findViewById(R.id.tab_friends_circle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, feed(main).getCount());

        // as ChatNotifier tells of the friends-circle notice the server pushes
        EventBus.getInstance().publish(EventType.ISSUE_FRIENDS_NEWS_UPDATE, null);
        main.findViewById(R.id.tab_chat).performClick();
        main.findViewById(R.id.tab_friends_circle).performClick();
        // Now both posts are there, newest first.
        waitForCount(main, 2);
        assertEquals("Second", first().getContext());
    }
}

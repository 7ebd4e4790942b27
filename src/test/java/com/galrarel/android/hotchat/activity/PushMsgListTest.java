/*
 * Drives the list of like and comment notices end to end. Two tests sign in, log the service into
 * its chat connection and create content. A second account then likes or comments on it through
 * form posts to the Backend server. Each test waits until PraiseManager holds the expected number
 * of notices before building PushMsgListActivity, which reads that shared store. The third test
 * fills the store directly with parsed packets to check the per-date headers. The
 * push_msg_from_flag extra picks the tab: "0" for friends-circle notices, "1" for media notices.
 */
package com.galrarel.android.hotchat.activity;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.ChatTestSupport;
import com.galrarel.android.hotchat.activity.circleout.CommentMediaActivity;
import com.galrarel.android.hotchat.activity.friendscircle.NotificationsCommentActivity;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.xmpp.PacketParser;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.server.PraiseManager;
import com.galrarel.android.hotchat.testsupport.BoundService;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A friend's like and comment on my post, or on my article, arrive as notices and are listed,
 * newest first, with a way to open the post and to clear the list.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushMsgListTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    /** A form post to the backend, as the other user's app makes it; returns the reply. */
    private static String post(String url, String... kv) throws Exception {
        // kv holds names and values in turn, so its length must be even. Each value is URL-encoded
        // and the pairs are joined with '&', for example from=a&id=7.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes the connection send the form as a POST body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // reply as one token. An empty reply throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void likesAndCommentsAreListed() throws Exception {
        Backend.Account me = signIn("12100000001", "pass123", "Pia");
        // The second account is created directly on the Backend server, with the password given as
        // Md5Util's hex digest.
        Backend.Account rob = Backend.startOnce().createAccount("86", "12100000002", Md5Util.hexDigest("pass123"), "Rob");
        // As LoginHelper does after a log-in: the service logs in and receives the notices.
        BoundService.bind().login(me.jid, me.token);
        // The posts below are made only after the service is signed in, so the notices they
        // trigger reach this device's connection.
        ChatTestSupport.waitUntilSignedIn(BoundService.bind());
        // The addblog reply is JSON whose blogid field names the new post; the like, the comment
        // and the final extra check all refer to it.
        String blogId = JsonParser.parseString(post(ApiUrls.BLOG_URL + "addblog", "aya", me.aya,
                "context", "Sunny day")).getAsJsonObject().get("blogid").getAsString();
        post(ApiUrls.BLOG_URL + "praise", "from", rob.aya, "id", blogId);
        // Notices reach PraiseManager asynchronously. Waiting for the like before posting the
        // comment fixes their order: the comment is newer.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PraiseManager.getFriendsPraises().size() == 1;
            }
        });
        post(ApiUrls.BLOG_URL + "review", "from", rob.aya, "to", me.aya, "id", blogId, "msg", "Nice!");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PraiseManager.getFriendsPraises().size() == 2;
            }
        });

        // the chat list's row for a friends-circle notice opens the friends tab
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PushMsgListActivity.class)
                .putExtra("push_msg_from_flag", "0");
        PushMsgListActivity activity = Robolectric.buildActivity(PushMsgListActivity.class, open).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.msg_list);
        // The comment is newer, so it is row 0 and the like is row 1.
        assertEquals(2, list.getAdapter().getCount());
        // the notices came just now, so their date header reads Today
        assertEquals(activity.getString(R.string.today),
                ((TextView) activity.findViewById(R.id.push_head_text)).getText().toString());
        View comment = list.getAdapter().getView(0, null, list);
        assertEquals("Rob", ((TextView) comment.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.give_you_comment),
                ((TextView) comment.findViewById(R.id.icon_praise)).getText().toString());
        View like = list.getAdapter().getView(1, null, list);
        assertEquals(activity.getString(R.string.give_you_praise),
                ((TextView) like.findViewById(R.id.icon_praise)).getText().toString());
        // txt_state shows the text of the post the notice refers to.
        assertEquals("Sunny day", ((TextView) like.findViewById(R.id.txt_state)).getText().toString());

        ((android.view.ViewGroup) like).getChildAt(1).performClick();
        // Clicking the row's second child starts an activity (child 0 is the date header);
        // shadowOf records it, and its blog_id extra carries the post id.
        Intent blog = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationsCommentActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals(blogId, blog.getStringExtra("blog_id"));

        // Clearing asks for confirmation first. The dialog's confirm button empties the store and
        // hides the clear button.
        activity.findViewById(R.id.clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals(0, PraiseManager.getFriendsPraises().size());
        assertEquals(View.GONE, activity.findViewById(R.id.clear).getVisibility());
    }

    @Test
    public void articleLikesAreListedInTheMediaTab() throws Exception {
        Backend.Account me = signIn("12100000003", "pass123", "Quin");
        Backend.Account sam = Backend.startOnce().createAccount("86", "12100000004", Md5Util.hexDigest("pass123"), "Sam");
        BoundService.bind().login(me.jid, me.token);
        ChatTestSupport.waitUntilSignedIn(BoundService.bind());
        // The article is published directly in the Backend server's content store, which returns
        // its id.
        String articleId = Backend.startOnce().content.publishArticle(me, "1", "Spring fair", "Stalls and music", null);
        // Article likes go to pub_praise under BASE_URL and arrive as media notices, counted by
        // getNewsPraises rather than getFriendsPraises.
        post(ApiUrls.BASE_URL + "pub_praise", "aya", sam.aya, "blogid", articleId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PraiseManager.getNewsPraises().size() == 1;
            }
        });

        // the chat list's row for a media notice opens the media tab
        PushMsgListActivity activity = Robolectric.buildActivity(PushMsgListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PushMsgListActivity.class)
                        .putExtra("push_msg_from_flag", "1")).setup().get();
        // Flag "1" opens the screen with the media tab selected.
        assertTrue(activity.findViewById(R.id.push_media_layout).isSelected());
        ListView list = (ListView) activity.findViewById(R.id.msg_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.today),
                ((TextView) activity.findViewById(R.id.push_head_text)).getText().toString());
        View like = list.getAdapter().getView(0, null, list);
        assertEquals("Sam", ((TextView) like.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.give_you_praise),
                ((TextView) like.findViewById(R.id.icon_praise)).getText().toString());
        ((android.view.ViewGroup) like).getChildAt(1).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentMediaActivity.class.getName(), article.getComponent().getClassName());
        // The media screen receives the id under blogid, not blog_id as the friends-circle screen
        // does.
        assertEquals(articleId, article.getStringExtra("blogid"));
    }

    @Test
    public void eachDateStandsOnceOverItsFirstNotice() throws Exception {
        signIn("12100000005", "pass123", "Ria");
        // Notice times are whole seconds, so the clock is divided by 1000 and each day is 86400
        // seconds.
        long now = System.currentTimeMillis() / 1000;
        // oldest first, as they arrive: two from five days ago, two from yesterday, one from today
        for (long daysAgo : new long[] {5, 5, 1, 1, 0}) {
            // Each packet is a type 10003 notice from Rob. With days 5, 5, 1, 1, 0 and newest
            // first, the list reads today, yesterday, yesterday, five days ago, five days ago.
            PraiseManager.addPraise(PacketParser.parse("{\"type\":\"10003\",\"time\":" + (now - daysAgo * 86400)
                    + ",\"fromaya\":{\"nn\":\"Rob\"},\"content\":{\"context\":\"Sunny day\"}}"));
        }
        PushMsgListActivity activity = Robolectric.buildActivity(PushMsgListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PushMsgListActivity.class)
                        .putExtra("push_msg_from_flag", "0")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.msg_list);
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Child 0 of each row is its date header, which should be visible only on the first
            // row of each date.
            View header = ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(0);
            headers.append(header.getVisibility() == View.VISIBLE ? i : "-");
        }
        // Rows with a visible header add their index and the others a dash. Rows 0 (today), 1
        // (first of yesterday) and 3 (first of five days ago) give 01-3-.
        assertEquals("01-3-", headers.toString());
    }
}

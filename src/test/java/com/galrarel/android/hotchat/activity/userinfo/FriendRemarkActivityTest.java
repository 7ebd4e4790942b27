/*
 * Checks that a remark typed for a friend is stored both in the app's friend data and at the
 * server. The steps run in a fixed order: the remark screen opens for the friend's aya, the
 * service logs in, and the friend is added and awaited through FriendManager. Only then is the
 * remark entered and saved. The save counts as done once the screen is finishing, after which the
 * local remark and a freshly fetched server list are both compared with the typed text.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * A friend's remark is saved at the server and shown in the cached friend list.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FriendRemarkActivityTest {

    @Before
    public void bindService() {
        BoundService.bind();
    }

    @Test
    public void theRemarkIsSavedForTheFriend() throws Exception {
        final Backend.Account me = signIn("12600000001", "pass123", "Sam");
        final Backend.Account tia = Backend.startOnce().createAccount("86", "12600000002",
                Md5Util.hexDigest("pass123"), "Tia");
        // The screen is told which friend to edit through the "remark_iya_namber" extra, holding
        // the friend's aya.
        final FriendRemarkActivity activity = Robolectric.buildActivity(FriendRemarkActivity.class,
                new Intent().putExtra("remark_iya_namber", tia.aya)).setup().get();
        // As LoginHelper does after a log-in: the service logs in to XMPP and opens the chat store.
        BoundService.bind().login(me.jid, me.token);
        // USER_AGREE adds the friend directly; the wait below confirms FriendManager knows the
        // friend before the remark is edited.
        FriendManager.requestAddFriend(activity, tia.aya, FriendManager.FriendAddType.USER_AGREE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FriendManager.getFriendById(tia.aya) != null;
            }
        });

        ((EditText) activity.findViewById(R.id.et_update_remark)).setText("Aunt Tia");
        activity.findViewById(R.id.replay_remark).performClick();
        // Finishing is the signal that saving the remark is done; the assertions below would race
        // the save without this wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("Aunt Tia", FriendManager.getFriendRemark(tia.aya));
        // The server's friend list carries the remark too.
        FriendList fresh = FriendApi.getFriend(me.aya, me.jid).executeSync();
        // The list is normalized before it is looked up by aya.
        fresh.normalizeFriends();
        assertEquals("Aunt Tia", fresh.getFriendsByAya().get(tia.aya).getRemark());
    }
}

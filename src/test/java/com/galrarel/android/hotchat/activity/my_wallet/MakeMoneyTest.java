/*
 * Signs in against the Backend, opens MakeMoneyActivity and checks where its two entries lead. The
 * read-ads tap starts HelpFeedbackActivity, whose web view must have loaded
 * ApiUrls.RED_ADVERTISE_URL. The advocacy tap starts BlogEditActivity, whose text field must carry
 * the send-to-public hint. Robolectric only records the intent a click starts, so each intent is
 * taken with nextStarted and built by hand into the next activity.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.nextStarted;
import static com.galrarel.android.hotchat.activity.my_wallet.WalletTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.circleout.MakeMoneyActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogEditActivity;
import com.galrarel.android.hotchat.activity.setting.HelpFeedbackActivity;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubserver.Backend;

/** The earn-money page opens the read-ads help page and an endorsement post to the public. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MakeMoneyTest {

    @Before
    public void bindService() {
        // Runs before every test, so the service is bound before the page is built.
        BoundService.bind();
    }

    @Test
    public void helpPageAndEndorsementPostOpenFromTheEarnMoneyPage() throws Exception {
        // The page needs a signed-in user, so the Backend is started and an account signed in
        // before the activity is built.
        signIn(Backend.startOnce());
        Activity page = Robolectric.buildActivity(MakeMoneyActivity.class).setup().get();

        page.findViewById(R.id.read_ad_money).performClick();
        // The help screen is built from the very intent the click queued, so the URL it loads
        // comes from that intent's extras.
        Activity help = Robolectric.buildActivity(HelpFeedbackActivity.class, nextStarted(page)).setup().get();
        assertEquals(ApiUrls.RED_ADVERTISE_URL,
                shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());

        page.findViewById(R.id.me_advocacy).performClick();
        Intent toEdit = nextStarted(page);
        assertEquals(BlogEditActivity.class.getName(), toEdit.getComponent().getClassName());
        // The edit screen is built from the checked intent; its hint is compared with the app's
        // own string resource rather than a literal.
        Activity edit = Robolectric.buildActivity(BlogEditActivity.class, toEdit).setup().get();
        assertEquals(edit.getString(R.string.send_to_public),
                ((EditText) edit.findViewById(R.id.input_blog_text)).getHint().toString());
    }
}

/*
 * Two Robolectric tests of the invitation screen. The first sets a fixed current user and
 * registers the chat app's package as installed. It then checks that the share button starts an
 * ACTION_SEND aimed at that package, with the invitation URL and the user's code in its text. The
 * second signs in, creates an inviter on the stub backend and types codes into the screen. An
 * unknown code gives an error toast, the inviter's aya becomes the stored inviter code, and a
 * further submit gives an already-entered toast.
 */
package com.galrarel.android.hotchat.activity.setting;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * Invite friends: the user's invitation link goes to the installed chat app's moments, and an
 * inviter's 8-digit number is taken as the code.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationShareTest {

    @Test
    public void invitationLinkIsSharedToTheChatApp() {
        // The user is built directly rather than signed in; the test then expects its "10000001"
        // argument to appear as my_invitation_code and in the shared link.
        CurrentUserManager.setCurrentUser(new UserInfo("u1", "hash", "token", "Ann", "", "2", "", "13800002222", "86",
                "0101", "10000001", "", "", "1", "", "0"));
        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.tencent.mm";
        // Installing the package in the shadow package manager makes the app see the chat app as
        // present on the device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chatApp);
        BoundService.bind();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InvitationCodeAcitivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        InvitationCodeAcitivity activity = Robolectric.buildActivity(InvitationCodeAcitivity.class, start).setup().get();
        assertEquals("10000001", ((TextView) activity.findViewById(R.id.my_invitation_code)).getText().toString());

        activity.findViewById(R.id.weixin_friends_circle).performClick();
        // The share intent is read from the application's shadow; if the click started nothing,
        // the assertions below fail with a null pointer.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(activity.getString(R.string.code_input_cash), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only a substring is checked: the text must contain INVITATION_URL followed directly by
        // 10000001, and may hold other words around it.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(ApiUrls.INVITATION_URL + "10000001"));
    }

    @Test
    public void anInvitersNumberIsTakenAsTheCode() throws Exception {
        signIn("13800003333", "pass123", "Cy");
        Backend.Account inviter = Backend.startOnce().createAccount("86", "13800004444", "x", "Di");
        BoundService.bind();
        InvitationCodeAcitivity activity = Robolectric.buildActivity(InvitationCodeAcitivity.class).setup().get();
        EditText code = (EditText) activity.findViewById(R.id.edit_code);
        // Six digits that match no account; the screen answers with code_input_error.
        code.setText("123456");
        activity.findViewById(R.id.complete).performClick();
        // Running the main looper's queued tasks lets the toast be posted before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.code_input_error), ShadowToast.getTextOfLatestToast());

        code.setText(inviter.aya);
        activity.findViewById(R.id.complete).performClick();
        // A final copy is needed for the anonymous Callable below.
        final String expected = inviter.aya;
        // The inviter's aya is accepted asynchronously, so the test polls until the current user's
        // inviter code equals it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(CurrentUserManager.getCurrentUser().getInviterCode());
            }
        });

        activity.findViewById(R.id.complete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a missing toast into "null", so the poll returns false
                // instead of throwing while no toast has been shown yet.
                return "You have already entered an invitation code".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
    }
}

package com.galrarel.android.hotchat.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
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

/** J48, invite friends: the user's invitation link goes to the installed chat app's moments. */
@RunWith(RobolectricTestRunner.class)
public class InvitationShareTest {

    @Test
    public void invitationLinkIsSharedToTheChatApp() {
        CurrentUserManager.setCurrentUser(new UserInfo("u1", "hash", "token", "Ann", "", "2", "", "13800002222", "86",
                "0101", "10000001", "", "", "1", "", "0"));
        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chatApp);
        BoundService.bind();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InvitationCodeAcitivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        InvitationCodeAcitivity activity = Robolectric.buildActivity(InvitationCodeAcitivity.class, start).setup().get();
        assertEquals("10000001", ((TextView) activity.findViewById(R.id.my_invitation_code)).getText().toString());

        activity.findViewById(R.id.weixin_friends_circle).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(activity.getString(R.string.code_input_cash), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(ApiUrls.INVITATION_URL + "10000001"));
    }
}

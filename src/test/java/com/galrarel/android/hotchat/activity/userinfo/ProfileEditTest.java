package com.galrarel.android.hotchat.activity.userinfo;

import static com.galrarel.android.hotchat.core.account.AccountTestSupport.signIn;
import static com.galrarel.android.hotchat.core.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * J16: change the nickname; J8: change the password. Each reaches the backend and the stored user.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Test
    public void aNewNicknameIsSavedOnTheServerAndLocally() throws Exception {
        final Backend.Account account = signIn("13600000001", "pass123", "Old");
        BoundService.bind();
        final ModifyNameActivity activity = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.update_user_info_et_name)).setText("New Name");
        activity.findViewById(R.id.update_user_info_btn_name_save).performClick();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("New Name", account.nn);
        assertEquals("New Name", CurrentUserManager.getCurrentUser().getNickName());
    }

    @Test
    public void aNewPasswordReplacesTheOldOne() throws Exception {
        final Backend.Account account = signIn("13600000002", "pass123", "Eve");
        BoundService.bind();
        final ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_update_pass_old_pwd)).setText("newpass9");
        ((EditText) activity.findViewById(R.id.et_update_pass_new_pwd)).setText("newpass9");
        activity.findViewById(R.id.btn_update_pass).performClick();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Md5Util.hexDigest("newpass9"), account.pwd);
        assertEquals(Md5Util.hexDigest("newpass9"), CurrentUserManager.getCurrentUser().getPassword());
    }
}

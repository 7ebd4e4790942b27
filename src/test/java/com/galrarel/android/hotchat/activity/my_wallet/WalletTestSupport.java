package com.galrarel.android.hotchat.activity.my_wallet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Backend;

/**
 * What the wallet and news tests share: a signed-in user on the backend stand-in, waiting for the
 * app's requests (they answer on the main looper) and typing a pay password.
 */
public class WalletTestSupport {

    private static final AtomicInteger NEXT = new AtomicInteger(1000);

    /** A new account on the stand-in, made the app's current user as a log-in would. */
    public static Backend.Account signIn(Backend backend) throws Exception {
        String phone = "1390000" + NEXT.incrementAndGet();
        String md5 = Md5Util.hexDigest("secret1");
        Backend.Account a = backend.createAccount("86", phone, md5, "Tester" + phone.substring(7));
        CurrentUserManager.setCurrentUser(new UserInfo(a.jid, md5, a.token, a.nn, "", "1", "", phone, "86",
                "", a.aya, "", "", "", "", ""));
        return a;
    }

    /** Runs the main looper until the condition holds (requests come back from worker threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next activity the given one started, waiting for it. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = shadowOf(activity).getNextStartedActivity();
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Types pay-password digits into the screen's PasswordEditText, box after box. */
    public static void typePassword(Activity activity, String digits) {
        int[] boxes = {R.id.pwd_one, R.id.pwd_two, R.id.pwd_three, R.id.pwd_four, R.id.pwd_five, R.id.pwd_six};
        for (int i = 0; i < digits.length(); i++) {
            EditText box = (EditText) activity.findViewById(boxes[i]);
            box.requestFocus();
            box.setText(digits.substring(i, i + 1));
        }
    }
}

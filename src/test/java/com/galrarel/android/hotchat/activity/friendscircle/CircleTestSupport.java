package com.galrarel.android.hotchat.activity.friendscircle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.server.BackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Backend;

/** What the friends-circle tests share: a signed-in user on the backend stand-in, and waiting. */
public class CircleTestSupport {

    private static final AtomicInteger NEXT = new AtomicInteger(500);

    /** A new account on the stand-in, made the app's current user as a log-in would. */
    public static Backend.Account signIn(Backend backend) {
        String phone = "1381111" + NEXT.incrementAndGet();
        Backend.Account a = backend.createAccount("86", phone, "pw", "User" + phone.substring(7));
        CurrentUserManager.setCurrentUser(new UserInfo(a.jid, "pw", a.token, a.nn, "", "1", "", phone, "86",
                "", a.aya, "", "", "", "", ""));
        return a;
    }

    /** Runs the main looper until the condition holds (requests answer from worker threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Hands BaseActivity's binding the BackgroundService binder. The friends-circle screens make no
     * service call, so the service is not started (its chat connection stays out of these tests).
     */
    public static void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundService service = Robolectric.buildService(BackgroundService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class),
                service.onBind(new Intent(app, BackgroundService.class)));
    }
}

package com.galrarel.android.hotchat.activity.friendscircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark.PhotoPagerActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.model.blog.BlogPost;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.util.ClickThrottle;
import com.galrarel.android.hotchat.server.BackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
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
    /**
     * Taps the list's load-more footer once with no network and once online again, letting each
     * tap's delayed load run.
     */
    public static void loadMoreOfflineThenOnline(ListView list) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    public static void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundService service = Robolectric.buildService(BackgroundService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class),
                service.onBind(new Intent(app, BackgroundService.class)));
    }

    /**
     * Puts PNG photos of the given names in an album "Camera" of the device's media store, newest
     * first; returns their files.
     */
    public static File[] gallery(String... names) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        Gallery.images = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(dir, names[i]);
            Bitmap bitmap = Bitmap.createBitmap(30 + i, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc);
            FileOutputStream out = new FileOutputStream(files[i]);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Gallery.images.addRow(new Object[] {files[i].getPath(), "Camera"});
        }
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        return files;
    }

    /** The device's media store. */
    public static class Gallery extends ContentProvider {
        public static MatrixCursor images;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Forgets the app-wide last click of ClickThrottle: the sandbox keeps it from an earlier test,
     * whose clock may lie ahead of this test's.
     */
    public static void forgetLastClick() throws Exception {
        java.lang.reflect.Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** A post of one's own with one photo, which lands in one's album. */
    public static void postOnePhoto(Backend.Account me) throws Exception {
        List<BlogPost.BlogPhoto> photos = new ArrayList<BlogPost.BlogPhoto>();
        photos.add(new BlogPost.BlogPhoto("pier.png", new ArrayList<BlogPost.PhotoTag>(), "", "400", "300", "900"));
        BlogApi.addBlog(new BlogPost(me.aya, "", "Pier", photos, "", "", "", "0")).executeSync();
    }

    /** One's own photo in the full-screen pager offers delete, not report, and delete empties the album. */
    public static void deleteShownPhoto(final PhotoPagerActivity pager, Backend.Account me) throws Exception {
        assertEquals(View.GONE, pager.findViewById(R.id.complain_img).getVisibility());
        forgetLastClick();
        pager.findViewById(R.id.delete_img).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager.isFinishing();
            }
        });
        assertEquals(0, PublicAccountApi.getUserInfo(me.aya, me.aya).executeSync().getAlbums().getDefaultPics()
                .size());
    }
}

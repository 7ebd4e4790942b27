/*
 * Exercises two media screens against the Backend server: a full-screen picture viewer, and a
 * video screen that saves the clip to a local file. Each test first uploads bytes through
 * FileUploader, then starts the activity with the result in its extras. Both screens load off the
 * main thread, so each test polls. It sleeps 20 ms and drains the main looper, for up to 250
 * rounds (about five seconds), until the expected result appears. setUp must run first because
 * ApiUrls and the bound service are process-wide state.
 */
package com.galrarel.android.hotchat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.cache3.VideoDownloader;
import com.galrarel.android.hotchat.core.network.upload.FileUploader;
import com.galrarel.android.hotchat.core.network.upload.UploadResult;
import com.galrarel.android.hotchat.core.network.upload.UploadUrls;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.net.http.ProgressListener;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.testsupport.BoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubserver.Backend;

/**
 * A picture on the file server opens full screen, and a video is downloaded from it before it
 * plays.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageShowTest {

    @Before
    public void setUp() {
        Backend.startOnce();
        // ApiUrls is initialized once per process; the guard stops a second init when several
        // tests share the runtime.
        if (!ApiUrls.isInitialized()) {
            ApiUrls.init(AppConfig.isProfessionalService());
        }
        BoundService.bind();
    }

    /** Stores the bytes on the backend's file server as the app's uploads do; returns the file id. */
    private static String upload(byte[] bytes) throws Exception {
        // The uploader takes a path, so the bytes are first written to a temp file in the app's
        // cache directory.
        File file = File.createTempFile("upload", ".bin", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        // The constructor requires a progress listener, but this one ignores progress; upload()
        // returns the server's result directly.
        UploadResult result = new FileUploader(file.getPath(), new ProgressListener() {
            @Override
            public void onProgress(long current) {
            }
        }).upload();
        // Both callers pass this value through UploadUrls.resolveUrl before using it as a download
        // address.
        return result.getFileUrl();
    }

    @Test
    public void pictureOpensFullScreen() throws Exception {
        // A 48x32 solid magenta PNG gives the test a width and a pixel colour it can check after
        // the viewer decodes the picture.
        Bitmap picture = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = UploadUrls.resolveUrl(upload(png.toByteArray()));

        // as the profile card opens its user's photo
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class)
                .putExtra("pic_url", url).putExtra("sex", "1");
        ImageShowActivity screen = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        ImageView image = (ImageView) screen.findViewById(R.id.scalable_watch_pic);
        // The loop ends once the view holds a bitmap 48 pixels wide, which tells the downloaded
        // picture apart from any other drawable the view shows first. If 250 rounds pass without
        // it, the assertions below report the failure.
        for (int i = 0; i < 250 && !(image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals(Color.MAGENTA, shown.getPixel(3, 3));

        // a single tap closes the full-screen view
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a single tap.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        // Advancing the main looper's clock by 300 ms runs callbacks posted with delays up to that
        // long, so a tap handled after a delay still finishes the activity before the check.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void videoIsDownloadedBeforeItPlays() throws Exception {
        // Each byte is i*13 truncated to a byte (index 20 gives 260, stored as 4), so the pattern
        // has no long runs and a short or shifted download fails the byte comparison.
        byte[] clip = new byte[4000];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) (i * 13);
        }
        String id = upload(clip);

        // video_url takes the raw id. The test finds the saved file under the path VideoDownloader
        // derives from the resolved address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("video_url", id).putExtra("pic_url", UploadResponse.buildUrl(""));
        Robolectric.buildActivity(VideoActivity.class, intent).setup();
        File saved = new File(VideoDownloader.getVideoPath(UploadUrls.resolveUrl(id)));
        // Polling stops once the file reaches the clip's length. A file that does not exist yet
        // has length 0, so the loop keeps waiting instead of failing.
        for (int i = 0; i < 250 && saved.length() < clip.length; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertArrayEquals(clip, Files.readAllBytes(saved.toPath()));
    }
}

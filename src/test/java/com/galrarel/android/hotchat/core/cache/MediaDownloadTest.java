/*
 * Serves a PNG and a byte pattern from a local HttpServer and checks ImageLoader and
 * VideoDownloader against it. setUp starts the server on a free port before each test and tearDown
 * stops it. The /pic/ handler counts its requests so the image test can show that a second display
 * needed no fetch. Both tests poll by sleeping and idling the main looper until the download's
 * result appears.
 */
package com.galrarel.android.hotchat.core.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.cache3.VideoDownloader;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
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
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Media from the file server: avatars and photos are fetched once, then shown from the cache; a
 * chat video is saved to the phone's video folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaDownloadTest {
    /**
     * 5000 bytes whose values change from byte to byte, so a truncated or reordered file cannot
     * match.
     */
    private static final byte[] VIDEO = new byte[5000];
    static {
        for (int i = 0; i < VIDEO.length; i++) {
            VIDEO[i] = (byte) (i * 7);
        }
    }

    /**
     * Counts hits on /pic/ only.
     */
    private HttpServer server;
    private int requests;

    @Before
    public void setUp() throws IOException {
        // A 64x48 red image encoded as PNG; real compression and pixel reads rely on the native
        // graphics mode set on the class.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system pick a free port, read back through getAddress() in each test;
        // backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/video/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The content length is sent ahead of the body, so the client can tell when the
                // whole file has arrived.
                exchange.sendResponseHeaders(200, VIDEO.length);
                OutputStream out = exchange.getResponseBody();
                out.write(VIDEO);
                out.close();
            }
        });
        server.createContext("/pic/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests++;
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void imageIsDownloadedShownAndThenServedFromCache() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic/avatar1";
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.showImage(view, url, 100, 100);
        // Polls up to 250 times, 20 ms apart, about five seconds, until a bitmap is shown; if it
        // never is, the cast or getBitmap below fails.
        for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Width 64 means the 64x48 picture was shown at its own size within the 100x100 request.
        assertEquals(64, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(10, 10));

        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        // displayImage on a new view is expected to return true, and the counter still at 1 shows
        // the bitmap came without a second request.
        assertTrue(ImageLoader.displayImage(second, url, 100, 100, 0, false));
        assertEquals(1, requests);
    }

    @Test
    public void videoIsSavedToTheVideoFolder() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/video/clip1";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoDownloader.downloadVideo(activity, url);
        // The file is named by the MD5 of the URL plus .mp4 in the app's video folder; File.length
        // is 0 until it exists.
        File saved = new File(LibApplication.getInstance().getVideoDir() + FileUtils.getMd5(url) + ".mp4");
        for (int i = 0; i < 250 && saved.length() < VIDEO.length; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Read once the length reached 5000 bytes, or after about five seconds.
        assertArrayEquals(VIDEO, Files.readAllBytes(saved.toPath()));
    }
}

/*
 * Uploads a 30x20 solid blue PNG through UploadTask, then loads the picture back by the id the
 * response carries. Whichever listener callback fires stores the response in a one-slot array, and
 * the test idles the main looper until the slot is set. It then asserts success, builds the
 * address from the md5 field with UploadResponse.buildUrl and hands it to ImageLoader.showImage.
 * Finally it waits for a BitmapDrawable in the ImageView and compares the width and one pixel's
 * colour.
 */
package com.galrarel.android.hotchat.core.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galrarel.android.hotchat.core.cache3.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Backend;

/**
 * Avatars, covers and comment pictures go up through UploadTask; the id the server answers with
 * is what UploadResponse.buildUrl turns into the picture's address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureUploadTest {

    @Test
    public void uploadedPictureIsServedUnderItsId() throws Exception {
        Backend.startOnce();
        // Native graphics mode gives the bitmap real pixels, so compress writes a PNG that can be
        // decoded again.
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Filled by either onSuccess or onFailure. A slot still null after the loop means no
        // callback ran, and the isSuccess call then throws.
        final UploadResponse[] result = new UploadResponse[1];
        new UploadTask(file.getPath(), new UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(UploadResponse response) {
                result[0] = response;
            }

            @Override
            public void onFailure(UploadResponse response) {
                result[0] = response;
            }
        }).execute();
        // Up to 250 rounds of 20 ms, about five seconds. Idling the main looper delivers listener
        // calls posted to the main thread.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(result[0].isSuccess());
        String id = result[0].getInfo().getMd5();
        assertNotNull(id);

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.showImage(view, UploadResponse.buildUrl(id), 100, 100);
        // Same wait, this time until the loader has set a decoded bitmap on the view.
        for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The whole source was erased to blue, so pixel (5, 5) must be blue, and the width must
        // still be the uploaded 30.
        assertEquals(30, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(5, 5));
    }
}

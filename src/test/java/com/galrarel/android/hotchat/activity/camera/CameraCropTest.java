/*
 * Runs photo capture and cropping back to back. CameraActivity gets the save path, and the test
 * reports its preview surface as created by hand. A photo is then taken and confirmed. The test
 * writes its own 800x800 JPEG over the saved file and hands it to CropPhotoActivity, which must
 * write a result 200 pixels wide. Native graphics mode provides real bitmap encoding and decoding.
 */
package com.galrarel.android.hotchat.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.crop_photo.CropPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Take a photo (intent as BaseActivity.capturePicture builds it), then crop it (as cutPhoto does). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraCropTest {

    @Test
    public void photoIsTakenThenCroppedToTheScaleWidth() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File photo = new File(dir, "capture.jpg");
        Intent capture = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("is_video", false).putExtra("save_path", photo.getAbsolutePath());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, capture).setup().get();
        Preview preview = (Preview) camera.findViewById(R.id.preview);
        // The host tells the preview its surface is there, as a device does once it is laid out.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        camera.findViewById(R.id.take_photo).performClick();
        // The capture result is handled on the main looper, and the confirm button is checked only
        // after it runs.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.sure).getVisibility());
        camera.findViewById(R.id.sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The result returns the same save path the activity was given.
        assertEquals(photo.getAbsolutePath(), shadowOf(camera).getResultIntent().getStringExtra("save_path"));
        assertTrue(photo.exists());

        // The emulated camera's picture is empty: the crop step gets a real 800x800 JPEG in its place.
        Bitmap picture = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        File cropped = new File(dir, "cropped.jpg");
        // scale_width 200 sets the output width checked below, a quarter of the 800-pixel source.
        Intent cut = new Intent(RuntimeEnvironment.getApplication(), CropPhotoActivity.class)
                .putExtra("input_path", photo.getAbsolutePath()).putExtra("output_path", cropped.getAbsolutePath())
                .putExtra("show_crop_area_ratio", 1f).putExtra("crop_origin_pic", false).putExtra("scale_width", 200);
        CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, cut).setup().get();
        // Pressing ok without moving the crop area crops at its starting position.
        crop.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(cropped.getAbsolutePath(), shadowOf(crop).getResultIntent().getStringExtra("output_path"));
        Bitmap result = BitmapFactory.decodeFile(cropped.getAbsolutePath());
        assertEquals(200, result.getWidth());
    }
}

/*
 * Drives CaptureActivity with a camera frame built by the test. The preview surface's callbacks
 * are fired by hand so the camera opens. The camera is read from CameraManager by reflection to
 * learn its preview size. A QR code is then written into the grey plane of an NV21 buffer and
 * handed to the camera's preview callback. The test waits until the activity finishes and checks
 * the result code and the decoded text. setUp gives the media player a clip length, so the scan
 * sound can be played.
 */
package com.galrarel.android.hotchat.core.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.zxing.activity.CaptureActivity;
import com.galrarel.android.hotchat.core.zxing.camera.CameraManager;
import com.galrarel.android.hotchat.zxing.encoding.QrCodeEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/** A QR code seen by the camera is decoded for real (the gallery path: MyCodeCardTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeScanTest {

    @Before
    public void setUp() {
        // The scanner's beep: the host's media player is told the clip's length.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // The two arguments are the duration, 150 ms, and the preparation delay, 0.
                return new ShadowMediaPlayer.MediaInfo(150, 0);
            }
        });
    }

    @Test
    public void cameraFrameOfACodeIsReturnedToTheCaller() throws Exception {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView surface = (SurfaceView) scanner.findViewById(R.id.preview_view);
        // Calling each registered callback with the view's holder plays the part of the surface
        // appearing, which starts the camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The camera field is private, so reflection reads it. Its preview size fixes the frame's
        // dimensions.
        Field cameraField = CameraManager.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(CameraManager.getInstance());
        Camera.Size size = camera.getParameters().getPreviewSize();

        // One NV21 preview frame: its grey plane is the code, its colour plane neutral.
        int side = Math.min(size.width, size.height);
        // Using the smaller side makes the square code fit inside the frame.
        Bitmap code = QrCodeEncoder.createQrCode("hot_chat_user:1001", side);
        // NV21 holds width*height grey bytes followed by width*height/2 colour bytes. For 640x480
        // that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling with 0xff leaves every grey byte outside the code white, which gives a light
        // margin around it.
        java.util.Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // The low byte of an ARGB pixel is its blue channel, which equals the grey level
                // in a black and white code. Rows are size.width bytes apart.
                frame[y * size.width + x] = (byte) (code.getPixel(x, y) & 0xff);
            }
        }
        // The value 128 in both colour channels is neutral, so the frame carries no tint.
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        // Polls up to 200 rounds of 20 ms until the activity finishes itself.
        for (int i = 0; i < 200 && !scanner.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The decoded text comes back in the "result" extra.
        assertEquals("hot_chat_user:1001", shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }
}

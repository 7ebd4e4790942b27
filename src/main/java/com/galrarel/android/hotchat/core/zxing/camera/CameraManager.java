package com.galrarel.android.hotchat.core.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's one camera: opened on the preview surface, previewing, and handing single preview
 * frames (NV21 bytes with their size) to whoever asked for one.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Handler frameHandler;
    private int frameMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera c) {
            Handler handler = frameHandler;
            frameHandler = null;
            if (handler != null && camera != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                Message message = handler.obtainMessage(frameMessage, size.width, size.height, data);
                message.sendToTarget();
            }
        }
    };

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    /** Opens the back camera on the surface; an IOException when there is none. */
    public void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeCamera() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        frameHandler = null;
    }

    /** The next preview frame goes to handler as message what (arg1 width, arg2 height, obj data). */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            frameHandler = handler;
            frameMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** Forgets a frame asked for and not yet delivered. */
    public void reset() {
        frameHandler = null;
    }
}

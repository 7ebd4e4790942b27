/*
 * Opens the camera only when two flags agree: wanted, which startPreview sets and stopPreview
 * clears, and surfaceReady, which follows the surface callbacks. Whichever of the two comes last
 * opens the camera, so startPreview may be called before the surface exists. Losing the surface or
 * stopping releases the camera.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galrarel.android.hotchat.lib.util.Logger;

/**
 * A live camera picture (the first cell of the photo picker). The screen starts it in onResume
 * and stops it in onPause; a device without a usable camera shows nothing.
 */
public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private boolean surfaceReady;
    private boolean wanted;

    public CameraPreviewView(Context context) {
        this(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void startPreview() {
        wanted = true;
        // The camera == null test keeps a second start from opening the camera again while it is
        // already open.
        if (camera == null && surfaceReady) {
            try {
                camera = Camera.open();
                if (camera != null) {
                    camera.setPreviewDisplay(getHolder());
                    camera.startPreview();
                }
            } catch (Exception e) {
                Logger.error("CameraPreviewView", e.toString());
                // A failure after the camera opened still frees it, so a later start can try
                // again.
                release();
            }
        }
    }

    public void stopPreview() {
        wanted = false;
        release();
    }

    private void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (wanted) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceReady is cleared but wanted is kept, so a surface created again restarts the
        // preview by itself through surfaceCreated.
        surfaceReady = false;
        release();
    }
}

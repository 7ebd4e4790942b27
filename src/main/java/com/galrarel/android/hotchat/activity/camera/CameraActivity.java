/*
 * Hosts the Preview view for taking a photo or recording a video, and returns the saved file paths
 * to the caller. onCreate copies intent extras (mode, save paths, size, bit rate, frame rate) into
 * Preview, using fixed files under external storage when a path is missing. Preview reports its
 * state through the PreviewListener callbacks, which switch between shutter controls and
 * confirm/cancel controls. A tilt listener snaps device orientation to quarter turns and
 * counter-rotates the controls, while onResume and onPause pair listener registration with showing
 * and hiding the preview.
 */
package com.galrarel.android.hotchat.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.File;

public class CameraActivity extends Activity implements
        View.OnClickListener
        ,Preview.PreviewListener {

    /**
     * Almost every handler delegates to this view, so onCreate assigns it before initViews or any
     * listener runs.
     */
    private Preview preview;
    /**
     * Last snapped device orientation: 0, 90, 180 or 270 degrees, changed only in
     * handleOrientation.
     */
    private int rotation;
    private SensorManager sensorManager;

    private ImageView takePhotoButton;
    /**
     * Stays null when the device reports no accelerometer; it is still passed to registerListener
     * in onResume.
     */
    private Sensor accelerometer;
    private TextView photoText;
    private OrientationEventListener orientationListener;
    private View switchCameraButton;
    private TextView sureButton;
    private View cancelButton;
    private View playButton;

    /**
     * Applies 60-degree hysteresis: the raw angle is compared with rotation the shorter way round
     * the circle, and a re-snap happens only beyond 60 degrees. With rotation 0, a reading of 350
     * gives a difference of 350, folded to 10, so nothing changes.
     */
    private void handleOrientation(int orientation) {
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int orientation2 = Math.abs(orientation - rotation);
            orientation2 = orientation2 > 180 ? 360 - orientation2 : orientation2;
            if (orientation2 > 60) {
                // Rounds to the nearest quarter turn: 280 gives (325 / 90) * 90 = 270, and 330
                // gives 360, which % 360 maps to 0.
                orientation = (orientation + 45) / 90 * 90 % 360;
                if (orientation != rotation) {
                    rotation = orientation;
                    updateRotation();
                }
            }
            // Preview gets the snapped angle after a re-snap and the raw reading otherwise.
            preview.setOrientationChanged(orientation);
        }
    }

    /**
     * Reads preview.isSelectVideo(), so it must run after onCreate has set the capture mode.
     */
    private void initViews() {
        takePhotoButton = (ImageView) findViewById(R.id.take_photo);
        photoText = (TextView) findViewById(R.id.photo_text);
        switchCameraButton = findViewById(R.id.switch_camera);
        sureButton = (TextView) findViewById(R.id.sure);
        cancelButton = findViewById(R.id.cancel);
        playButton = findViewById(R.id.play);
        switchCameraButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        takePhotoButton.setImageResource(
                preview.isSelectVideo()
                    ? R.drawable.xml_take_video_press
                    : R.drawable.xml_take_photo_press);
        photoText.setText(preview.isSelectVideo() ? LibApplication.getStringRes(R.string.camera_shooting) : LibApplication.getStringRes(R.string.take_photo));
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Each accelerometer reading only invalidates the preview, making it redraw.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            preview.invalidate();
        }
    };

    /**
     * Removes the capture and, for video, its frame file; the results of delete() are not checked.
     */
    private void deleteTempFiles() {
        preview.getSaveFile().delete();
        if (preview.isSelectVideo()) {
            preview.getSaveFrameFile().delete();
        }
    }

    @Override
    public void onReset() {
        // The switch control appears only when more than one camera is present.
        switchCameraButton.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        takePhotoButton.setVisibility(View.VISIBLE);
        sureButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void onRecordingStateChanged(boolean isRecording) {
        findViewById(R.id.take_photo).setSelected(isRecording);
    }

    /**
     * Writes the shutter's on-screen x and y into the caller's array, which getLocationOnScreen
     * requires to hold at least two elements.
     */
    @Override
    public void fillAnchorLocation(int[] location) {
        takePhotoButton.getLocationOnScreen(location);
    }

    @Override
    public void onRecordingStarted() {
        switchCameraButton.setVisibility(View.GONE);
        takePhotoButton.setVisibility(View.VISIBLE);
        sureButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void onCaptureFinished() {
        // Once something is captured, the shutter and switch are hidden and confirm/cancel take
        // their place; play is shown only for video.
        switchCameraButton.setVisibility(View.GONE);
        takePhotoButton.setVisibility(View.GONE);
        sureButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        if (preview.isSelectVideo()) {
            playButton.setVisibility(View.VISIBLE);
        }
        sureButton.setText(preview.isSelectVideo() ? LibApplication.getStringRes(R.string.use_video) : LibApplication.getStringRes(R.string.use_photo));
    }

    @Override
    public void onCameraError() {
        // Closes without calling setResult, so the caller receives the default canceled result.
        ToastUtils.showToast(R.string.open_camera_failed);
        finish();
    }

    /**
     * Counter-rotates the controls against display rotation plus device rotation. With display
     * rotation 1 (90) and rotation 90, degrees becomes 180, then 360 - 180 = 180; with both at 0
     * it becomes 360, and the final % 360 turns that into 0.
     */
    public void updateRotation() {
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        degrees += rotation;
        degrees = 360 - (degrees % 360);
        degrees %= 360;

        switchCameraButton.setRotation(degrees);
        takePhotoButton.setRotation(degrees);
        sureButton.setRotation(degrees);
        cancelButton.setRotation(degrees);
        playButton.setRotation(degrees);
        photoText.setRotation(degrees);
        preview.setUIRotation(degrees);
    }

    @Override
    public void onBackPressed() {
        // While preview.isCapturing() is true, back discards the files and resumes the preview
        // instead of leaving, just like the cancel control.
        if (preview.isCapturing()) {
            deleteTempFiles();
            preview.resumeAfterRecording();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_camera:
                preview.switchCamera();
                break;

            case R.id.cancel:
                deleteTempFiles();
                preview.resumeAfterRecording();
                break;

            case R.id.take_photo:
                preview.onShutterPressed();
                break;

            case R.id.sure:
                Intent data = new Intent();
                // A photo result carries only save_path; video adds the frame path, the duration,
                // the file size read at this moment, and the display width and height.
                data.putExtra("save_path", preview.getSaveFile().getAbsolutePath());
                if (preview.isSelectVideo()) {
                    data.putExtra("save_frame_path", preview.getSaveFrameFile().getAbsolutePath());
                    data.putExtra("video_duration", preview.getVideoDuration());
                    data.putExtra("save_file_size", preview.getSaveFile().length());
                    data.putExtra("width", preview.getShowWidth());
                    data.putExtra("height", preview.getShowHeight());
                }
                setResult(Activity.RESULT_OK, data);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the preview's camera orientation is reset before the
        // controls are rotated again.
        preview.setCameraDisplayOrientation(this);
        updateRotation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // 设定屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 屏幕亮度设为最大
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full brightness is set only in this window's attributes, not in the system setting.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        preview = (Preview) findViewById(R.id.preview);
        preview.setPreviewRequest(this);

        Intent intent = getIntent();
        preview.setSelectVideo(intent.getBooleanExtra("is_video", false));
        String savePath = intent.getStringExtra("save_path");
        // Without a caller path, the same fixed file name under the external storage root is used
        // on every launch.
        if (savePath == null) {
            savePath = new File(Environment.getExternalStorageDirectory(), "iya_capture_pic_or_video_file").getAbsolutePath();
        }
        preview.setSaveFile(new File(savePath));
        if (preview.isSelectVideo()) {
            savePath = intent.getStringExtra("save_frame_path");
            if (savePath == null) {
                savePath = new File(Environment.getExternalStorageDirectory(), "iya_capture_video_frame_file").getAbsolutePath();
            }
            preview.setSaveFrameFile(new File(savePath));
        }
        // The same width and height extras feed both the picture and the video targets; absent
        // extras give 0.
        preview.setPictureSizeTarget(intent.getIntExtra("width", 0), intent.getIntExtra("height", 0));
        preview.setVideoSizeTarget(intent.getIntExtra("width", 0), intent.getIntExtra("height", 0));
        preview.setBitRate(intent.getIntExtra("bit_rate", 0));
        preview.setFpsValue(intent.getIntExtra("fps_value", 0));
        // Created here, but enabled only in onResume and disabled in onPause.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                handleOrientation(orientation);
            }
        };

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the camera and focus keys so they are consumed; other keys go to the
        // default handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                // Only the first press of the camera key fires the shutter.
                if (event.getRepeatCount() == 0) {
                    preview.onShutterPressed();
                    break;
                }
                // a repeated camera key falls through to the focus handling
            case KeyEvent.KEYCODE_FOCUS:
                preview.unlockFocus();
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorListener);
        orientationListener.disable();
        try {
            // Exceptions from hiding the preview are swallowed so onPause still finishes.
            preview.hide();
        } catch (Exception ignored) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        orientationListener.enable();
        // Controls are rotated before the preview is shown, since the display rotation may have
        // changed while paused.
        updateRotation();
        preview.show();
    }
}

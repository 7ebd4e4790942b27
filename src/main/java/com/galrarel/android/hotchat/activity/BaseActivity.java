/*
 * Base class for the app's activities. onCreate drops the window title, registers the activity
 * with ActivityStack, clears the download and task queues, and binds BackgroundService unless
 * bindServiceOnCreate is false; onDestroy reverses what was registered. It also runs a photo flow:
 * capturePicture or pickPicture starts a picker, onActivityResult sends the result to cutPhoto,
 * and the crop result reaches onPictureCropped, while captureVideo reports through
 * onVideoCaptured. The extraData stored by each entry point picks the ...WithExtra hooks, and
 * capturePic tells cutPhoto how to read the Uri.
 */
package com.galrarel.android.hotchat.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.camera.CameraActivity;
import com.galrarel.android.hotchat.activity.crop_photo.CropPhotoActivity;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.cache.DownloadExecutor;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.cache3.TaskExecutor;
import com.galrarel.android.hotchat.core.cache3.VideoDownloader;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.util.DebugUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.server.BackgroundService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序Activity的基类，提供可供子类使用的一些公共方法
 */
public class BaseActivity extends Activity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; the
     * four values must stay distinct.
     */
    public static final int PHOTO_REQUEST_TAKE_PHOTO = 100;

    public static final int PHOTO_REQUEST_GALLERY = 101;

    public static final int PHOTO_REQUEST_CUT = 102;

    public static final int VIDEO_CAPTURE = 103;

    /**
     * Subscription scope removed from EventBus by unregisterEventCallback, which runs in onDestroy
     * when releaseOnDestroy is true.
     */
    protected ObserverScope eventCallback;
    /**
     * Read once in onCreate, so a subclass must clear it before BaseActivity.onCreate runs to skip
     * binding.
     */
    protected boolean bindServiceOnCreate = true;
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from BackgroundService's LocalBinder; the stored
            // service is what getService and isConnected report.
            BaseActivity.this.service = ((BackgroundService.LocalBinder) service).getService();
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes isConnected false until the service connects again.
            service = null;
            onServiceUnbound();
        }
    };
    /**
     * True after capturePicture, false after pickPicture; cutPhoto uses it to treat the Uri as a
     * file Uri or to resolve it as a content Uri.
     */
    protected boolean capturePic;
    protected boolean releaseOnDestroy = true;
    /**
     * Forwarded to CropPhotoActivity as "show_crop_area_ratio", together with cropOriginPic and
     * scaleWidth (1200 by default).
     */
    protected float cropAreaRatio = 1.0f;
    protected boolean cropOriginPic = false;
    protected int scaleWidth = 1200;
    /**
     * Holds only the value from the latest entry point, so a new capture, pick or crop overwrites
     * the data of a pending one; null selects the plain hooks.
     */
    protected Object extraData;
    /**
     * Callbacks are kept here only until onDestroy clears the list.
     */
    protected List<RequestCallback> callbacks = new ArrayList<RequestCallback>();
    // 是否启用沉浸式状态栏
    protected boolean statusBarTintEnabled = true;
    /**
     * Files built from ImageLoader.getCacheDir(): capturedFile is read back when the camera
     * returns, croppedFile when the crop returns.
     */
    protected File capturedFile;
    protected File croppedFile;
    private BackgroundService service;
    /**
     * Result of bindService, so onDestroy unbinds only when binding succeeded.
     */
    private boolean serviceBound;

    /**
     * Returns its argument so a callback can be registered and passed to a request in one
     * expression.
     */
    public <T extends BaseResponse> RequestCallback<T> addCallback(RequestCallback<T> callback) {
        callbacks.add(callback);
        return callback;
    }

    /**
     * Lets the content draw under a translucent status bar when tinting is enabled; applyStatusBarColor
     * later colours the bar.
     */
    protected void initWindow() {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, and the tint switch lets a subclass
        // keep the opaque bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarTintEnabled) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void applyDefaultTitleBar() {
        applyStatusBarColor(R.color.title_bg_red);
    }

    /**
     * 获取titleview 的id
     */
    protected int getTitleViewId() {
        return R.id.title_id;
    }

    /**
     * color is a colour resource id. Below Lollipop, or with tinting off, nothing happens, and
     * onTitleBarReady is not called either.
     */
    protected void applyStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && statusBarTintEnabled) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the translucent flag is cleared and the
            // window draws the system bar background, so both flag changes must come first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            Resources resources = getResources();
            window.setStatusBarColor(resources.getColor(color));
            // Called from setContentView after the layout is inflated, so the title view can be
            // found; a found view gets a fixed height of 35dp.
            View titleView = findViewById(getTitleViewId());
            if (titleView != null) {
                ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = ScreenUtils.dpToPx(35.0f);
                    titleView.setLayoutParams(layoutParams);
                }
                onTitleBarReady();
            } else {
                ToastUtils.showDebugToastText("not find title view from activity");
            }
        }
    }

    public void capturePicture() {
        capturePicture(null);
    }

    /**
     * capturePic is set so that cutPhoto later reads the Uri.fromFile Uri by its path directly.
     */
    public void capturePicture(Object extraData) {
        this.extraData = extraData;
        capturePic = true;
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("is_video", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        capturedFile = new File(ImageLoader.getCacheDir());
        intent.putExtra("save_path", capturedFile.getAbsolutePath());
        startActivityForResult(intent, PHOTO_REQUEST_TAKE_PHOTO);
    }

    public void captureVideo() {
        captureVideo(null);
    }

    /**
     * capturePic is left unchanged here; the camera gets the video path and a separate directory
     * for the preview frame.
     */
    public void captureVideo(Object extraData) {
        this.extraData = extraData;
        Intent intent = new Intent(this, CameraActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_video", true);
        intent.putExtra("save_path", VideoDownloader.generateVideoPath());
        intent.putExtra("save_frame_path", ImageLoader.getCacheDir());
        startActivityForResult(intent, VIDEO_CAPTURE);
    }

    public void cutPhoto(Uri photoUri) {
        cutPhoto(photoUri, null);
    }

    public void cutPhoto(Uri photoUri, Object extraData) {
        this.extraData = extraData;
        Intent intent = new Intent(this, CropPhotoActivity.class);
        String path;
        // A camera Uri is a file Uri, so getPath is the file path; a gallery Uri is resolved to a
        // path through DebugUtils first.
        if (capturePic) {
            path = photoUri.getPath();
        } else {
            path = DebugUtils.getFilePathFromUri(this, photoUri);
        }
        intent.putExtra("input_path", path);
        croppedFile = new File(ImageLoader.getCacheDir());
        intent.putExtra("output_path", croppedFile.getAbsolutePath());
        intent.putExtra("show_crop_area_ratio", cropAreaRatio);
        intent.putExtra("crop_origin_pic", cropOriginPic);
        intent.putExtra("scale_width", scaleWidth);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * title bar设置完成回调
     */
    protected void onTitleBarReady() {

    }

    protected void bindBackgroundService() {
        Intent service = new Intent(this, BackgroundService.class);
        // BIND_AUTO_CREATE starts the service if needed; the connection callbacks fill in service
        // later, not during this call.
        serviceBound = bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    protected void unregisterEventCallback() {
        if (eventCallback != null) {
            EventBus.getInstance().unsubscribeScope(eventCallback);
            eventCallback = null;
        }
    }

    /**
     * Hook that decides whether a new photo is cropped; returning false skips the crop, so no
     * onPictureCropped call follows for that photo.
     */
    protected boolean shouldCutPhoto(Uri sourceUri) {
        return true;
    }

    /**
     * The default only sets capturePic; subclasses that want the video override this or the
     * ...WithExtra variant.
     */
    protected void onVideoCaptured(String path, String frame, int dur, int size, int wid, int hei) {
        this.capturePic = true;
    }

    protected void onVideoCapturedWithExtra(String path, String frame, int dur, int size,
                                            int wid, int hei, Object extraData) {
        this.capturePic = true;
    }

    protected void onPictureCropped(String path) {
    }

    protected void onPictureCroppedWithExtra(String path, Object extraData) {
    }

    protected boolean shouldCutPhotoWithExtra(Uri sourceUri, Object extraData) {
        return true;
    }

    protected void onServiceBound() {

    }

    protected void onServiceUnbound() {

    }

    /**
     * Returns the decor view's only child, or its tallest child when it has several, and falls
     * back to the decor view itself when it has no children.
     */
    public View getContentView() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        if (decorView != null && decorView.getChildCount() > 0) {
            if (decorView.getChildCount() == 1) {
                return decorView.getChildAt(0);
            }
            View maxView = null;
            for (int i = 0; i < decorView.getChildCount(); i++) {
                View subView = decorView.getChildAt(i);
                // The strict comparison keeps the first of several children with equal height.
                if (maxView == null || subView.getHeight() > maxView.getHeight()) {
                    maxView = subView;
                }
            }
            if (maxView != null) {
                return maxView;
            }
        }

        return decorView;
    }

    @Override
    public Resources getResources() {
        // font zoom disable
        Resources resources = super.getResources();
        // Forcing fontScale to 1 on every call makes sp text ignore the system font-size setting.
        Configuration configuration = new Configuration();
        configuration.fontScale = 1f;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    public final BackgroundService getService() {
        return service;
    }

    public boolean isCapturePic() {
        return capturePic;
    }

    public final boolean isConnected() {
        return service != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker or crop does nothing and leaves extraData
        // as it was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case PHOTO_REQUEST_TAKE_PHOTO:
                        if (extraData == null) {
                            Uri photoUri = Uri.fromFile(capturedFile);
                            if (shouldCutPhoto(photoUri)) {
                                cutPhoto(photoUri);
                            }
                        } else {
                            Uri photoUri = Uri.fromFile(capturedFile);
                            if (shouldCutPhotoWithExtra(photoUri, extraData)) {
                                cutPhoto(photoUri, extraData);
                            }
                        }
                        break;

                    case PHOTO_REQUEST_GALLERY:
                        // A gallery Uri is turned into a path only to check that the file exists;
                        // a missing file shows a toast and skips the crop.
                        String filePath = DebugUtils.getFilePathFromUri(this, data.getData());
                        File f = new File(filePath);
                        if (!f.exists()) {
                            ToastUtils.showToast(R.string.file_not_exist);
                            break;
                        }
                        if (extraData == null) {
                            if (shouldCutPhoto(data.getData())) {
                                cutPhoto(data.getData());
                            }
                        } else {
                            if (shouldCutPhotoWithExtra(data.getData(), extraData)) {
                                cutPhoto(data.getData(), extraData);
                            }
                        }
                        break;

                    case PHOTO_REQUEST_CUT:
                        if (extraData == null) {
                            onPictureCropped(croppedFile.getAbsolutePath());
                        } else {
                            onPictureCroppedWithExtra(croppedFile.getAbsolutePath(), extraData);
                        }
                        break;
                    case VIDEO_CAPTURE:
                        // Missing extras default to 0; the file size arrives as a long and is
                        // narrowed to int for the hooks.
                        String savePath = data.getStringExtra("save_path");
                        String frame = data.getStringExtra("save_frame_path");
                        int dur = data.getIntExtra("video_duration", 0);
                        int size = (int) data.getLongExtra("save_file_size", 0);
                        int wid = data.getIntExtra("width", 0);
                        int hei = data.getIntExtra("height", 0);
                        if (extraData == null) {
                            onVideoCaptured(savePath, frame, dur, size, wid, hei);
                        } else {
                            onVideoCapturedWithExtra(savePath, frame, dur, size, wid, hei, extraData);
                        }
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before any content is set, so this must stay
        // ahead of the subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityStack.getInstance().addActivity(this);
        // Queued downloads and tasks are dropped every time an activity is created.
        DownloadExecutor.getInstance().clearQueue();
        TaskExecutor.getInstance().clearQueue();
        if (bindServiceOnCreate) {
            bindBackgroundService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.dismissProgressDialog();
        ActivityStack.getInstance().removeActivity(this);

        // Unbinding only when bound avoids calling unbindService on a connection that was never
        // registered.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        if (releaseOnDestroy) {
            unregisterEventCallback();
        }

        callbacks.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ActivityStack tracks the foreground activity: onResume marks this one current and
        // onPause reports the pause.
        ActivityStack.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStack.getInstance().setCurrentActivity(this);
    }

    public void pickPicture() {
        pickPicture(null);
    }

    public void pickPicture(Object extraData) {
        this.extraData = extraData;
        // Clearing capturePic makes cutPhoto resolve the returned content Uri instead of using its
        // path directly.
        capturePic = false;
        Intent intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    public void removeCallback(RequestCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The title bar is coloured only after inflation, because applyStatusBarColor looks up the
        // title view by id.
        applyDefaultTitleBar();
    }

    public void setCropAreaRatio(float cropAreaRatio) {
        this.cropAreaRatio = cropAreaRatio;
    }
}

/*
 * Shows a live camera preview and captures either one JPEG or up to 15 seconds of video into
 * caller-supplied files, using the legacy android.hardware.Camera API. The camera opens only once
 * both surfaceCreated has run and show() has been called; it then passes through openCamera,
 * applyParameters, applySizesAndPreview and startCameraPreview. onShutterPressed branches to
 * takePictureWhenFocused, doTakePicture and PictureSaver for photos, or to startVideoRecording and
 * stopVideoRecording for video. captureState (0 preview, 1 capturing, 2 finished) is shared by all
 * these paths and reported to the PreviewListener through handler posts. Taps drive focus and
 * metering areas, pinches drive zoom, and onDraw paints the countdown label and the focus box.
 */
package com.galrarel.android.hotchat.activity.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String logTag = Preview.class.getSimpleName();
	/**
	 * True when the last tap set driver focus areas; onDraw then centres the focus box on
	 * focusX/focusY instead of the view centre.
	 */
	private boolean hasTouchFocus;
	private int focusX;
	private int focusY;
	// 0=focusing, 1=focus success, 2=focus fail, 3=clear focus
	private int focusIndicatorState = 3;
	/**
	 * Set by onFocusFinished when a single-shot focus succeeds; takePictureWhenFocused skips a new
	 * autofocus while it is set and under 5000 ms old.
	 */
	private boolean focusRecentlyLocked;
	/**
	 * Timestamp of the last focus result; -1 means no timeout, otherwise onDraw clears the box
	 * once 1000 ms have passed.
	 */
	private long focusStartTime = -1;
	private Paint paint = new Paint();
	/**
	 * Guards startCameraPreview against a second start; applySizesAndPreview throws if it is set,
	 * so sizes are only changed while the preview is stopped.
	 */
	private boolean previewRunning;
	/**
	 * Starts true so that surfaceCreated alone does not open the camera; show() must also run.
	 */
	private boolean hidden = true;
	private boolean aspectRatioEnabled;
	/**
	 * Long-side/short-side ratio of the accepted preview size; used by onMeasure only after
	 * setAspectRatio has enabled it.
	 */
	private double aspectRatio = 0;
	/**
	 * Set while more than one pointer is down, so the ACTION_UP that ends a pinch does not also
	 * trigger tap focus; cleared on the next ACTION_DOWN.
	 */
	private boolean pinching;
	/**
	 * Flash mode that was switched off for a metering focus, restored by onFocusFinished; an empty
	 * string means there is nothing to restore.
	 */
	private String savedFlashMode = "";
	private long focusLockTime = -1;
	/**
	 * Device orientation mapped into sensor degrees by setOrientationChanged; applied to JPEG
	 * rotation and as the MediaRecorder orientation hint.
	 */
	private int jpegRotation;
	private int uiRotation;
	/**
	 * Last value passed to Camera.setDisplayOrientation; toFocusArea needs it to map screen taps
	 * into driver coordinates.
	 */
	private int displayOrientation;
	/**
	 * Bound to the looper of the thread that constructs the view; listener calls and MediaRecorder
	 * callbacks are posted here.
	 */
	private Handler handler = new Handler();
	private long videoStartTime;
	/**
	 * Time of the last notifyRecordingStarted; in photo mode, a second shutter press within 1000
	 * ms of it is ignored.
	 */
	private long shutterTime;
	// 0=preview, 1=taking picture, 2=after taking picture
	private int captureState = 0;
	/**
	 * Duration in ms and first-frame size of the last accepted video, filled in by
	 * stopVideoRecording.
	 */
	private int videoDuration;
	private int showWidth;
	private int showHeight;
	/**
	 * Chooses video or photo mode; sizes, focus mode and the fps range are derived from it when
	 * the camera opens.
	 */
	private boolean selectVideo;
	private File saveFile;
	private File saveFrameFile;

	/**
	 * Desired photo size stored as long side/short side; findClosestSize matches it against the
	 * driver list in applyParameters.
	 */
	private int pictureWidthTarget;
	private int pictureHeightTarget;

	/**
	 * Desired video size in the same long/short form, matched against video sizes, or against
	 * preview sizes when no video sizes are listed.
	 */
	private int videoWidthTarget;
	private int videoHeightTarget;

	private int videoFps;
	/**
	 * Upper limits applied by getCamcorderProfile; profiles with lower bit rates keep their own
	 * values.
	 */
	private int videoBitRate;
	private int audioBitRate;

	/**
	 * Index in the range 0 to Camera.getNumberOfCameras() - 1, advanced cyclically by
	 * switchCamera.
	 */
	private int cameraId;

	private List<String> supportedFocusModes;

	private List<Size> pictureSizes;
	private List<Size> videoSizes;
	private Size largestPictureSize;
	/**
	 * True when the driver lists no video sizes; findClosestSize then skips any size smaller than
	 * largestPictureSize in either dimension.
	 */
	private boolean videoSizesUnavailable;
	private Size pictureSize;
	private Size videoSize;

	private boolean zoomSupported;
	/**
	 * Zoom ratios as percentages (100 is 1x), indexed by zoomIndex from 0 to maxZoomIndex.
	 */
	private List<Integer> zoomRatios;
	private int zoomIndex;
	private int maxZoomIndex;

	private Camera camera;
	private ScaleGestureDetector scaleDetector;
	private MediaRecorder mediaRecorder;
	private SurfaceHolder surfaceHolder;
	private boolean surfaceReady;

	/**
	 * Receives state changes; onReset, onRecordingStarted and onCaptureFinished arrive through
	 * handler posts, while the other methods are called directly.
	 */
	private PreviewListener previewListener;

	public interface PreviewListener {
		void onCaptureFinished();

		void onReset();

		void onRecordingStarted();

		void onCameraError();

		void onRecordingStateChanged(boolean success);

		/**
		 * Implementations write a screen x coordinate into element 0; onDraw uses it to place the
		 * countdown label when the UI is rotated 90 or 270 degrees.
		 */
		void fillAnchorLocation(int[] anchorLocation);
	}

	/**
	 * Writes the JPEG to saveFile, then rewrites the file with a bitmap rotated by the EXIF
	 * rotation it reads back, if that is nonzero. An OutOfMemoryError shows a toast and keeps the
	 * unrotated file. success reflects only the raw write: it leads to state 2, otherwise to state
	 * 0. The preview is stopped first and previewRunning is cleared, so a later startCameraPreview
	 * can restart it.
	 */
	private class PictureSaver implements PictureCallback {
		@Override
		public void onPictureTaken(byte[] jpeg, Camera cam) {
			camera.stopPreview();
			System.gc();
			File file = saveFile;

			boolean success = false;
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(jpeg);
				fos.flush();
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			int rotation = BitmapUtils.readExifRotation(file.getAbsolutePath());
			if (rotation != 0) {
				try {
					BitmapUtils.saveBitmap(BitmapUtils.rotateBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), rotation), file.getAbsolutePath());
				} catch (OutOfMemoryError e) {
					ToastUtils.showToast(R.string.out_of_memory_to_modify_bmp);
				}
			}

			previewRunning = false;
			if (success) {
				notifyCaptureFinished();
			} else {
				notifyIdle();
			}
			System.gc();
		}
	}

	/**
	 * Dumps the active parameters only when logging is enabled, because getParameters is a driver
	 * round trip.
	 */
	private void logCameraParameters() {
		if (!Logger.isEnabled()) {
			return;
		}
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			StringBuilder builder = new StringBuilder();
			builder.append(
					"FlashMode:" + parameters.getFlashMode() + "\n" + "FocusMode:" + parameters.getFocusMode() + "\n" + "SceneMode:" + parameters.getSceneMode() + "\n" + "ColorEffect:" + parameters.getColorEffect() + "\n" + "WhiteBalance:"
							+ parameters.getWhiteBalance() + "\n" + "ExposureCompensation:" + parameters.getExposureCompensation() + "\n" + "MaxNumFocusAreas:" + parameters.getMaxNumFocusAreas() + "\n" + "VideoStabilizationSupported:"
							+ parameters.isVideoStabilizationSupported() + "\n");
			Size size = parameters.getPictureSize();
			builder.append("PictureSize:" + size.width + "-" + size.height + "\n");
			size = parameters.getPreviewSize();
			builder.append("PreviewSize:" + size.width + "-" + size.height + "\n" + "Zoom:" + parameters.getZoom() + "\n");
			int[] fpsRange = new int[2];
			parameters.getPreviewFpsRange(fpsRange);
			builder.append("PreviewFpsRange:" + fpsRange[0] + " - " + fpsRange[1] + "\n");
			Logger.debug(logTag, builder.toString());
		}
	}

	/**
	 * Each size is scored as long side and short side against the target as the sum of absolute
	 * differences; ties go to the smaller long-minus-short gap. For a 1600x1200 target, 1600x1200
	 * scores 0, 1920x1080 scores 320+120=440 and 1280x960 scores 560. Returns null for a null list
	 * or when every size is skipped.
	 */
	private Size findClosestSize(List<Size> sizes, int width, int height) {
		int totalDelta = Integer.MAX_VALUE;
		int ratioDelta = Integer.MAX_VALUE;
		Size closestSize = null;
		if (sizes != null) {
			for (Size size : sizes) {
				if (videoSizesUnavailable && largestPictureSize != null && (size.width < largestPictureSize.width || size.height < largestPictureSize.height)) {
					continue;
				}
				int w = Math.max(size.width, size.height);
				int h = Math.min(size.width, size.height);
				int sizeTotalDelta = Math.abs(w - width) + Math.abs(h - height);
				int sizeRatioDelta = w - h;
				if (sizeTotalDelta < totalDelta || (sizeTotalDelta == totalDelta && sizeRatioDelta < ratioDelta)) {
					closestSize = size;
					totalDelta = sizeTotalDelta;
					ratioDelta = sizeRatioDelta;
				}
			}
		}
		return closestSize;
	}

	/**
	 * Registers this view for its own surface callbacks and routes pinch scale factors to zoomBy;
	 * default targets are 1600x1200 photos and 480x320 video at 2.4 Mbit/s.
	 */
	public Preview(Context context, AttributeSet attrs) {
		super(context, attrs);

		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer surfaces are required by the camera on older platform versions and ignored
		// on newer ones.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		SimpleOnScaleGestureListener listener = new SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (camera != null && zoomSupported) {
					zoomBy(detector.getScaleFactor());
				}
				return true;
			}
		};
		scaleDetector = new ScaleGestureDetector(context, listener);
		pictureWidthTarget = 1600;
		pictureHeightTarget = 1200;
		videoWidthTarget = 480;
		videoHeightTarget = 320;
		videoBitRate = 2400000;
		audioBitRate = 64 * 1000;
		if (PhoneUtils.supportsHighFrameRate()) {
			videoFps = 30;
		} else {
			videoFps = 24;
		}
	}

	// Use toFocusArea(x, y) to convert screen coordinates to driver coordinates
	private ArrayList<Area> toFocusArea(float x, float y) {

		// The forward matrix maps driver coordinates to the screen by mirroring front cameras,
		// rotating by displayOrientation, scaling 2000 units to the view size and moving the
		// origin to the centre. Its inverse maps a tap back. Example: back camera, orientation 90,
		// view 1080x1920. A tap at the centre maps to (0,0). A tap at (1080,960) maps to
		// (0,-1000), giving top -1050, which the clamp below moves to -1000..-900.
		Matrix touchTransformMatrix = new Matrix();
		touchTransformMatrix.reset();

		CameraInfo cameraInfo = new CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		boolean isFront = (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT);

		float scaleX = isFront ? -1.f : 1.f;
		touchTransformMatrix.setScale(scaleX, 1.f);
		// This is the value for android.hardware.Camera.setDisplayOrientation.
		touchTransformMatrix.postRotate(displayOrientation);
		// Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
		// UI coordinates range from (0, 0) to (getWidth(), getHeight()).
		// This matrix is used get the coordinates in UI (on screen) coordinate-system later after transforming.
		touchTransformMatrix.postScale(getWidth() / 2000.f, getHeight() / 2000.f);
		touchTransformMatrix.postTranslate(getWidth() / 2.f, getHeight() / 2.f);

		// calculate inverse matrix, thus, obtaining touch coordinates in driver coordinate-system.
		Matrix toDriverCDTransformMatrix = new Matrix();
		touchTransformMatrix.invert(toDriverCDTransformMatrix);

		float[] touchPointInDriverCDSystem = new float[] { x, y };
		toDriverCDTransformMatrix.mapPoints(touchPointInDriverCDSystem);
		x = touchPointInDriverCDSystem[0];
		y = touchPointInDriverCDSystem[1];

		// The square is 100 driver units, 1/20 of the full range, and clamping shifts it rather
		// than shrinking it, so it always keeps that size; weight 1000 is the highest the API
		// allows.
		final int FOCUS_AREA_SIZE = 100;
		// Clamp the in camera driver coordinates to range (-1000, -1000) to (1000, 1000).
		Rect touchRect = new Rect();
		touchRect.left = (int) x - FOCUS_AREA_SIZE / 2;
		touchRect.right = (int) x + FOCUS_AREA_SIZE / 2;
		touchRect.top = (int) y - FOCUS_AREA_SIZE / 2;
		touchRect.bottom = (int) y + FOCUS_AREA_SIZE / 2;

		if (touchRect.left < -1000) {
			touchRect.left = -1000;
			touchRect.right = touchRect.left + FOCUS_AREA_SIZE;
		} else if (touchRect.right > 1000) {
			touchRect.right = 1000;
			touchRect.left = touchRect.right - FOCUS_AREA_SIZE;
		}
		if (touchRect.top < -1000) {
			touchRect.top = -1000;
			touchRect.bottom = touchRect.top + FOCUS_AREA_SIZE;
		} else if (touchRect.bottom > 1000) {
			touchRect.bottom = 1000;
			touchRect.top = touchRect.bottom - FOCUS_AREA_SIZE;
		}

		ArrayList<Area> arrayList = new ArrayList<Area>();
		arrayList.add(new Area(touchRect, 1000));

		return arrayList;
	}

	/**
	 * Draws text at (x, y) in the foreground colour, using the caller's paint alignment; the paint
	 * keeps the foreground colour afterwards.
	 */
	private void drawLabel(Canvas canvas, Paint paint, String text, int foreground, int background, int x, int y) {
		float density = getResources().getDisplayMetrics().density;
		this.paint.setStyle(Paint.Style.FILL);
		paint.setColor(background);
		paint.setAlpha(127);
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);

		int p = (int) (2 * density + 0.5f);

		if (paint.getTextAlign() == Paint.Align.RIGHT || paint.getTextAlign() == Paint.Align.CENTER) {
			float width = paint.measureText(text);
			if (paint.getTextAlign() == Paint.Align.CENTER) {
				width /= 2;
			}
			rect.left -= width;
			rect.right -= width;
		}
		rect.left += x - p;
		rect.right += x + p;
		rect.top += y - p;
		rect.bottom += y + p;

		paint.setColor(foreground);
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * Does nothing without a camera, or during a capture unless in video mode with singleShot,
	 * which allows tap focus while recording. A one-shot autoFocus runs only in AUTO or MACRO
	 * mode; with isMetering, a non-off flash is saved and switched off until onFocusFinished
	 * restores it. In continuous modes no autoFocus is called, and a tap that set areas just shows
	 * the green box for 1 s.
	 */
	private void startAutoFocus(final boolean isMetering, final boolean singleShot) {
		if (camera == null || (this.isRecording() && !(selectVideo && singleShot))) {
			return;
		}

		Parameters parameters = camera.getParameters();
		String focusMode = parameters.getFocusMode();
		if (focusMode != null && (focusMode.equals(Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Parameters.FOCUS_MODE_MACRO))) {
			String flashMode = parameters.getFlashMode();
			savedFlashMode = "";

			if (isMetering && flashMode != null && !flashMode.equals(Parameters.FLASH_MODE_OFF)) {
				savedFlashMode = flashMode;
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			}

			AutoFocusCallback myAutoFocusCallback = new AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					onFocusFinished(singleShot, success, false);
				}
			};
			focusIndicatorState = 0;
			focusStartTime = -1;
			focusRecentlyLocked = false;
			try {
				camera.autoFocus(myAutoFocusCallback);
			} catch (RuntimeException e) {
				myAutoFocusCallback.onAutoFocus(false, camera);
				e.printStackTrace();
			}
		} else {
			if (hasTouchFocus) {
				focusIndicatorState = 1;
				focusStartTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * The first argument receives startAutoFocus's singleShot flag, so only single-shot successes
	 * set the lock. clearFocusIndicator hides the box without starting the 1 s timeout. Any saved
	 * flash mode is restored in every case.
	 */
	private void onFocusFinished(boolean isMetering, boolean success, boolean clearFocusIndicator) {
		if (clearFocusIndicator) {
			focusIndicatorState = 3;
		} else {
			focusIndicatorState = success ? 1 : 2;
			focusStartTime = System.currentTimeMillis();
		}
		if (isMetering && !clearFocusIndicator && success) {
			focusRecentlyLocked = true;
			focusLockTime = focusStartTime;
		}
		if (savedFlashMode.length() > 0 && camera != null) {
			Parameters parameters = camera.getParameters();
			parameters.setFlashMode(savedFlashMode);
			savedFlashMode = "";
			camera.setParameters(parameters);
		}
	}

	/**
	 * Keeps the first size, then replaces it with each later size that is no bigger than the kept
	 * one in both width and height; returns null for an empty list.
	 */
	private Size findLargestSize(List<Size> sizes) {
		Size largestSize = null;
		for (Size size : sizes) {
			if (largestSize == null || (largestSize.width >= size.width && largestSize.height >= size.height)) {
				largestSize = size;
			}
		}
		return largestSize;
	}

	/**
	 * Only a change triggers requestLayout, so repeated calls with the same ratio do not relayout.
	 */
	private void setAspectRatio(double ratio) {
		if (ratio <= 0.0) {
			throw new IllegalArgumentException();
		}

		aspectRatioEnabled = true;
		if (aspectRatio != ratio) {
			aspectRatio = ratio;
			requestLayout();
		}
	}

	/**
	 * With at least one focus area and a focus mode of AUTO, MACRO or either continuous mode, the
	 * tap becomes both the focus area and, if supported, the metering area. Otherwise it becomes
	 * only a metering area. A rejected setParameters is logged and leaves hasTouchFocus set in the
	 * first branch.
	 */
	private void setAutoFocus(MotionEvent event) {
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			String focusMode = parameters.getFocusMode();
			hasTouchFocus = false;
			if (parameters.getMaxNumFocusAreas() != 0 && focusMode != null && (focusMode.equals(Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Parameters.FOCUS_MODE_MACRO)
					|| focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) || focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
				hasTouchFocus = true;
				focusX = (int) event.getX();
				focusY = (int) event.getY();
				// Get focus area in driver(camera) coordinate-system.
				ArrayList<Area> focusArea = toFocusArea(event.getX(), event.getY());
				parameters.setFocusAreas(focusArea);
				if (parameters.getMaxNumMeteringAreas() != 0) {
					parameters.setMeteringAreas(focusArea);
				}
				try {
					camera.setParameters(parameters);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else if (parameters.getMaxNumMeteringAreas() != 0) {
				parameters.setMeteringAreas(toFocusArea(event.getX(), event.getY()));
				try {
					camera.setParameters(parameters);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * getFocus decides the mode; a null result leaves the mode as it is. Any running autofocus is
	 * cancelled and the tap areas are cleared before an optional metering focus.
	 */
	private void setFocus(boolean doMetering) {
		if (camera != null) {
			String focusMode = getFocus();
			if (focusMode != null) {
				cancelAutoFocus();
				Parameters parameters = camera.getParameters();
				parameters.setFocusMode(focusMode);
				camera.setParameters(parameters);
				resetFocusAreas();
				if (doMetering) {
					startAutoFocus(false, false);
				}
			}
		}
	}

	/**
	 * captureState changes at once, while the listener runs later on the handler thread; a
	 * listener set after the post still receives it.
	 */
	private void notifyIdle() {
		captureState = 0;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (previewListener != null) {
					previewListener.onReset();
				}
			}
		});
	}

	private void notifyRecordingStarted() {
		captureState = 1;
		shutterTime = System.currentTimeMillis();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (previewListener != null) {
					previewListener.onRecordingStarted();
				}
			}
		});
	}

	private void notifyCaptureFinished() {
		captureState = 2;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (previewListener != null) {
					previewListener.onCaptureFinished();
				}
			}
		});
	}

	/**
	 * State 1 covers both taking a photo and recording video.
	 */
	private boolean isRecording() {
		return captureState == 1;
	}

	/**
	 * Sets flash to AUTO when supported, then shoots at once if a single-shot focus succeeded in
	 * the last 5000 ms. Otherwise, in AUTO mode, it runs a fresh autofocus and shoots from its
	 * callback whether or not focus succeeded; other modes shoot at once. Example: lock at t,
	 * press at t+3000 shoots directly, press at t+6000 refocuses first.
	 */
	private void takePictureWhenFocused() {
		Parameters parameters = camera.getParameters();
		cancelAutoFocus();
		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(Parameters.FLASH_MODE_AUTO)) {
			parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
		}
		camera.setParameters(parameters);
		String focusMode = getFocus();
		if (focusRecentlyLocked && System.currentTimeMillis() < focusLockTime + 5000) {
			doTakePicture();
		} else {
			if (focusMode != null && focusMode.equals(Parameters.FOCUS_MODE_AUTO)) {
				AutoFocusCallback myAutoFocusCallback = new AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						doTakePicture();
					}
				};
				try {
					camera.autoFocus(myAutoFocusCallback);
				} catch (RuntimeException e) {
					myAutoFocusCallback.onAutoFocus(false, camera);
					e.printStackTrace();
				}
			} else {
				doTakePicture();
			}
		}
	}

	/**
	 * Needs a live surface; otherwise it returns to state 0. The lock is consumed so the next
	 * photo refocuses. If takePicture throws, startCameraPreview restarts the preview and resets
	 * the state to 0.
	 */
	private void doTakePicture() {
		if (camera != null && surfaceReady) {
			cancelAutoFocus();
			focusRecentlyLocked = false;
			Parameters parameters = camera.getParameters();
			parameters.setRotation(jpegRotation);

			camera.setParameters(parameters);

			try {
				camera.takePicture(new ShutterCallback() {
					@Override
					public void onShutter() {
					}
				}, null, new PictureSaver());
			} catch (RuntimeException e) {
				e.printStackTrace();
				startCameraPreview();
			}

		} else {
			notifyIdle();
		}
	}

	/**
	 * Without saveFile nothing happens and the state stays 1. The preview is stopped and the
	 * camera unlocked so MediaRecorder can take it; sources must be set before the profile, the
	 * profile before the output file, and prepare before start. The 15 s limit triggers a normal
	 * stop with error null. Recorder errors stop with a non-null error and reconnect. A setup
	 * failure releases the recorder and reconnectCamera re-locks the camera.
	 */
	private void startVideoRecording() {
		if (saveFile != null) {
			if (previewListener != null) {
				previewListener.onRecordingStateChanged(true);
			}
			mediaRecorder = new MediaRecorder();
			camera.stopPreview();
			camera.unlock();

			mediaRecorder.setOnInfoListener(new OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								stopVideoRecording(null);
							}
						});
					}
				}
			});
			mediaRecorder.setOnErrorListener(new OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopVideoRecording("");
							reconnectCamera();
						}
					});
				}
			});
			try {
				mediaRecorder.setCamera(camera);
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				mediaRecorder.setProfile(getCamcorderProfile());
				mediaRecorder.setOutputFile(saveFile.getAbsolutePath());
				mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
				mediaRecorder.setOrientationHint(jpegRotation);
				mediaRecorder.setMaxDuration(15 * 1000);
				mediaRecorder.prepare();
				mediaRecorder.start();
				videoStartTime = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
				reconnectCamera();
			}

		}
	}

	/**
	 * The target ratio is the screen's long/short side in photo mode, or the profile's
	 * width/height in video mode. Among sizes within 0.05 of it and at least 720 wide, the one
	 * whose height is closest to the screen's short side wins. Example: on a 1080x1920 screen,
	 * 1920x1080 (height diff 0) beats 1280x720 (diff 360). With no match, findFallbackSize
	 * decides.
	 */
	public Size chooseDefaultPreviewSize(List<Size> sizes) {
		Size defaultSize = null;
		if (sizes != null) {
			Resources res = getResources();
			DisplayMetrics metrics = res.getDisplayMetrics();
			// 尽量找屏幕宽高比例相近的尺寸
			double screenRatio = Math.max(metrics.widthPixels, metrics.heightPixels);
			int screenRatioFix = Math.min(metrics.widthPixels, metrics.heightPixels);
			if (selectVideo) {
				// 选择视频尺寸时使用适合录像的宽高比例
				CamcorderProfile profile = getCamcorderProfile();
				screenRatio = (double) profile.videoFrameWidth / profile.videoFrameHeight;
			} else {
				screenRatio = screenRatio / screenRatioFix;
			}
			double fixTolerance = 0.05;
			double minHeightDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				// 先找尺寸相对合适的
				double currentRatio = (double) size.width / size.height;
				if (Math.abs(currentRatio - screenRatio) <= fixTolerance) {
					// 此尺寸比例在容错的范围
					if (Math.abs(size.height - screenRatioFix) < minHeightDiff) {
						if (size.width >= 720) {
							defaultSize = size;
							minHeightDiff = Math.abs(size.height - screenRatioFix);
						}
					}
				}
			}
			if (defaultSize == null) {
				defaultSize = findFallbackSize(sizes, screenRatio);
			}
		}
		return defaultSize;
	}

	/**
	 * Picks the widest size at least 720 wide within 0.05 of the aspect; for 4:3 (1.333),
	 * 1600x1200 beats 1280x960 and 1920x1080 is excluded. Otherwise findFallbackSize decides.
	 */
	public Size findSizeByAspect(List<Size> sizes, double aspect) {
		Size selectSize = null;
		if (sizes != null) {
			double fixTolerance = 0.05;
			for (Size size : sizes) {
				double currentRatio = (double) size.width / size.height;
				if (Math.abs(currentRatio - aspect) <= fixTolerance) {
					// 此尺寸比例在容错的范围
					if (selectSize == null || size.width > selectSize.width) {
						if (size.width >= 720) {
							selectSize = size;
						}
					}
				}
			}
			if (selectSize == null) {
				selectSize = findFallbackSize(sizes, aspect);
			}
		}
		return selectSize;
	}

	/**
	 * Takes the size whose ratio is closest (the first wins ties), but swaps in the widest size
	 * when that one is under 720 wide. The list must not be null; an empty list gives null.
	 */
	public Size findFallbackSize(List<Size> sizes, double aspect) {
		double minAspectDiff = Double.MAX_VALUE;
		Size fallbackSize = null;
		Size largestSize = null;
		for (Size size : sizes) {
			double currentRatio = (double) size.width / size.height;
			if (Math.abs(currentRatio - aspect) < minAspectDiff) {
				minAspectDiff = Math.abs(currentRatio - aspect);
				fallbackSize = size;
			}
			if (largestSize == null || largestSize.width < size.width) {
				largestSize = size;
			}
		}
		if (fallbackSize == null || fallbackSize.width < 720) {
			fallbackSize = largestSize;
		}
		return fallbackSize;
	}

	/**
	 * Ratios below 1x snap to index 0 and ratios at or above the maximum snap to maxZoomIndex.
	 * Zooming in rounds up to the next listed ratio and zooming out rounds down. Example with
	 * [100,120,150,200] at index 1: factor 1.5 gives 1.8 and index 3; from index 3, factor 0.9
	 * gives 1.8 and index 2. Each scale event passes its own factor, so a pinch compounds across
	 * calls.
	 */
	public void zoomBy(float factor) {
		if (camera != null && zoomSupported) {
			int newIndex = 0;
			float currentZoomRatio = zoomRatios.get(zoomIndex) / 100f;
			float newZoomRatio = currentZoomRatio * factor;
			if (newZoomRatio <= 1) {
				newIndex = 0;
			} else if (newZoomRatio >= zoomRatios.get(maxZoomIndex) / 100f) {
				newIndex = maxZoomIndex;
			} else {
				newIndex = zoomIndex;
				if (factor > 1) {
					for (int i = zoomIndex; i < zoomRatios.size(); i++) {
						if (zoomRatios.get(i) / 100f >= newZoomRatio) {
							newIndex = i;
							break;
						}
					}
				} else {
					for (int i = zoomIndex; i >= 0; i--) {
						if (zoomRatios.get(i) / 100f <= newZoomRatio) {
							newIndex = i;
							break;
						}
					}
				}
			}
			setZoomIndex(newIndex);

		}
	}

	/**
	 * Clamps to 0..maxZoomIndex and skips unchanged values. zoomIndex is updated only when the
	 * driver accepts the zoom, while the tap focus areas are cleared after every attempted change.
	 */
	public void setZoomIndex(int index) {
		if (index < 0) {
			index = 0;
		} else if (index > maxZoomIndex) {
			index = maxZoomIndex;
		}
		if (index != zoomIndex && camera != null) {
			Parameters parameters = camera.getParameters();
			if (parameters.isZoomSupported()) {
				parameters.setZoom(index);
				try {
					camera.setParameters(parameters);
					zoomIndex = index;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				resetFocusAreas();
			}
		}
	}

	/**
	 * A null error marks a normal stop; non-null marks a failure, and the two choose different
	 * toasts when the clip is rejected. The listeners are removed first so this recorder cannot
	 * post another stop. A clip is accepted only if it lasts at least 3000 ms and has a frame near
	 * 1 s. The frame goes to saveFrameFile as JPEG quality 90, and the camera is released, to be
	 * reopened by resumeAfterRecording. Example: a 2500 ms clip gets the too-short toast and goes
	 * back to preview through reconnectCamera.
	 */
	void stopVideoRecording(String error) {
		if (mediaRecorder == null) {
			ToastUtils.showToastText("录制出错! ");
			notifyIdle();
			return;
		}
		if (previewListener != null) {
			previewListener.onRecordingStateChanged(false);
		}

		try {
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setOnInfoListener(null);
			// stop() throws when too little data was recorded; the file is still probed below.
			mediaRecorder.stop();
		} catch (RuntimeException e) {// RuntimeException: stop failed
			Logger.error("stop video", e.toString());
		}

		mediaRecorder.reset();
		mediaRecorder.release();
		mediaRecorder = null;

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		long time = 0;
		try {
			retriever.setDataSource(saveFile.getAbsolutePath());
		} catch (RuntimeException e) {
			ToastUtils.showToastText("录制出错! ");
			releaseRetriever(retriever);
			reconnectCamera();
			return;
		}
		try {
			time = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			Logger.error("time", e.toString());
		}
		// 获取第一秒的视频帧
		Bitmap bitmap = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		releaseRetriever(retriever);

		if (time >= 3000 && bitmap != null) {
			videoDuration = (int) time;
			showWidth = bitmap.getWidth();
			showHeight = bitmap.getHeight();
			try (FileOutputStream frameOut = new FileOutputStream(saveFrameFile)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, frameOut);
			} catch (IOException e) {
				Logger.error(logTag, e.toString());
			}
			previewRunning = false;
			camera.release();
			camera = null;
			bitmap.recycle();
			System.gc();
			notifyCaptureFinished();
		} else {
			if (error != null) {
				ToastUtils.showToastText("录制出错! ");
			} else {
				ToastUtils.showToastText("录制时间过短!");
			}
			reconnectCamera();
			return;
		}
	}

	private void releaseRetriever(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Exception e) {
			Logger.error(logTag, e.toString());
		}
	}

	/**
	 * The new single-shot focus can set the lock again if it succeeds.
	 */
	void unlockFocus() {
		cancelAutoFocus();
		startAutoFocus(false, true);
	}

	boolean isCapturing() {
		return captureState == 2;
	}

	/**
	 * After a video the camera was released, so reconnectCamera falls through to openCamera; after
	 * a photo, PictureSaver stopped the preview, so it is restarted.
	 */
	void resumeAfterRecording() {
		if (selectVideo) {
			reconnectCamera();
		} else {
			startCameraPreview();
		}
	}

	/**
	 * Draws nothing while hidden. result is the baseline of the countdown in the rotated canvas:
	 * near the bottom at 0 degrees, higher at 180, and at 90 or 270 aligned with the listener's
	 * anchor, moved into view coordinates and kept at or left of rightAnchor. Example: view at
	 * screen x 0, width 1080, anchor 700: offset 700-540=160.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (!hidden) {
			float density = getResources().getDisplayMetrics().density;
			int indicatorPaddingTop = (int) (20 * density + 0.5f);
			canvas.save();
			canvas.rotate(uiRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);

			int result = 0;
			if (uiRotation == 0) {
				result = canvas.getHeight() - (int) (0.5 * indicatorPaddingTop);
			} else if (uiRotation == 180) {
				result = canvas.getHeight() - (int) (2.5 * indicatorPaddingTop);
			} else if (uiRotation == 90 || uiRotation == 270) {
				int[] location = new int[2];
				if (previewListener != null) {
					previewListener.fillAnchorLocation(location);
				}
				int anchorCenterX = location[0];
				getLocationOnScreen(location);
				int offset = anchorCenterX - (location[0] + (canvas.getWidth() / 2));
				int rightAnchor = canvas.getWidth();
				if (uiRotation == 90) {
					rightAnchor = canvas.getWidth() - (int) (1.5 * indicatorPaddingTop);
				}
				if (canvas.getWidth() / 2 + offset > rightAnchor) {
					offset = rightAnchor - (canvas.getWidth() / 2);
				}
				result = offset + (canvas.getHeight() / 2) - (int) (0.5 * indicatorPaddingTop);
			}
			if (camera != null && this.isRecording() && mediaRecorder != null) {
				// Shows the time left of 15 s as H:MM:SS, never negative; 4200 ms after the start,
				// 10800 ms remain and it reads 0:00:10.
				long time = videoStartTime + 15 * 1000 - System.currentTimeMillis();
				if (time < 0) {
					time = 0;
				}
				long seconds = time / 1000;
				long mins = seconds / 60;
				long hours = mins / 60;
				String string = ":" + String.format("%02d", (int) (mins % 60)) + ":" + String.format("%02d", (int) (seconds % 60));
				paint.setTextSize(14 * density + 0.5f);
				paint.setTextAlign(Paint.Align.CENTER);
				drawLabel(canvas, paint, "" + hours + string, Color.WHITE, Color.TRANSPARENT, canvas.getWidth() / 2, result - indicatorPaddingTop * 3);
			}
			canvas.restore();
			// The box is 50 dp out from its centre each way: white while focusing, green on
			// success, red on failure. Once the 1 s timeout has passed it is still drawn in this
			// frame and hidden from the next.
			if (focusIndicatorState != 3) {
				int size = (int) (50 * density + 0.5f);
				if (focusIndicatorState == 1) {
					paint.setColor(Color.GREEN);
				} else if (focusIndicatorState == 2) {
					paint.setColor(Color.RED);
				} else {
					paint.setColor(Color.WHITE);
				}
				paint.setStyle(Paint.Style.STROKE);
				int x = 0;
				int y = 0;
				if (hasTouchFocus) {
					x = focusX;
					y = focusY;
				} else {
					x = canvas.getWidth() / 2;
					y = canvas.getHeight() / 2;
				}
				canvas.drawRect(x - size, y - size, x + size, y + size, paint);

				if (focusStartTime != -1 && System.currentTimeMillis() > focusStartTime + 1000) {
					focusIndicatorState = 3;
				}

				// Restores FILL so the next countdown label is drawn filled.
				paint.setStyle(Paint.Style.FILL);
			}
		}
	}

	/**
	 * Order matters: capabilities and target sizes are read, then supportedFocusModes is stored
	 * before setFocus needs it, and sizes are applied before the preview starts. A malformed zoom
	 * list disables zoom. zoomIndex survives camera switches because resetState keeps it, so it is
	 * zeroed and reapplied so that setZoomIndex's unchanged-value check does not skip it. A
	 * metering focus follows 500 ms after the preview starts.
	 */
	void applyParameters() {
		if (camera != null) {
			Parameters parameters = camera.getParameters();
			zoomSupported = parameters.isZoomSupported();
			if (zoomSupported) {
				maxZoomIndex = parameters.getMaxZoom();
				try {
					zoomRatios = parameters.getZoomRatios();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					zoomSupported = false;
					zoomRatios = null;
				}
			}
			pictureSizes = parameters.getSupportedPictureSizes();
			largestPictureSize = findLargestSize(pictureSizes);
			pictureSize = findClosestSize(pictureSizes, pictureWidthTarget, pictureHeightTarget);
			parameters.setJpegQuality(90);

			videoSizes = parameters.getSupportedVideoSizes();
			if (videoSizes == null) {
				videoSizesUnavailable = true;
				videoSizes = parameters.getSupportedPreviewSizes();
			}
			videoSize = findClosestSize(videoSizes, videoWidthTarget, videoHeightTarget);

			camera.setParameters(parameters);
			supportedFocusModes = parameters.getSupportedFocusModes();
			setFocus(true);

			if (selectVideo) {
				setContinuousVideoFocus();
			}
			applySizesAndPreview();
			startCameraPreview();
			if (zoomSupported) {
				if (zoomIndex != 0) {
					int oldValue = zoomIndex;
					zoomIndex = 0;
					setZoomIndex(oldValue);
				}
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startAutoFocus(true, false);
				}
			}, 500);
		}
	}

	/**
	 * Walks the quality levels from highest to lowest and takes the first available profile whose
	 * frame equals videoSize or is no larger in area, or QUALITY_LOW as a last resort, then
	 * overrides its frame size with videoSize. Example: with videoSize 480x320 (153,600 px),
	 * 720x480 is too big and CIF 352x288 (101,376 px) is taken. QVGA is listed only from API 15.
	 * Returns null when videoSize is null or no level matches.
	 */
	@TargetApi(15)
	private CamcorderProfile getVideoProfile() {
		CamcorderProfile profile = null;
		if (videoSize != null) {
			int[] profileArray;
			if (Build.VERSION.SDK_INT >= 15) {
				int[] array = { CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_QVGA,
						CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_LOW };
				profileArray = array;
			} else {
				int[] array = { CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_LOW };
				profileArray = array;
			}
			Size videoSize = this.videoSize;
			for (int profileId : profileArray) {
				if (CamcorderProfile.hasProfile(cameraId, profileId)) {
					profile = CamcorderProfile.get(cameraId, profileId);
					boolean frameSizeMatch = videoSize.width == profile.videoFrameWidth && videoSize.height == profile.videoFrameHeight;
					boolean maxFrameSize = videoSize.width * videoSize.height >= profile.videoFrameWidth * profile.videoFrameHeight;
					if (frameSizeMatch || maxFrameSize || profileId == CamcorderProfile.QUALITY_LOW) {
						profile.videoFrameWidth = videoSize.width;
						profile.videoFrameHeight = videoSize.height;
						break;
					}
					profile = null;
				}
			}
		}
		return profile;
	}

	/**
	 * Video prefers continuous-video focus and photo prefers AUTO; null means neither is
	 * supported, and callers leave the mode unchanged.
	 */
	private String getFocus() {
		if (supportedFocusModes != null) {
			if (selectVideo) {
				if (supportedFocusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					return Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
				}
			} else {
				if (supportedFocusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
					return Parameters.FOCUS_MODE_AUTO;
				}
			}
		}
		return null;
	}

	/**
	 * A no-op while a camera is open. Otherwise it clears capability state and returns to state 0
	 * even if it cannot open. Opening needs both surfaceReady and !hidden, so whichever of
	 * surfaceCreated and show comes second opens the camera. An open failure leaves camera null.
	 * The context must be an Activity.
	 */
	private void openCamera() {
		if (camera == null) {
			resetState();
			notifyIdle();
			if (surfaceReady && !hidden) {
				try {
					camera = Camera.open(cameraId);
				} catch (RuntimeException e) {
					e.printStackTrace();
					camera = null;
				}
				if (camera != null) {
					setCameraDisplayOrientation((Activity) (Preview.this.getContext()));
					try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					applyParameters();
				}
			}
		}
	}

	private void resetState() {
		hasTouchFocus = false;
		// 0=focusing, 1=focus success, 2=focus fail, 3=clear focus
		focusIndicatorState = 3;
		focusRecentlyLocked = false;
		zoomSupported = false;
		maxZoomIndex = 0;
		zoomRatios = null;
		pictureSizes = null;
		videoSizes = null;
		largestPictureSize = null;
		pictureSize = null;
		videoSize = null;
		supportedFocusModes = null;
	}

	/**
	 * In video mode the picture size follows the profile's aspect ratio. The preview size comes
	 * from chooseDefaultPreviewSize in video mode or when there is no picture size, and otherwise
	 * matches the picture's aspect ratio. The view ratio is read back from the size the driver
	 * accepted.
	 */
	private void applySizesAndPreview() {
		if (camera != null) {
			if (previewRunning) {
				throw new RuntimeException();
			}
			Parameters parameters = camera.getParameters();
			if (selectVideo) {
				CamcorderProfile profile = getCamcorderProfile();
				double videoAspectRatio = (double) profile.videoFrameWidth / profile.videoFrameHeight;
				Size size = findSizeByAspect(pictureSizes, videoAspectRatio);
				parameters.setPictureSize(size.width, size.height);
			} else {
				if (pictureSize != null) {
					parameters.setPictureSize(pictureSize.width, pictureSize.height);
				}
			}
			camera.setParameters(parameters);
			parameters = camera.getParameters();
			List<Size> previewSizes = parameters.getSupportedPreviewSizes();
			if (previewSizes != null && previewSizes.size() > 0) {
				Size previewSize = selectVideo || pictureSize == null ? chooseDefaultPreviewSize(previewSizes) : findSizeByAspect(previewSizes, (float) pictureSize.width / pictureSize.height);
				parameters.setPreviewSize(previewSize.width, previewSize.height);
				setAspectRatio((double) parameters.getPreviewSize().width / parameters.getPreviewSize().height);
				camera.setParameters(parameters);
			}
		}
	}

	/**
	 * Falls back to QUALITY_HIGH, then caps the bit rates at the configured limits, forces mono
	 * audio and sets the configured fps. Example: a 17 Mbit/s profile is lowered to 2,400,000.
	 */
	public CamcorderProfile getCamcorderProfile() {
		CamcorderProfile profile = getVideoProfile();

		if (profile == null) {
			profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
		}
		if (profile.videoBitRate > videoBitRate) {
			profile.videoBitRate = videoBitRate;
		}
		if (profile.audioBitRate > audioBitRate) {
			profile.audioBitRate = audioBitRate;
		}
		profile.audioChannels = 1;
		profile.videoFrameRate = videoFps;
		return profile;
	}

	/**
	 * An active recording is stopped first; stopVideoRecording may itself release the camera,
	 * which is why camera is checked again.
	 */
	private void releaseCamera() {
		hasTouchFocus = false;
		focusIndicatorState = 3;
		focusRecentlyLocked = false;
		if (camera != null) {
			if (mediaRecorder != null) {
				stopVideoRecording(null);
			}
			if (camera != null) {
				camera.stopPreview();
				previewRunning = false;
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Calls setFocus again when whether the current mode is continuous-video differs from
	 * selectVideo; for example, video mode with AUTO focus gives false != true.
	 */
	private void setContinuousVideoFocus() {
		if (supportedFocusModes == null || camera == null) {
			return;
		}
		Parameters parameters = camera.getParameters();
		String focusMode = parameters.getFocusMode();
		if ((focusMode != null && focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) != selectVideo) {
			setFocus(true);
		}
	}

	/**
	 * Camera.reconnect re-locks the camera after MediaRecorder used it, and previewRunning is
	 * cleared so the preview can restart. If reconnecting fails, the camera is released and
	 * startAutoFocus returns at once. If the focus step throws, the camera is released and opened
	 * again; with no camera it just opens one.
	 */
	private void reconnectCamera() {
		if (camera != null) {
			notifyIdle();
			try {
				camera.reconnect();
				previewRunning = false;
				startCameraPreview();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				releaseCamera();
			}
			try {
				startAutoFocus(false, false);
			} catch (RuntimeException e) {
				e.printStackTrace();
				previewRunning = false;
				camera.release();
				camera = null;
				openCamera();
			}
		} else {
			openCamera();
		}
	}

	/**
	 * Besides cancelling the driver focus, this always hides the box and restores any saved flash
	 * mode.
	 */
	private void cancelAutoFocus() {
		if (camera != null) {
			try {
				camera.cancelAutoFocus();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			onFocusFinished(false, false, true);
		}
	}

	/**
	 * Starts only when no capture is running and the preview is stopped. The recording hint is set
	 * unless the mode is continuous-video, and video mode also picks an fps range. The state is
	 * reset to 0 even when the preview is not started.
	 */
	private void startCameraPreview() {
		if (camera != null && !isRecording() && !previewRunning) {
			Parameters parameters = camera.getParameters();
			String focusMode = parameters.getFocusMode();
			if (focusMode != null && !focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setRecordingHint(selectVideo);
				camera.setParameters(parameters);
			}
			if (selectVideo) {
				setVideoFpsRange();
			}
			camera.startPreview();
			previewRunning = true;
		}
		notifyIdle();
	}

	/**
	 * Ranges are in fps x1000. The narrowest range containing the target wins; for 30 fps,
	 * [30000,30000] beats [15000,30000]. If none contains it, the range whose nearer end is
	 * closest wins, narrower on ties; for 60 fps, [24000,30000] beats [15000,30000]. The supported
	 * list must not be null.
	 */
	private void setVideoFpsRange() {
		CamcorderProfile profile = getCamcorderProfile();
		Parameters parameters = camera.getParameters();
		List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
		int bestMin = -1;
		int bestMax = -1;
		int bestMinDiff = -1;
		for (int[] range : fpsRanges) {
			int min = range[0];
			int max = range[1];
			if (min <= profile.videoFrameRate * 1000 && max >= profile.videoFrameRate * 1000) {
				int diff = max - min;
				if (bestMinDiff == -1 || diff < bestMinDiff) {
					bestMin = min;
					bestMax = max;
					bestMinDiff = diff;
				}
			}
		}
		if (bestMin == -1) {
			int minDiff = -1;
			int minTotalDiff = -1;
			for (int[] range : fpsRanges) {
				int min = range[0];
				int max = range[1];
				int totalDiff;
				if (max < profile.videoFrameRate * 1000) {
					totalDiff = profile.videoFrameRate * 1000 - max;
				} else {
					totalDiff = min - profile.videoFrameRate * 1000;
				}
				int diff = max - min;
				if (minTotalDiff == -1 || totalDiff < minTotalDiff || (totalDiff == minTotalDiff && diff < minDiff)) {
					bestMin = min;
					bestMax = max;
					minDiff = diff;
					minTotalDiff = totalDiff;
				}
			}
			parameters.setPreviewFpsRange(bestMin, bestMax);
			camera.setParameters(parameters);
		} else {
			parameters.setPreviewFpsRange(bestMin, bestMax);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Null areas let the driver choose its default regions. Focus and metering are cleared only
	 * where the device supports them, and the focus box is hidden.
	 */
	public void resetFocusAreas() {
		if (camera != null) {
			cancelAutoFocus();
			Parameters parameters = camera.getParameters();
			boolean changed = false;
			if (parameters.getMaxNumFocusAreas() > 0) {
				parameters.setFocusAreas(null);
				changed = true;
			}
			if (parameters.getMaxNumMeteringAreas() > 0) {
				parameters.setMeteringAreas(null);
				changed = true;
			}
			if (changed) {
				camera.setParameters(parameters);
			}
			hasTouchFocus = false;
			focusIndicatorState = 3;
			focusRecentlyLocked = false;
		}
	}

	/**
	 * Works as a toggle. While recording video, a press stops the recording once more than 1 s has
	 * passed and is ignored before that. While taking a photo, presses within 1 s of the last
	 * start are ignored; later ones reset the state to 0 and start a new capture. A new capture
	 * restarts the preview if needed, moves to state 1 and branches on mode.
	 */
	void onShutterPressed() {
		if (this.isRecording()) {
			if (selectVideo) {
				if (System.currentTimeMillis() - videoStartTime > 1000) {
					stopVideoRecording(null);
				}
				return;
			} else {
				if (System.currentTimeMillis() - shutterTime <= 1000) {
					return;
				}
				this.notifyIdle();
			}
		}
		if (camera != null && surfaceReady) {
			startCameraPreview();
			notifyRecordingStarted();
			focusIndicatorState = 3;
			logCameraParameters();
			if (selectVideo) {
				startVideoRecording();
			} else {
				takePictureWhenFocused();
			}
		} else {
			notifyIdle();
		}
	}

	void setSelectVideo(boolean value) {
		selectVideo = value;
	}

	boolean isSelectVideo() {
		return selectVideo;
	}

	void switchCamera() {
		int numCameras = Camera.getNumberOfCameras();
		if (numCameras > 1) {
			releaseCamera();
			cameraId = (cameraId + 1) % numCameras;
			openCamera();
		}
	}

	/**
	 * Values of 100 or less are ignored; the new target affects size selection the next time
	 * applyParameters runs.
	 */
	void setPictureSizeTarget(int x, int y) {
		if (x > 100 && y > 100) {
			pictureWidthTarget = Math.max(x, y);
			pictureHeightTarget = Math.min(x, y);
		}
	}

	void setVideoSizeTarget(int x, int y) {
		if (x > 100 && y > 100) {
			videoWidthTarget = Math.max(x, y);
			videoHeightTarget = Math.min(x, y);
		}
	}

	/**
	 * Only 15, 24, 25, 30 and 60 are accepted; other values keep the current fps.
	 */
	void setFpsValue(int value) {
		if (value == 15 || value == 24 || value == 25 || value == 30 || value == 60) {
			videoFps = value;
		}
	}

	/**
	 * Only values above 100000 bps replace the cap.
	 */
	void setBitRate(int value) {
		if (value > 100000) {
			videoBitRate = value;
		}
	}

	/**
	 * Combines sensor mounting and display rotation; front cameras are mirrored, so their sum is
	 * inverted. Example: back camera at 90 with display rotation 0 gives 90; front camera at 270
	 * with rotation 0 gives (360-270)%360 = 90.
	 */
	void setCameraDisplayOrientation(Activity activity) {

		if (camera != null) {
			int degrees = 0;
			int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			int result = 0;
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360;
			} else {
				result = (info.orientation - degrees + 360) % 360;
			}

			camera.setDisplayOrientation(result);
			this.displayOrientation = result;

		}
	}

	void setOrientationChanged(int degrees) {
		if (degrees != OrientationEventListener.ORIENTATION_UNKNOWN && camera != null) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(cameraId, info);

			// Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90 and 350 gives 360,
			// which the % 360 below wraps.
			degrees = (degrees + 45) / 90 * 90;
			int newJpegRotation;
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				newJpegRotation = (info.orientation - degrees + 360) % 360;
			} else {
				newJpegRotation = (info.orientation + degrees) % 360;
			}
			if (newJpegRotation != jpegRotation) {
				jpegRotation = newJpegRotation;
			}
		}
	}

	void setSaveFrameFile(File file) {
		saveFrameFile = file;
	}

	void setSaveFile(File file) {
		saveFile = file;
	}

	File getSaveFile() {
		return saveFile;
	}

	File getSaveFrameFile() {
		return saveFrameFile;
	}

	int getVideoDuration() {
		return videoDuration;
	}

	int getShowWidth() {
		return showWidth;
	}

	int getShowHeight() {
		return showHeight;
	}

	void setUIRotation(int value) {
		uiRotation = value;
	}

	void setPreviewRequest(PreviewListener previewListener) {
		this.previewListener = previewListener;
	}

	/**
	 * Marks the surface ready before opening, because openCamera checks it. Open errors go to
	 * onCameraError. setWillNotDraw(false) is needed because a SurfaceView skips onDraw by
	 * default.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;

		try {
			openCamera();
		} catch (Exception e) {
			previewListener.onCameraError();
		}
		setWillNotDraw(false);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * The camera must be released here because its preview display is about to disappear; errors
	 * are only logged.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		try {
			releaseCamera();
		} catch (Exception e) {
			Logger.error(logTag, e.toString());
		}
	}

	/**
	 * Treats aspectRatio as long/short and fits it inside the space left after padding, keeping
	 * the space's orientation. Example: 1080x1920 available at 1.333: the long side 1920 exceeds
	 * 1080x1.333=1440, so it becomes 1440 and the view measures 1080x1440.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (!aspectRatioEnabled) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int widthPadding = getPaddingLeft() + getPaddingRight();
			int heightPadding = getPaddingTop() + getPaddingBottom();
			widthSize -= widthPadding;
			heightSize -= heightPadding;
			boolean widthBound = widthSize > heightSize;
			int width = widthBound ? widthSize : heightSize;
			int height = widthBound ? heightSize : widthSize;
			if (width > height * aspectRatio) {
				width = (int) (height * aspectRatio);
			} else {
				height = (int) (width / aspectRatio);
			}
			if (!widthBound) {
				int temp = width;
				width = height;
				height = temp;
			}

			height += heightPadding;
			width += widthPadding;
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}

	}

	/**
	 * Touches are ignored after a capture has finished. Every event reaches the scale detector. A
	 * single-pointer ACTION_UP performs tap focus unless a pinch happened since the last down, or
	 * a photo capture is running.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isCapturing()) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		if (event.getPointerCount() != 1) {
			pinching = true;
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (pinching) {
				return true;
			}
			if (!selectVideo && this.isRecording()) {
				return true;
			}
			cancelAutoFocus();
			setAutoFocus(event);
			startAutoFocus(false, true);
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pinching = false;
		}
		return true;
	}

	/**
	 * Opens the camera if the surface is already ready; otherwise surfaceCreated opens it later.
	 */
	void show() {
		hidden = false;
		this.openCamera();
	}

	/**
	 * Releasing here also stops an active recording through releaseCamera.
	 */
	void hide() {
		hidden = true;
		this.releaseCamera();
	}

}

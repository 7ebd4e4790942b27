/*
 * Runs a camera preview that decodes QR codes live or from a gallery picture, then returns or
 * forwards the decoded text. The camera opens once a preview surface exists: onResume opens it
 * right away when hasSurface is set, and otherwise waits for surfaceCreated. Opening the camera
 * creates the CaptureHandler, which drives decoding and calls back into handleDecode. onPause
 * quits the handler and closes the camera so that the next onResume starts afresh. A picked
 * gallery image is decoded on a worker thread and its text is sent to the code parsing screen,
 * while a live decode sets its text as the activity result.
 */
package com.galrarel.android.hotchat.core.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.galrarel.android.hotchat.core.AppResources;
import com.galrarel.android.hotchat.core.zxing.camera.CameraManager;
import com.galrarel.android.hotchat.core.zxing.decoding.BitmapLuminanceSource;
import com.galrarel.android.hotchat.core.zxing.decoding.CaptureHandler;
import com.galrarel.android.hotchat.core.zxing.decoding.InactivityTimer;
import com.galrarel.android.hotchat.core.zxing.view.ViewfinderView;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.DebugUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback{
	/**
	 * Created in initCamera after the camera opens and dropped in onPause; null means no decoding
	 * is running.
	 */
	private CaptureHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume knows whether the surface
	 * can be used right away.
	 */
	private boolean hasSurface;
	/**
	 * This and characterSet are set to null in onResume and passed as they are to each new
	 * CaptureHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private ImageView backButton;
	private boolean initialized = true;
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Rewinds the beep after it plays so the same prepared player can start again on the next
	 * decode.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener=new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * A failed open, by IOException or RuntimeException, returns without creating a handler, so no
	 * decoding starts. An existing handler is kept, so one is built only once until onPause clears
	 * it.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.getInstance().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	/**
	 * Prepares the beep once, and only when playBeep is set. On an IOException mediaPlayer is
	 * reset to null, which makes playBeepAndVibrate skip the sound. The volume keys are tied to
	 * the music stream that the beep uses.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(AppResources.RawRes.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Vibration lasts 200 ms and does not depend on the ringer check that controls the beep.
	 */
	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Called with a live decode result: it resets the inactivity timer and gives feedback, then
	 * sets the text as the "result" extra of RESULT_OK. Empty text only shows a toast and sets no
	 * result. The activity finishes in both cases.
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String result = obj.getText();
		if (result.equals("")) {
			Toast.makeText(CaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
		}
		CaptureActivity.this.finish();
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			// Request code 1 is the gallery pick started from the photo album button.
			switch(requestCode) {
			case 1:
				final String path = DebugUtils.getFilePathFromUri(this, data.getData());
				// Decoding runs off the UI thread, and the failure toast is posted back with
				// runOnUiThread.
				Thread buffThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Result obj = decodeImageFile(path);
						if (obj == null) {
							Log.i("123", "   -----------");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), LibApplication.getStringRes(AppResources.StringRes.pic_format_error), Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							Intent i = new Intent();
							// The text goes out as "scan_code_result", the extra that
							// ParseQRCodeActivity reads.
							i.setAction("com.galrarel.hotchat.activity.qrcode.ParseQRCodeActivity");
							i.putExtra("scan_code_result",obj.getText());
							startActivity(i);
							CaptureActivity.this.finish();
						}
					}
				});
				buffThread.start();
				break;
			}
		}
	}

	/**
	 * Returns null for an empty path or when the reader finds no valid code, since NotFound,
	 * Checksum and Format exceptions are only printed. Bounds are read first, without decoding
	 * pixels, to choose the sample size: a 1000 pixel tall image gives 1000 / 200 = 5, and one
	 * under 200 pixels gives 0, which is raised to 1.
	 */
	protected Result decodeImageFile(String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			return null;
		}
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		// Decoded text is read as UTF-8.
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		// Downsample so the decoded height is about 200 pixels
		int sampleNum = (int) ((float) options.outHeight / (float) 200);
		options.inSampleSize = sampleNum > 0 ? sampleNum : 1;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		BitmapLuminanceSource rgbLuminanceSource = new BitmapLuminanceSource(bitmap);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
		QRCodeReader reader = new QRCodeReader();
		Result result4 = null;
		try {
			result4 = reader.decode(binaryBitmap,hints);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return result4;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on while scanning; the no-title request comes before setContentView, as
		// it must.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.LayoutRes.camera);
		// CameraManager is set up here, before any getInstance call in the lifecycle methods.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(AppResources.IdRes.viewfinder_view);
		backButton = (ImageView) findViewById(AppResources.IdRes.back);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onDestroy() {
		CameraManager.getInstance().reset();
		inactivityTimer.shutdown();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The handler quits before the camera closes and is nulled so that initCamera builds a new
		// one on resume.
		CameraManager.getInstance().reset();
		if (handler != null) {
			handler.quit();
			handler = null;
		}
		CameraManager.getInstance().closeCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CameraManager.getInstance().reset();
		SurfaceView surfaceView = (SurfaceView) findViewById(AppResources.IdRes.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// With no surface yet, the camera is opened later from surfaceCreated.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal, such as silent or vibrate, turns the beep off until
		// the next resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CaptureActivity.this.finish();
			}
		});
		
		findViewById(AppResources.IdRes.my_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction("com.galrarel.hotchat.activity.qrcode.MyCodeCardActivity");
				startActivity(i);
			}
		});
		
		findViewById(AppResources.IdRes.photo_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent innerIntent = new Intent("android.intent.action.PICK", null); 
			    innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			    // The picked image comes back in onActivityResult under request code 1.
			    startActivityForResult(innerIntent, 1);
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first creation; later calls while hasSurface is set are
		// ignored.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
	}
}

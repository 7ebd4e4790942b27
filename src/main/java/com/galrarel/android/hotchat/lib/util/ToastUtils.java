/*
 * Keeps app-wide feedback state in static fields: one reused Toast, one progress dialog, one
 * MediaPlayer, and a Handler that every toast method posts to. init(Context) must run first, on a
 * thread with a Looper, because the Handler binds to that Looper and the other methods dereference
 * the fields it sets. Posted toasts then show on that thread, whichever thread called. Text and
 * reward toasts record their show time for wasToastRecentlyShown.
 */
package com.galrarel.android.hotchat.lib.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;

/**
 * Toast工具类
 */
public class ToastUtils {
	private static LayoutInflater inflater;
	private static Context context;
	private static Handler handler;
	private static long lastToastTime;
	private static ProgressDialog progressDialog;
	private static Toast toast;
	private static MediaPlayer player;

	public static void playSound() {
		if (AppConfig.isShowTestToast()) {
			// Plays whatever playRawSound last prepared, and only while test toasts are enabled.
			player.start();
		}
	}

	public static void showToast(int msgId) {
		showToastWithDuration(msgId, 0);
	}

	/**
	 * The toast shown when a request fails without a message of its own.
	 */
	public static void showDefaultError() {
		showToast(R.string.occur_error);
	}

	public static void showToastWithDuration(int msgId, int duration) {
		// The duration goes to Toast.setDuration, so 0 is LENGTH_SHORT and 1 is LENGTH_LONG.
		showToastTextWithDuration(context.getString(msgId), duration);
	}

	public static void init(Context cxt) {
		context = cxt;
		// Starts with empty text; showToastTextWithDuration reuses this one Toast for every text
		// message, setting its text just before showing.
		toast = Toast.makeText(cxt, "", Toast.LENGTH_SHORT);
		handler = new Handler();
		inflater = LayoutInflater.from(context);
		player = new MediaPlayer();
	}


	public static void playRawSound(Context context, int rawId) {
		if (player.isPlaying()) {
			player.stop();
		}
		// reset returns the player to the idle state that setDataSource requires; prepare then
		// loads the sound without starting it, and any failure is only printed.
		player.reset();
		try {
			AssetFileDescriptor file = context.getResources().openRawResourceFd(
					rawId);
			// The offset and length are needed because a raw resource's descriptor points into the
			// app package, not into a file of its own; it may be closed once setDataSource
			// returns.
			player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showProgressDialogResMax(Context context, int strResId, int max, boolean isCancelable, boolean isCanceledOnTouchOutSide) {
		showProgressDialogMax(context, context.getString(strResId), max, isCancelable, isCanceledOnTouchOutSide);
	}

	public static void showProgressDialogRes(Context context, int strResId, boolean isCancelable, boolean isCanceledOnTouchOutSide) {
		showProgressDialog(context, context.getString(strResId), isCancelable, isCanceledOnTouchOutSide);
	}

	public static void showProgressDialogMax(Context cxt, String message, int max, boolean isCancelable, boolean isCanceledOnTouchOutSide) {
		if (progressDialog != null && progressDialog.isShowing()) {
			// The old dialog is dismissed and replaced by a horizontal one, whose bar
			// setProgressDialogProgress moves toward max.
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(cxt);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(max);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutSide);
		progressDialog.show();
	}

	public static void showProgressDialog(Context cxt, String message, boolean isCancelable, boolean isCanceledOnTouchOutSide) {
		dismissProgressDialog();
		// A null context leaves no dialog, since dismissProgressDialog has already cleared the
		// field.
		if (cxt != null) {
			progressDialog = new ProgressDialog(cxt);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(isCancelable);
			progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutSide);
			progressDialog.show();
		}
	}

	public static void showToastText(String text) {
		showToastTextWithDuration(text, 0);
	}

	public static void showToastTextWithDuration(final String text, final int duration) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				toast.setText(text);
				toast.setDuration(duration);
				toast.show();
				lastToastTime = System.currentTimeMillis();
			}
		});
	}

	/**
	 * @param type 广告类型
	 * @param price 0.001
	 */
	public static void showAdRewardToast(final String type, final String price) {
		handler.post(new Runnable() {
			@Override
			public void run() {
                // A fresh Toast with a custom view is built per call. Type "0" sits 70 dp above
                // the bottom, and any other type is centred. The price is parsed inside this
                // runnable, so a non-numeric price throws on the handler's thread; it is shown
                // with 3 truncated decimals, e.g. "0.0015" as "0.001".
                Toast toast = new Toast(context);
                //设置Toast的位置
                if ("0".equals(type)) {
                    toast.setGravity(Gravity.BOTTOM, 0, ScreenUtils.dpToPx(70.0F));
                } else {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
				//使用自定义的Toast
				View view = inflater.inflate(R.layout.actiivty_webviewcircle_income, null);
				//动态设置Toast中的内容
				String readString = type.equals("0") ? LibApplication.getStringFormat(R.string.news_read_advertise, NumberFormatter.padDecimals(Double.parseDouble(price), 3)) : LibApplication.getStringFormat(R.string.news_click_advertise, NumberFormatter.padDecimals(Double.parseDouble(price), 3));
				((TextView)view.findViewById(R.id.tv_read_money)).setText(readString);
				//自定义View的Toast设置view属性
				toast.setView(view);
				//显示Toast
				toast.show();
				lastToastTime = System.currentTimeMillis();
			}
		});
	}

	public static void showDebugToast(final int msgId) {
		if (AppConfig.isShowTestToast()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Debug toasts use their own Toast, so they neither replace the shared one nor
					// update lastToastTime.
					Toast.makeText(context, context.getString(msgId),
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public static void showDebugToastText(final String text) {
		if (AppConfig.isShowTestToast()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public static boolean wasToastRecentlyShown() {
		long time = System.currentTimeMillis() - lastToastTime;
		// True within 300 ms of the last recorded show; before any toast, lastToastTime is 0, so
		// it is false.
		return time < 300;
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				// Exceptions from dismiss are swallowed and the field is cleared either way, so
				// the next show starts fresh.
				progressDialog.dismiss();
			} catch (Exception e) {
			}

		}
		progressDialog = null;
	}

	public static void setProgressDialogProgress(int progress) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setProgress(progress);
		}
	}

}

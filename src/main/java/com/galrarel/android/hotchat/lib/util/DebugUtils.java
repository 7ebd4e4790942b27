/*
 * Debugging helpers: a rough heap-size estimator that pads every block to 8 bytes, and a crash
 * handler that logs device info, the app tag and the stack trace before handing the crash on.
 * Small device helpers sit alongside: content URI to path, vibration, text centering and a
 * foreground check. getDeviceInfo gathers its values from PhoneUtils, ScreenUtils, StorageUtils,
 * NetworkUtil, AppConfig and AppInfo. The crash report reads the static appTag, so it shows null
 * unless setAppTag ran first.
 */
package com.galrarel.android.hotchat.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class DebugUtils {

	/**
	 * Rounds up to the next multiple of 8, e.g. 13 becomes 16 and 16 stays 16.
	 */
	private static int align8(int size) {
		if (size % 8 != 0) {
			size += (8 - size % 8);
		}
		return size;
	}

	/**
	 * Adds 12 for reference and count, the padded char array (2 bytes per char plus a 12-byte
	 * header) and 16 for the String's own fields, then pads. For "abc": 12 + align8(18)=24 gives
	 * 36, plus 16 gives 52, padded to 56. A null string throws NullPointerException.
	 */
	public static int stringSize(String stringValue) {
		int result = 0;
		result += 12;//ref:8，count:4
		result += align8(stringValue.length() * 2 + 12);//2字节为1个字符
		result += 16;//hash:4，length:4,offset:4,hash_value:4
		result = align8(result);
		return result;
	}

	/**
	 * Counts a 12-byte header plus 4 bytes per slot, padded, then adds stringSize for each
	 * element; two elements give align8(20)=24 before the strings.
	 */
	public static int stringArraySize(String[] stringArray) {
		int result = 0;
		result += 12;//ref:8，count:4
		result += stringArray.length * 4;
		result = align8(result);
		for (String s : stringArray) {
			result += stringSize(s);
		}
		return result;
	}

	/** Roughly estimates the memory size of an object in bytes. */
	public static int sizeOf(Object obj) {
		int result = 0;
		if (obj == null) {
			result = 0;
		} else if (obj.getClass().isArray()) {
			// Primitive arrays add their element width to the 12-byte header and pad, e.g. int[3]
			// gives 12 + 12 = 24.
			int size = 12;//ref:8，count:4
			if (obj instanceof long[]) {
				size += ((long[]) obj).length * 8;
				size = align8(size);
			} else if (obj instanceof double[]) {
				size += ((double[]) obj).length * 8;
				size = align8(size);
			} else if (obj instanceof int[]) {
				size += ((int[]) obj).length * 4;
				size = align8(size);
			} else if (obj instanceof float[]) {
				size += ((float[]) obj).length * 4;
				size = align8(size);
			} else if (obj instanceof short[]) {
				size += ((short[]) obj).length * 2;
				size = align8(size);
			} else if (obj instanceof char[]) {
				size += ((char[]) obj).length * 2;
				size = align8(size);
			} else if (obj instanceof byte[]) {
				size += ((byte[]) obj).length;
				size = align8(size);
			} else if (obj instanceof boolean[]) {
				size += ((boolean[]) obj).length;
				size = align8(size);
			} else if (obj instanceof String[]) {
				// String[] replaces the header sum with stringArraySize, which also counts each
				// element's characters.
				size = stringArraySize((String[]) obj);
			} else {
				// Other object arrays count only 4 bytes per reference, not the objects referred
				// to.
				size += ((Object[]) obj).length * 4;
				size = align8(size);
			}
			result = size;
		} else {
			// For plain objects, starts from an 8-byte header and walks the class and each
			// superclass, adding padded primitive bytes and then padded reference bytes for each
			// level.
			int sizePrimitive = 8;//header
			int sizeStringObjects = 0;
			Class<?> cls = obj.getClass();
			while(cls != null) {
				int longDoubleCount = 0;
				int intFloatCount = 0;
				int shortCharCount = 0;
				int booleanByteCount = 0;
				int objectCount = 0;
				for (Field field : cls.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					// Static fields belong to the class, not the instance, so they are not
					// counted.
					if (Modifier.isStatic(modifiers)) continue;
					Class<?> t = field.getType();
					if (t == long.class || t == double.class) {
						longDoubleCount++;
					} else if(t == int.class || t == float.class) {
						intFloatCount++;
					} else if(t == short.class || t == char.class) {
						shortCharCount++;
					} else if(t == boolean.class || t == byte.class) {
						booleanByteCount++;
					} else if(t == String.class) {
						// String fields are read reflectively and their full size is added
						// separately; every other reference field counts only 4 bytes.
						field.setAccessible(true);
						try {
							Object v = field.get(obj);
							if (v != null) {
								sizeStringObjects += stringSize(v.toString());
							}
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					} else {
						objectCount++;
					}
				}
				// For a level with one int and one reference field: 8 + align8(4)=8 gives 16, then
				// align8(16 + 4) gives 24.
				sizePrimitive += align8(longDoubleCount * 8 + intFloatCount * 4 + shortCharCount * 2 + booleanByteCount);
				sizePrimitive = align8(sizePrimitive + objectCount * 4);
				cls = cls.getSuperclass();
			}
			result = sizePrimitive + sizeStringObjects;
		}
		return result;
	}

	/**
	 * A file: URI yields its encoded path directly; any other URI is queried for the MediaStore
	 * DATA column and the first row's value is returned.
	 */
	public static String getFilePathFromUri(Context context,Uri uri) {
		String uriPath = null;
		if ("file".equals(uri.getScheme())) {
			uriPath = uri.getEncodedPath();
		} else {
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = context.getContentResolver().query(uri, proj,
					null, null, null);
			try {
				int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				uriPath = cursor.getString(idx);
			} finally {
				cursor.close();
			}
		}
		return uriPath;
	}

	public static void vibrate(Context context,long time) {
		// Vibrator是实现该功能的关键
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A zero or negative duration falls back to 100 ms.
		vibrator.vibrate(time <= 0 ? 100 : time);
	}

	public static void centerTextInRect(Paint paint,String text,Rect rect,Point pos$Out) {
		Rect textBounds = new Rect();
		paint.getTextBounds(text,0,text.length(),textBounds);
		// x centres the bounds width; y sets the baseline so the bounds' middle (top and bottom
		// are relative to the baseline) lands at the rect centre. For top 0, height 100 and bounds
		// -30..10 this gives 50 - (-10) = 60.
		pos$Out.x = rect.left + ((rect.width() - textBounds.width()) >> 1);
		pos$Out.y = rect.top + (rect.height() >> 1) - ((textBounds.top + textBounds.bottom) >> 1);
	}

	public static boolean isAppInForeground() {
		boolean isAppFront = false;
		String packageName = LibApplication.getInstance().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) LibApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Only the first process named exactly like the package decides; the app counts as
				// foreground only at IMPORTANCE_FOREGROUND.
				if (packageName.equals(appProcess.processName)) {
					isAppFront = (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
					break;
				}
			}
		}
		return isAppFront;
	}

	public static void installCrashHandler() {
		// The previous default handler is captured before replacing it, so each crash still
		// reaches it after being logged.
		final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler myUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				// The report is written before delegation, because the next handler may end the
				// process.
				Logger.writeToFile(getDeviceInfo() + getAppTag() +
						"\nsubject :\n" + ex.toString()
						+ "\n\nText :\n" + sw.toString());

				if (uncaughtExceptionHandler != null) {
					uncaughtExceptionHandler
							.uncaughtException(thread, ex);
				} else {
					ex.printStackTrace();
					// With no earlier handler, the process is killed here so it does not keep
					// running after an uncaught exception.
					killProcess();
				}
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(myUncaughtExceptionHandler);
	}

	/**
	 * Shared static, read by the crash handler and null until setAppTag is called.
	 */
	private static String appTag;

	public static void setAppTag(String appTag) {
		DebugUtils.appTag = appTag;
	}

	public static void killProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static String getAppTag() {
		return appTag;
	}

	public static String getDeviceInfo() {
		StringBuilder info = new StringBuilder();
		info.append("brand: ").append(android.os.Build.BRAND).append("\n");
		info.append("manufacturer: ").append(android.os.Build.MANUFACTURER).append("\n");
		info.append("DeviceName: ").append(PhoneUtils.getDeviceName()).append("\n");
		info.append("DeviceVersion: ").append(PhoneUtils.getDeviceVersion()).append("\n");
		info.append("sdk: ").append(android.os.Build.VERSION.SDK_INT).append("\n");
		info.append("IMEI: ").append(PhoneUtils.getDeviceId()).append("\n");
		info.append("Display: ").append(ScreenUtils.getScreenWidth()).append(" x ").append(ScreenUtils.getScreenHeight()).append("\n");
		info.append("isExternalStorageWritable: ").append(StorageUtils.isExternalStorageWritable()).append("\n");
		// Only SIM_STATE_READY is reported as OK; every other SIM state uses the problem string.
		info.append("SimState: ").append(LibApplication.getStringRes(PhoneUtils.getSimState() == TelephonyManager.SIM_STATE_READY ? R.string.sim_state_ok : R.string.sim_state_problem)).append("\n");
		info.append("PhoneNumber: ").append(PhoneUtils.getPhoneNumber()).append("\n");
		info.append("ProvidersName: ").append(PhoneUtils.getProvidersName()).append("\n");
		info.append("PhoneNetworkType: ").append(PhoneUtils.getNetworkType()).append("\n");
		info.append("is Open Wifi: ").append(NetworkUtil.getNetworkType() == 2).append("\n");
		info.append("Channel: ").append(AppConfig.getChannel()).append("\n");
		info.append("App VersionName: ").append(AppInfo.getVersionName()).append("\n");
		info.append("Build Time: ").append(AppConfig.getBuildTime()).append("\n");
		info.append("professional_service: ").append(AppConfig.isProfessionalService()).append("\n");
		return info.toString();
	}

}

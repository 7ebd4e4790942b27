/*
 * Wraps android.util.Log behind a global switch that starts on, prefixing each message with
 * "IYa:". It can also append timestamped records to a file in the data cache directory, behind a
 * second switch that starts off. The *ToFile methods use both paths, each gated by its own switch:
 * a short message goes to logcat, and a longer body, preceded by DebugUtils device info and app
 * tag, goes to the file.
 */
package com.galrarel.android.hotchat.lib.util;

import android.util.Log;

import com.galrarel.android.hotchat.lib.LibApplication;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具类
 */
public class Logger {

	private static  boolean enabled = true;//日志的总开关
	
	private static boolean fileLogging;//是否将日志写入文件的开关
	
	/**
	 * Built once when Logger is first loaded, so LibApplication.getInstance() must already return
	 * the application by the first Logger call.
	 */
	public static final String logFile = LibApplication.getInstance().getDataCacheDir() + ("iya_log.txt");
	
	public static void writeToFile(String content) {
		if (!fileLogging) return;
		FileWriter fw = null;
		try {
			// Append mode, with the writer closed in finally on every call, so records pile up
			// across runs, each framed by start and end markers.
			fw = new FileWriter(logFile, true);
			fw.write("\n===============  start  ================\n");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fw.write(sdf.format(new Date()));
			fw.write(":\n");
			fw.write(content);
			fw.write("\n===============  end  ================\n");
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null){
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void debug(String tag, String content) {
		if (enabled) {
			Log.d(tag,"IYa:"+content);
		}
	}

	public static void debugToFile(String tag, String content, String fileContent){
		info(tag, content);
		writeWithDeviceInfo(fileContent);
	}
	
	public static void setEnabled(boolean whether){
		enabled = whether;
	}
	
	public static boolean isEnabled(){
		return enabled;
	}

	private static void writeWithDeviceInfo(String content){
		StringBuilder sb = new StringBuilder();
		sb.append(DebugUtils.getDeviceInfo())
			.append(DebugUtils.getAppTag())
			.append("\n")
			.append(content);
		writeToFile(sb.toString());
	}

	public static void info(String tag, String content) {
		if (enabled) Log.i(tag,"IYa:"+content);
	}

	public static void errorToFile(String tag, String content, String fileContent) {
		error(tag, content);
		writeWithDeviceInfo(fileContent);
	}
	
	public static void setFileLogging(boolean fileLogging) {
		Logger.fileLogging = fileLogging;
	}

	public static void error(String tag, String content) {
		if (enabled) {
			Log.e(tag,"IYa:"+content);
		}
	}

}

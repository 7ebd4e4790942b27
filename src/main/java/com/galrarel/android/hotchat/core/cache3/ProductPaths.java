/*
 * Builds file paths under a fixed folder in the app data cache, naming each file by the MD5 of a
 * uid.
 */
package com.galrarel.android.hotchat.core.cache3;

import com.galrarel.android.hotchat.core.CoreApplication;
import com.galrarel.android.hotchat.lib.util.FileUtils;

import java.io.File;

public class ProductPaths {

	public static String getProductDir() {
		return CoreApplication.getInstance().getDataCacheDir() + "SampleAppData";
	}

	public static String getPath(String uid) {
		String md5Name = FileUtils.getMd5(uid);
		// getProductDir has no trailing separator, so one is added here.
		return getProductDir() + File.separator + md5Name;
	}
}

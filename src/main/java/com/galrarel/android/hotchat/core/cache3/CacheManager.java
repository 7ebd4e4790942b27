/*
 * Holds the app-wide caches as static fields: a general object cache, a per-fJid object sub cache
 * and a bitmap cache, each sized as a fraction of the VM heap limit and backed by a folder. init
 * must run before the getters, clearMemory or clearDisk are used, since the object and image
 * caches are dereferenced without checks. initObjectSubCache switches the sub cache to another
 * fJid's folder. clearAll deletes the app's stored files in the background and then rebuilds the
 * caches through init on the main thread.
 */
package com.galrarel.android.hotchat.core.cache3;

import android.content.Context;
import android.os.AsyncTask;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.CoreApplication;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache.BitmapCache;
import com.galrarel.android.hotchat.core.cache.TwoLevelCache;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.File;

/**
 * <p/>
 * 缓存管理类
 **/
public class CacheManager {

	private static TwoLevelCache objectCache;

	private static TwoLevelCache objectSubCache;

	private static BitmapCache imageCache;

	public static void init() {
		long effectiveMaxMemory = Runtime.getRuntime().maxMemory();
		Logger.info("CacheUtils", "maxMemory :" + effectiveMaxMemory);
		// Sizes are byte counts taken as fractions of maxMemory: with a 256 MB limit the object
		// cache gets about 2.6 MB, the image cache 77 MB and the sub cache 5.1 MB.
		objectCache = new TwoLevelCache((int) (effectiveMaxMemory * 0.01F),
				CoreApplication.getInstance().getFilesDir() + File.separator + "object");

		imageCache = new BitmapCache((int) (effectiveMaxMemory * 0.3F),
				CoreApplication.getInstance().getDataCacheDir() + "image");
		UserInfo account = CurrentUserManager.getCurrentUser();
		// With no current user the sub cache stays null until initObjectSubCache is called.
		if (account != null) {
			initObjectSubCache(account.getShortJid());
		}
	}

	public static void clearAll(final Context context, final Runnable callback) {
		ToastUtils.showProgressDialog(context,
				LibApplication.getStringRes(R.string.clear_last_server_data),
				true, true);
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// Every deletion is attempted even when an earlier one failed; failures are only
				// written to the log file, not passed to the caller.
				boolean del_cache = FileUtils.deleteFile(context.getCacheDir());
				boolean del_innerfile = FileUtils.deleteFile(context
						.getFilesDir());
				boolean del_database = FileUtils
						.deletePath("/data/data/" + context.getPackageName()
								+ "/databases");
				boolean del_shared_pre = FileUtils.deletePath("/data/data/"
						+ context.getPackageName() + "/shared_prefs");
				boolean del_external_cache = FileUtils
						.deletePath(LibApplication.getInstance()
								.getDataCacheDir());
				if (!del_cache || !del_innerfile || !del_database
						|| !del_shared_pre || !del_external_cache) {
					StringBuilder builder = new StringBuilder();
					if (!del_cache) {
						builder.append("del cache dir fail\n");
					}
					if (!del_innerfile) {
						builder.append("del inner file fail\n");
					}
					if (!del_database) {
						builder.append("del database file fail\n");
					}
					if (!del_shared_pre) {
						builder.append("del shared_prefs fail\n");
					}
					if (!del_external_cache) {
						builder.append("del external cache fail\n");
					}
					if (builder.length() > 0) {
						Logger.errorToFile("clear", builder.toString(),
								builder.toString());
					}
				}
				// Clears the in-memory cache contents as well as the deleted files.
				clearDisk();
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Runs on the main thread after the wipe, so the caches are recreated before the
				// callback runs.
				CacheManager.init();
				ToastUtils.dismissProgressDialog();
				if (callback != null) {
					callback.run();
				}
			}
		}.execute();
	}

	public static void initObjectSubCache(String fJid) {
		// The previous sub cache is cleared before it is replaced.
		clearObjectSubCache();
		long effectiveMaxMemory = Runtime.getRuntime().maxMemory();
		objectSubCache = new TwoLevelCache(
				(int) (effectiveMaxMemory * 0.02F),
				CoreApplication.getInstance().getFilesDir() + File.separator + "object"
						+ File.separator + fJid);
	}

	public static TwoLevelCache getObjectCache() {
		return objectCache;
	}

	public static TwoLevelCache getObjectSubCache() {
		return objectSubCache;
	}

	public static BitmapCache getImageCache() {
		return imageCache;
	}

	/**
	 * 清内存
	 */
	public static void clearMemory() {
		objectCache.trimMemory();
		imageCache.trimMemory();
		// The sub cache is still null when no user was set up at init.
		if (objectSubCache != null) {
			objectSubCache.trimMemory();
		}
	}

	/**
	 * 清所有缓存
	 */
	public static void clearDisk() {
		objectCache.clearMemory();
		imageCache.evictAll();
		clearObjectSubCache();
	}

	private static void clearObjectSubCache() {
		if (objectSubCache != null) {
			objectSubCache.clearMemory();
		}
	}
}

/*
 * Lazily creates one shared BoundedThreadPool for image downloads. getInstance is synchronized so
 * racing first calls get the same pool, and clearQueue empties the executor's queue of tasks not
 * yet started.
 */
package com.galrarel.android.hotchat.core.cache;

import com.galrarel.android.hotchat.lib.thread.BoundedThreadPool;

public class DownloadExecutor extends BoundedThreadPool {
	private DownloadExecutor() {
		super(1, 20);
	}

	private static DownloadExecutor instance = null;

	/**
	 * 判断单例类是否被创建
	 */
	public static boolean isCreated() {
		return instance != null;
	}

	/**
	 * 获得单例类
	 */
	public static synchronized DownloadExecutor getInstance() {
		if (instance == null)
			instance = new DownloadExecutor();
		return instance;
	}

	public void clearQueue() {
		mThreadPoolExecutor.getQueue().clear();
	}
}

/*
 * Lazily creates one shared BoundedThreadPool that runs bitmap decoding and TwoLevelCache disk
 * writes; isCreated checks for it without creating it.
 */
package com.galrarel.android.hotchat.core.cache;

import com.galrarel.android.hotchat.lib.thread.BoundedThreadPool;

public class ImageExecutor extends BoundedThreadPool {

	private ImageExecutor() {
		super(1, 20);

	}

	private static ImageExecutor instance = null;

	public static boolean isCreated() {
		return instance != null;
	}

	public static ImageExecutor getInstance() {
		if (instance == null)
			instance = new ImageExecutor();
		return instance;
	}
}

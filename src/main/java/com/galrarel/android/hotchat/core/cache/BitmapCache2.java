/*
 * Keeps decoded local image files in a shared LruCache. Each entry is keyed by the MD5 of the
 * path, then a sample-size value, then an optional transform suffix. loadBitmap works on the
 * calling thread, while loadAsync queues a LoadTask on ImageExecutor that posts a DeliverTask back
 * through the Handler. Both first probe findCachedBitmap, which relies on the source size that
 * memoryIndex recorded at decode time. On a miss they decode, optionally transform and store the
 * result.
 */
package com.galrarel.android.hotchat.core.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;

import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;

import java.io.File;
import java.util.Hashtable;

public class BitmapCache2 {

	private LruCache<String, Bitmap> memoryCache;
	/**
	 * Records the source size per path hash at each decode; without an entry, findCachedBitmap
	 * misses even when the bitmap is still in memoryCache.
	 */
	private final Hashtable<String, BitmapUtils.ImageSize> memoryIndex = new Hashtable<String, BitmapUtils.ImageSize>();
	/**
	 * Handler() binds to the constructing thread's looper, so this object must be built on a
	 * thread that has one, and listeners are called there.
	 */
	private Handler handler;

	public BitmapCache2(LruCache<String, Bitmap> memoryCache) {
		this.memoryCache = memoryCache;
		handler = new Handler();
	}

	/**
	 * Scale 1 or 2 crops to a square, 3 scales to width by height, and any other value, 0
	 * included, returns null, which callers take as keeping the decoded bitmap unchanged.
	 */
	private Bitmap transform(Bitmap result, int width, int height, int scale) {
		Bitmap bitmap = null;
		switch (scale) {
		case 1:
		case 2:
			bitmap = BitmapUtils.cropToSquare(result, scale, true);
			break;
		case 3:
			bitmap = BitmapUtils.scaleBitmap(result, width, height, true);
			break;
		default:
			break;
		}
		return bitmap;
	}

	private Bitmap findCachedBitmap(String key, int width, int height, int scale) {
		Bitmap bitmap = null;
		BitmapUtils.ImageSize imgSize = memoryIndex.get(key);
		if (imgSize != null) {
			// A hit needs calculateScaleRatio, fed the recorded and requested sizes, to give the
			// same value that the decode stored as its sample size.
			String sizeKey = key
					+ BitmapUtils.calculateScaleRatio(imgSize.getWidth(),
							imgSize.getHeight(), width, height, true);
			bitmap = memoryCache.get(sizeKey);
			// A square plain entry is returned as is; with a nonzero scale, a missing or
			// non-square plain entry falls back to the transformed one, so scale 2 reads key +
			// ratio + "_2".
			if (scale != 0
					&& !(bitmap != null && bitmap.getWidth() == bitmap
							.getHeight())) {

				bitmap = memoryCache.get(sizeKey + "_" + scale);
			}
		}
		return bitmap;
	}

	public Bitmap getCachedBitmap(String file, int width, int height, int scale) {
		String key = FileUtils.getMd5(new File(file).getAbsolutePath());
		return findCachedBitmap(key, width, height, scale);
	}

	public void evict(String file) {
		String key = FileUtils.getMd5(new File(file).getAbsolutePath());
		memoryIndex.remove(key);
		LruCache<String, Bitmap> cache = memoryCache;
		// Covers every key a load writes for sample sizes 1 to 6, either plain or with a transform
		// suffix of _1 to _3.
		for (int i = 1; i <= 6; i++) {
			cache.remove(key + i);
			cache.remove(key + i + "_1");
			cache.remove(key + i + "_2");
			cache.remove(key + i + "_3");
		}
	}

	public void loadAsync(String file, int width, int height,
			BitmapCache.BitmapCallback listener, int scale) {
		LoadRequest request = new LoadRequest(file, width, height, listener);
		request.priority = scale;
		ImageExecutor.getInstance().execute(new LoadTask(request));
	}

	public Bitmap loadBitmap(String file, int width, int height, int scale) {
		Bitmap bitmap = findCachedBitmap(FileUtils.getMd5(file), width, height,
				scale);
		if (bitmap == null) {
			BitmapUtils.DecodedBitmap result = BitmapUtils.decodeBitmap(file,
					width, height);
			if (result != null) {
				bitmap = result.getBitmap();
				String suffix = "";
				Bitmap newBmp = transform(bitmap, width, height, scale);
				if (newBmp != null && newBmp != bitmap) {
					suffix = "_" + scale;
					bitmap = newBmp;
				}
				String key = FileUtils.getMd5(file);
				memoryIndex.put(key, result.getSize());
				memoryCache.put(key + result.getSampleSize() + suffix, bitmap);
			}
		}
		return bitmap;
	}

	class LoadRequest {
		String key;
		String path;
		int width;
		int height;
		int priority;
		BitmapCache.BitmapCallback listener;

		LoadRequest(String file, int width, int height,
				BitmapCache.BitmapCallback listener) {
			this.path = new File(file).getAbsolutePath();
			this.width = width;
			this.height = height;
			this.listener = listener;
			this.key = FileUtils.getMd5(this.path);
		}
	}

	class LoadTask implements Runnable {
		LoadRequest request;

		LoadTask(LoadRequest req) {
			this.request = req;
		}

		@Override
		public void run() {
			Bitmap bitmap = findCachedBitmap(request.key, request.width,
					request.height, request.priority);
			if (bitmap != null) {
				handler.post(new DeliverTask(request, bitmap));
			} else {
				BitmapUtils.DecodedBitmap result = BitmapUtils.decodeBitmap(
						request.path, request.width, request.height);

				if (result != null) {
					bitmap = result.getBitmap();
					String suffix = "";
					Bitmap newBmp = transform(bitmap, request.width,
							request.height, request.priority);
					if (newBmp != null && newBmp != bitmap) {
						suffix = "_" + request.priority;
						bitmap = newBmp;
					}
					memoryIndex.put(request.key, result.getSize());
					memoryCache.put(request.key + result.getSampleSize()
							+ suffix, bitmap);
					handler.post(new DeliverTask(request, bitmap));
				} else {
					handler.post(new DeliverTask(request, null));
				}
			}
		}
	}

	class DeliverTask implements Runnable {
		LoadRequest request;
		Bitmap bitmap;

		DeliverTask(LoadRequest request, Bitmap bitmap) {
			this.request = request;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			request.listener.onBitmapReady(request.path, request.width,
					request.height, bitmap);
		}
	}
}

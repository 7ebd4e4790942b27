/*
 * Fetches images by URL through a disk cache under cacheDir and a shared in-memory LruCache, with
 * one entry per URL hash and size level. loadBitmapWithCallback starts with a DownloadTask on
 * DownloadExecutor, which downloads only when the file is missing and then queues a DecodeTask on
 * ImageExecutor. loadBitmap starts straight at DecodeTask with downloaded already true, so it
 * never downloads. DecodeTask probes memory, then decodes and caches. The downloaded flag stops it
 * from queueing another download once one has been tried. Results reach the listener through the
 * Handler.
 */
package com.galrarel.android.hotchat.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;

import com.galrarel.android.hotchat.lib.net.http.HttpResult;
import com.galrarel.android.hotchat.lib.net.http.HttpUtil;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;

import java.io.File;
import java.lang.ref.SoftReference;

public class ImageLoader {
	private LruCache<String, Bitmap> memoryCache;
	private Handler handler;
	private String cacheDir;

	public ImageLoader(LruCache<String, Bitmap> memoryCache, String cacheDir) {
		this.memoryCache = memoryCache;
		this.cacheDir = cacheDir;
		// Bound to the constructing thread's looper, which is where DeliverTask calls the
		// listener.
		handler = new Handler();
	}

	private static final int[] SIZE_THRESHOLDS = new int[] { 160, 600, 1440 };

	private static final int[] SIZE_LEVELS = new int[] { 80, 320, 640, 1 };

	/**
	 * Buckets a pixel size so nearby sizes share one cache key and file: 100 maps to 80, 161 and
	 * 600 to 320, 601 to 640, and anything above 1440 to 1.
	 */
	private int mapSizeLevel(int size) {
		if (size <= SIZE_THRESHOLDS[0]) {
			return SIZE_LEVELS[0];
		}
		if (size <= SIZE_THRESHOLDS[1]) {
			return SIZE_LEVELS[1];
		}
		if (size <= SIZE_THRESHOLDS[2]) {
			return SIZE_LEVELS[2];
		}
		return SIZE_LEVELS[3];
	}

	private Bitmap findCachedBitmap(String key, int scale) {
		Bitmap bitmap = memoryCache.get(key);
		// A square plain entry is returned as is; otherwise a nonzero scale reads the cropped
		// entry stored with the "_" + scale suffix.
		if (scale != 0
				&& !(bitmap != null && bitmap.getWidth() == bitmap.getHeight() ? true
						: false)) {
			bitmap = memoryCache.get(key + "_" + scale);
		}
		return bitmap;
	}

	public Bitmap getBitmap(String url, int size, int scale) {
		return findCachedBitmap(FileUtils.getMd5(url) + mapSizeLevel(size),
				scale);
	}

	public void loadBitmapWithCallback(String url, int size,
			BitmapCache.BitmapCallback listener, int scale,
			BitmapCache.ProgressListener callback) {
		ImageRequest imageRequest = new ImageRequest(url, mapSizeLevel(size),
				listener);

		imageRequest.scale = scale;
		// Held softly, so the progress listener can be collected under memory pressure;
		// getCallback then returns null and the notify methods skip it.
		imageRequest.callbackRef = new SoftReference<BitmapCache.ProgressListener>(
				callback);

		DownloadExecutor.getInstance().execute(new DownloadTask(imageRequest));
	}

	public void loadBitmap(String url, int size,
			BitmapCache.BitmapCallback listener, int scale) {
		ImageRequest imageRequest = new ImageRequest(url, mapSizeLevel(size),
				listener);
		imageRequest.downloaded = true;
		imageRequest.scale = scale;
		ImageExecutor.getInstance().execute(new DecodeTask(imageRequest));
	}

	class ImageRequest {
		String filePath;
		String url;
		int size;
		int scale;
		String key;
		BitmapCache.BitmapCallback listener;
		boolean downloaded;
		SoftReference<BitmapCache.ProgressListener> callbackRef;

		ImageRequest(String url, int size, BitmapCache.BitmapCallback listener) {
			this.url = url;
			this.key = FileUtils.getMd5(url);
			this.listener = listener;
			this.size = size;
			// cacheDir is joined directly to the hash, so it needs a trailing separator; each URL
			// gets a directory holding one file per size level.
			this.filePath = cacheDir + key + File.separatorChar + size;
		}

		BitmapCache.ProgressListener getCallback() {
			if (callbackRef != null) {
				return callbackRef.get();
			} else {
				return null;
			}
		}
	}

	class DecodeTask implements Runnable {
		ImageRequest request;

		DecodeTask(ImageRequest request) {
			this.request = request;
		}

		private Bitmap decodeFile(String file) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(file);
				// A file that fails to decode is deleted, so while downloaded is still false the
				// following DownloadTask fetches it again.
				if (bitmap == null) {
					FileUtils.deletePath(file);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// After running out of memory, marking the request downloaded makes run deliver
				// null instead of downloading again.
				request.downloaded = true;
			}
			return bitmap;
		}

		private Bitmap decodeAndCache(String file, int size, int scale) {
			Bitmap bitmap = decodeFile(file);
			if (bitmap != null) {
				String suffix = "";
				if (scale != 0) {
					Bitmap bitmap2 = BitmapUtils.cropToSquare(bitmap, scale,
							true);
					// The suffix is added only when cropping produced a new object, which matches
					// what findCachedBitmap looks up.
					if (bitmap2 != bitmap) {
						suffix = "_" + scale;
						bitmap = bitmap2;
					}
				}
				memoryCache.put(request.key + size + suffix, bitmap);
			}
			return bitmap;
		}

		@Override
		public void run() {
			Bitmap bitmap = findCachedBitmap(request.key + request.size,
					request.scale);
			if (bitmap != null) {
				handler.post(new DeliverTask(request, bitmap));
			} else {
				bitmap = decodeAndCache(request.filePath, request.size,
						request.scale);
				if (bitmap != null) {
					handler.post(new DeliverTask(request, bitmap));
				} else if (request.downloaded) {
					handler.post(new DeliverTask(request, null));
				} else {
					DownloadExecutor.getInstance().execute(
							new DownloadTask(request));
				}
			}
		}
	}

	class DownloadTask implements Runnable {

		ImageRequest request;

		DownloadTask(ImageRequest request) {
			this.request = request;
		}

		void notifyStarted() {
			BitmapCache.ProgressListener callback = request.getCallback();
			if (callback != null) {
				callback.onStart();
			}
		}

		void notifyDownloading(int contentLength) {
			BitmapCache.ProgressListener callback = request.getCallback();
			if (callback != null) {
				callback.onLength(contentLength);
			}
		}

		void notifyDownloadProgress(int totalLength, int contentLength) {
			BitmapCache.ProgressListener callback = request.getCallback();
			if (callback != null) {
				callback.onProgress(totalLength, contentLength);
			}
		}

		void notifyFailed() {
			BitmapCache.ProgressListener callback = request.getCallback();
			if (callback != null) {
				callback.onRequestFailed();
			}
		}

		void notifySucceeded(int totalLength) {
			BitmapCache.ProgressListener callback = request.getCallback();
			if (callback != null) {
				callback.onSuccess(totalLength);
			}
		}

		void notifyError(int totalLength) {
			BitmapCache.ProgressListener callback = request.getCallback();
			if (callback != null) {
				callback.onFailure(totalLength);
			}
		}

		@Override
		public void run() {
			String filePath = request.filePath;
			// size level 1 requests the image without a width parameter
			String url = request.size == 1 ? request.url : request.url + "?w="
					+ request.size;
			if (FileUtils.fileExists(filePath)) {
				ImageExecutor.getInstance().execute(new DecodeTask(request));
			} else {
				notifyStarted();
				// Writing to a temp file and then renaming keeps a partial download away from
				// filePath, where fileExists and DecodeTask would treat it as complete.
				final String tempFile = filePath + ".tmp";
				HttpResult result = HttpUtil.get(url, null);
				if (result != null && result.getStatusCode() == 200) {
					final int length = result.getContentLength();
					notifyDownloading(length);
					try {
						FileUtils.copyToFile(result.getContent(), tempFile,
								new FileUtils.ProgressListener() {
									@Override
									public void onProgress(int progress) {
										notifyDownloadProgress(progress, length);
									}
								});
						notifySucceeded(length);
						FileUtils.renameFile(tempFile, filePath);
					} catch (Exception e) {
						e.printStackTrace();
						notifyError(length);
					} finally {
						try {
							result.getContent().close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					// Clears a temp file left behind when the copy threw.
					FileUtils.deletePath(tempFile);
				} else {
					notifyFailed();
				}
				// Whatever the outcome, the decode runs once more with downloaded set, which
				// either decodes the new file or delivers null.
				request.downloaded = true;
				ImageExecutor.getInstance().execute(new DecodeTask(request));
			}
		}
	}

	class DeliverTask implements Runnable {
		ImageRequest request;
		Bitmap bitmap;

		DeliverTask(ImageRequest request, Bitmap result) {
			this.request = request;
			this.bitmap = result;
		}

		@Override
		public void run() {
			// The listener gets the size level, such as 320 or 1, as width and 0 as height, not
			// the size first requested.
			request.listener.onBitmapReady(request.url, request.size, 0, bitmap);
		}
	}
}

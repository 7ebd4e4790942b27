/*
 * Keeps serializable values under CacheKey names in an LruCache that loads misses from a file
 * named by the MD5 of the key string. Puts go to memory at once and to disk later on
 * ImageExecutor. pendingWrites holds the latest value per key under the object's monitor, so a
 * queued write is skipped if a newer put or a remove came first.
 */
package com.galrarel.android.hotchat.core.cache;

import android.util.LruCache;

import com.galrarel.android.hotchat.lib.util.DebugUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TwoLevelCache {
	private LruCache<String, Object> memoryCache;
	private String cacheDir;
	private final Map<String, Object> pendingWrites = new HashMap<String, Object>();

	public TwoLevelCache(int maxSize, String dir) {
		// Entries implementing Sized report their own size and others are measured by
		// DebugUtils.sizeOf, so maxSize is in those units; create returns what is read from disk,
		// and a null read leaves the key absent.
		memoryCache = new LruCache(maxSize) {
			protected Object loadFromDisk(String key) {
				return readFromDisk(toFilePath(key));
			}

			protected int entrySize(String key, Object value) {
				if (value instanceof Sized) {
					return ((Sized) value).getSize();
				} else {
					return DebugUtils.sizeOf(value);
				}
			}

			@Override
			protected Object create(Object key) {
				return loadFromDisk((String) key);
			}

			@Override
			protected int sizeOf(Object key, Object value) {
				return entrySize((String) key, value);
			}
		};
		if (dir.endsWith(File.separator)) {
			cacheDir = dir;
		} else {
			cacheDir = dir + File.separatorChar;
		}
		FileUtils.createDir(dir);
	}

	private String toFilePath(String key) {
		return cacheDir + FileUtils.getMd5(key);
	}

	public synchronized Object get(CacheKey key) {
		return memoryCache.get(key.getValue());
	}

	public synchronized Object put(final CacheKey key, final Object value) {
		pendingWrites.put(key.getValue(), value);
		ImageExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String k = key.getValue();
				synchronized (TwoLevelCache.this) {
					// Example: put A then B before A's task runs; A's task sees B and returns, and
					// B's task writes B.
					if (pendingWrites.get(k) != value) {
						return;
					}
					pendingWrites.remove(k);
					writeToDisk(toFilePath(k), value);
				}
			}
		});
		return memoryCache.put(key.getValue(), value);
	}

	protected Object readFromDisk(String path) {
		synchronized (this) {
			return FileUtils.readFileObject(path);
		}
	}

	public synchronized void clearMemory() {
		try {
			memoryCache.evictAll();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	protected void writeToDisk(String path, Object value) {
		synchronized (this) {
			FileUtils.writeFileObject(path, value);
		}
	}

	public synchronized void trimMemory() {
		try {
			// Halves the current total, in sizeOf units, evicting the least recently used entries.
			memoryCache.trimToSize(memoryCache.size() / 2);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean contains(CacheKey key) {
		return get(key) != null;
	}

	public synchronized void remove(CacheKey key) {
		memoryCache.remove(key.getValue());
		pendingWrites.remove(key.getValue());
		FileUtils.deletePath(toFilePath(key.getValue()));
	}
}

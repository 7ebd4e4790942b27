/*
 * Facade over three loaders that share one LruCache: ImageLoader in diskLoader, NetworkImageLoader
 * in networkLoader and BitmapCache2 in memoryLoader. Synchronous getters only look up already
 * cached results. loadBitmapWithCallback with disk set chains the loaders, moving to the next one
 * each time a bitmap comes back null. The constructor adds a trailing separator to the cache
 * directory, because the loaders build file paths by plain string concatenation.
 */
package com.galrarel.android.hotchat.core.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;

import java.io.File;
import java.util.UUID;

public class BitmapCache {
    public interface BitmapCallback {
        void onBitmapReady(String url, int width, int height, Bitmap bmp);
    }

    public interface FileCallback {
        void onFileReady(String url, String path, boolean alreadyExists, boolean success);
    }

    public interface ProgressListener {
        void onStart();
        void onLength(int length);
        void onProgress(int progress, int max);
        void onRequestFailed();
        void onSuccess(int length);
        void onFailure(int length);
    }

    /**
     * The limit is measured in the units returned by BitmapUtils.getBitmapByteSize, summed over
     * the entries.
     */
    private LruCache<String, Bitmap> memCache;
    private String cacheDir;

    private NetworkImageLoader networkLoader;
    private ImageLoader diskLoader;
    private BitmapCache2 memoryLoader;
    public BitmapCache(int limit, String cacheDir) {
        memCache = new LruCache<String, Bitmap>(limit) {
            protected int sizeOfBitmap(String key, Bitmap value) {
                int itemSize = BitmapUtils.getBitmapByteSize(value);
                // A reported size of zero is counted as 1, so every entry uses some of the budget
                // and the cache cannot grow without bound.
                return itemSize == 0 ? 1 : itemSize;
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }
        };

        // Example: "/cache/img" becomes "/cache/img/", so the loaders can append keys directly.
        if (!cacheDir.endsWith(File.separator)) {
            cacheDir += File.separatorChar;
        }
        FileUtils.createDir(cacheDir);
        this.cacheDir = cacheDir;

        networkLoader = new NetworkImageLoader(memCache, cacheDir);
        diskLoader = new ImageLoader(memCache, cacheDir);
        memoryLoader = new BitmapCache2(memCache);
    }

    public Bitmap getBitmap(String url, int width, int height, int sample) {
        // Tries diskLoader's synchronous lookup first; only on null does it ask networkLoader,
        // whose getBitmap reads memCache only and does no file or network work.
        Bitmap bmp = diskLoader.getBitmap(url, width, sample);
        return bmp == null ? networkLoader.getBitmap(url, width, height, sample) : bmp;
    }

    public synchronized void evictAll() {
        memCache.evictAll();
    }

    public void removeFromMemory(String url) {
        memoryLoader.evict(url);
    }

    public void loadBitmap(String url, int width, int height,
                           BitmapCallback callback, int sample) {
        memoryLoader.loadAsync(url, width, height, callback, sample);
    }

    public void loadBitmapWithCallback(final String url, final int width, final int height,
                                       final BitmapCallback callback, boolean disk,
                                       final int sample, final ProgressListener listener) {
        // Chain: diskLoader; if that gives null, networkLoader's decode-only path; if that also
        // gives null, diskLoader's callback path with the progress listener.
        if (disk) {
            diskLoader.loadBitmap(url, width, new BitmapCallback() {
                @Override
                public void onBitmapReady(String loadedUrl, int loadedWidth, int loadedHeight, Bitmap bmp) {
                    if (bmp != null) {
                        callback.onBitmapReady(loadedUrl, loadedWidth, loadedHeight, bmp);
                    } else {
                        // networkLoader.loadBitmap marks its request as already downloaded, so
                        // here it only decodes an existing file and never fetches. The original
                        // width, height and sample are passed on rather than the loaded values.
                        networkLoader.loadBitmap(loadedUrl, width, height, new BitmapCallback() {
                            @Override
                            public void onBitmapReady(String netUrl, int netWidth, int netHeight, Bitmap netBmp) {
                                if (netBmp != null) {
                                    callback.onBitmapReady(netUrl, netWidth, netHeight, netBmp);
                                } else {
                                    diskLoader.loadBitmapWithCallback(netUrl, width, callback, sample, listener);
                                }
                            }
                        }, sample);
                    }
                }
            }, sample);
        } else {
            // Without disk, networkLoader may download the URL once when no decodable file exists.
            networkLoader.loadBitmapWithListener(url, width, height, callback, sample, listener);
        }
    }

    public void loadFile(String url, FileCallback callback, ProgressListener listener) {
        networkLoader.loadFile(url, callback, listener);
    }

    public Bitmap getMemoryBitmap(String url, int width, int height, int sample) {
        return memoryLoader.getCachedBitmap(url, width, height, sample);
    }

    public String getFilePath(String url) {
        return networkLoader.getFilePath(url);
    }

    public synchronized void trimMemory() {
        int size = memCache.size();
        // Halves the current total. Example: 8 MB in use is trimmed to 4 MB by evicting the least
        // recently used entries.
        memCache.trimToSize(size / 2);
    }

    public Bitmap getThumbnail(String url, int width, int height, int sample) {
        return memoryLoader.loadBitmap(url, width, height, sample);
    }

    public String createTempFilePath() {
        String path = cacheDir + "temp";
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        // Returns a random name inside cacheDir/temp; only the directory is created, not the file.
        return path + File.separatorChar + UUID.randomUUID();
    }
}

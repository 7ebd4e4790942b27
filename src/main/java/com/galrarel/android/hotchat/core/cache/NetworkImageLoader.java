/*
 * Loads bitmaps and files by URL, using the URL's MD5 as the key and cacheDir/<key>/1 as the raw
 * download. Decoded bitmaps go into the shared LruCache under the key plus the decoder's sample
 * size, plus "_" and the sample when a square crop was made. DecodeTask runs on ImageExecutor: it
 * checks memory, then decodes the file. If no file can be decoded and no download was tried yet,
 * it hands the request to DownloadTask on DownloadExecutor. DownloadTask fetches into a .tmp file,
 * renames it, then queues DecodeTask or MediaScanTask again. Results are posted to mainHandler.
 */
package com.galrarel.android.hotchat.core.cache;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.util.LruCache;

import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.net.http.HttpResult;
import com.galrarel.android.hotchat.lib.net.http.HttpUtil;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class NetworkImageLoader {
    private Handler mainHandler;
    private LruCache<String, Bitmap> memCache;
    private String cacheDir;

    public NetworkImageLoader(LruCache<String, Bitmap> cache, String cacheDir) {
        memCache = cache;
        this.cacheDir = cacheDir;
        // Bound to the constructing thread's looper; every DeliverTask and MediaScanTask result is
        // delivered there.
        mainHandler = new Handler();
    }

    /**
     * Maps each key to the original image size recorded at decode time, so the memory key can be
     * recomputed later. A key absent here gives a memory miss even when a file exists. Hashtable
     * is used because executor threads and callers access it at the same time.
     */
    private final Hashtable<String, BitmapUtils.ImageSize> fileInfos = new Hashtable<>();

    private Bitmap getCachedBitmap(String key, int width, int height, int sample) {
        BitmapUtils.ImageSize info = fileInfos.get(key);
        Bitmap bmp = null;
        if (info != null) {
            // Example: original 1000x800 requested at 250x200; if calculateScaleRatio yields 4,
            // the lookup key is key+"4".
            String s = key + BitmapUtils.calculateScaleRatio(info.getWidth(), info.getHeight(), width, height, true);
            bmp = memCache.get(s);
            // A hit counts when no crop was asked for, or when the plain entry is already square
            // (cropToSquare then made no new bitmap, so no suffix was stored). Otherwise it
            // retries with "_"+sample.
            boolean found = sample == 0 || (bmp != null && bmp.getWidth() == bmp.getHeight());
            if (!found) {
                bmp = memCache.get(s + "_" + sample);
            }
        }
        return bmp;
    }

    /**
     * One request carries either a BitmapCallback or a FileCallback; usesFileCallback decides
     * whether a finished download goes to decoding or to media scanning.
     */
    class LoadRequest {
        String key;
        String url;
        String filePath;
        int width, height;
        int sample;
        BitmapCache.BitmapCallback callback;
        boolean downloaded;
        BitmapCache.FileCallback fileCallback;
        boolean usesFileCallback;
        String dstPath;

        /**
         * Held softly so a pending download does not keep the listener alive; progress calls
         * simply stop once it is collected.
         */
        SoftReference<BitmapCache.ProgressListener> listenerRef;
        LoadRequest(String url, int width, int height, BitmapCache.BitmapCallback callback) {
            this.url = url;
            this.width = width;
            this.height = height;
            this.callback = callback;

            key = FileUtils.getMd5(url);
            // getFilePath receives the MD5 key here, giving cacheDir + key + "/1".
            filePath = getFilePath(key);
        }

        LoadRequest(String url, BitmapCache.FileCallback callback) {
            usesFileCallback = true;
            this.url = url;
            this.fileCallback = callback;

            key = FileUtils.getMd5(url);
            filePath = getFilePath(key);
            // Destination copy for the file path: the library image directory plus key + ".jpg";
            // loadFile checks it first.
            dstPath = LibApplication.getInstance().getImageDir() + key + ".jpg";
        }

        BitmapCache.ProgressListener getListener() {
            return listenerRef != null ? listenerRef.get() : null;
        }
    }

    public Bitmap getBitmap(String url, int width, int height, int sample) {
        String key = FileUtils.getMd5(url);
        return getCachedBitmap(key, width, height, sample);
    }

    public String getFilePath(String url) {
        // Example: cacheDir "/c/" and argument "ab12" give "/c/ab12/1".
        return cacheDir + url + File.separatorChar + "1";
    }

    class DecodeTask implements Runnable {
        LoadRequest request;

        DecodeTask(LoadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            Bitmap bmp = getCachedBitmap(request.key, request.width, request.height, request.sample);
            if (bmp != null) {
                mainHandler.post(new DeliverTask(request, bmp));
            } else {
                BitmapUtils.DecodedBitmap decoded = BitmapUtils.decodeBitmap(
                        request.filePath, request.width, request.height);
                if (decoded != null) {
                    Bitmap scaled = decoded.getBitmap();
                    String sz = "";
                    if (request.sample != 0) {
                        // cropToSquare returns the same bitmap when no crop is needed; the suffix
                        // is added only for a new bitmap, matching the square check in
                        // getCachedBitmap.
                        Bitmap bmp2 = BitmapUtils.cropToSquare(scaled, request.sample, true);
                        if (bmp2 != scaled) {
                            scaled = bmp2;
                            sz = "_" + request.sample;
                        }
                    }

                    fileInfos.put(request.key, decoded.getSize());
                    // The stored key uses the decoder's sample size, while lookups recompute it
                    // with calculateScaleRatio; the two must agree, or every lookup misses.
                    memCache.put(request.key + decoded.getSampleSize() + sz, scaled);
                    mainHandler.post(new DeliverTask(request, scaled));
                } else {
                    // downloaded set means a fetch was already tried or was not allowed, so null
                    // is delivered instead of looping back into another download.
                    if (request.downloaded) {
                        mainHandler.post(new DeliverTask(request, null));
                    } else {
                        DownloadExecutor.getInstance().execute(new DownloadTask(request));
                    }
                }
            }

        }
    }

    class DownloadTask implements Runnable {
        LoadRequest request;
        DownloadTask(LoadRequest request) {
            this.request = request;
        }

        void notifyStart() {
            BitmapCache.ProgressListener listener = request.getListener();
            if (listener != null) {
                listener.onStart();
            }
        }

        void notifyLength(int length) {
            BitmapCache.ProgressListener listener = request.getListener();
            if (listener != null) {
                listener.onLength(length);
            }
        }

        void notifyProgress(int progress, int max) {
            BitmapCache.ProgressListener listener = request.getListener();
            if (listener != null) {
                listener.onProgress(progress, max);
            }
        }

        void notifyRequestFailed() {
            BitmapCache.ProgressListener listener = request.getListener();
            if (listener != null) {
                listener.onRequestFailed();
            }
        }

        void notifySuccess(int length) {
            BitmapCache.ProgressListener listener = request.getListener();
            if (listener != null) {
                listener.onSuccess(length);
            }
        }

        void notifyFailure(int length) {
            BitmapCache.ProgressListener listener = request.getListener();
            if (listener != null) {
                listener.onFailure(length);
            }
        }

        @Override
        public void run() {
            String path = request.filePath;
            String url = request.url;
            // The file may already exist, for example from an earlier request for the same URL, so
            // the network is skipped.
            if (FileUtils.fileExists(path)) {
                request.downloaded = true;
                if (!request.usesFileCallback) {
                    ImageExecutor.getInstance().execute(new DecodeTask(request));
                } else {
                    ImageExecutor.getInstance().execute(new MediaScanTask(request));
                }
            } else {
                notifyStart();
                // Writes to .tmp and renames only after a full copy, so a partial file is never
                // seen at the final path.
                final String tmp = path + ".tmp";
                HttpResult result = HttpUtil.get(url, null);
                // Only status 200 is accepted; any other status or a null result reports
                // onRequestFailed. Success is reported before the rename.
                if (result != null && result.getStatusCode() == 200) {
                    final int total = result.getContentLength();
                    notifyLength(total);
                    try {
                        FileUtils.copyToFile(result.getContent(), tmp, new FileUtils.ProgressListener() {
                            @Override
                            public void onProgress(int progress) {
                                notifyProgress(progress, total);
                            }
                        });
                        notifySuccess(total);
                        FileUtils.renameFile(tmp, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyFailure(total);
                    } finally {
                        try {
                            result.getContent().close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Removes any leftover .tmp after a failed copy or rename.
                    FileUtils.deletePath(tmp);
                } else {
                    notifyRequestFailed();
                }

                // Whatever the outcome, the request is marked downloaded and requeued, and the
                // next task reports null or failure when no file exists.
                request.downloaded = true;
                if (!request.usesFileCallback) {
                    ImageExecutor.getInstance().execute(new DecodeTask(request));
                } else {
                    ImageExecutor.getInstance().execute(new MediaScanTask(request));
                }
            }
        }
    }

    class MediaScanTask implements Runnable {
        LoadRequest request;
        /**
         * Stays false unless the copy succeeded; it is passed to the callback as the success flag.
         */
        boolean scanned;
        MediaScanTask(LoadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Copies the cached file to dstPath, then asks the platform media scanner to index
            // that copy.
            if (FileUtils.fileExists(request.filePath) &&
                    FileUtils.copyFile(request.filePath, request.dstPath)) {
                MediaScannerConnection.scanFile(LibApplication.getInstance(),
                        new String[] { request.dstPath }, null, null);
                scanned = true;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.fileCallback.onFileReady(request.url, request.dstPath, false, scanned);
                }
            });
        }
    }

    public void loadBitmap(String url, int width, int height, BitmapCache.BitmapCallback callback, int sample) {
        LoadRequest request = new LoadRequest(url, width, height, callback);
        // Decode-only: memory or an existing file is used, never the network.
        request.downloaded = true;
        request.sample = sample;

        ImageExecutor.getInstance().execute(new DecodeTask(request));
    }

    public void loadBitmapWithListener(String url, int width, int height,
                                       BitmapCache.BitmapCallback callback, int sample, BitmapCache.ProgressListener listener) {
        LoadRequest request = new LoadRequest(url, width, height, callback);
        request.sample = sample;
        // downloaded stays false, so a missing file triggers one download with progress reported
        // to the listener.
        request.listenerRef = new SoftReference<>(listener);
        ImageExecutor.getInstance().execute(new DecodeTask(request));
    }

    public void loadFile(String url, BitmapCache.FileCallback callback, BitmapCache.ProgressListener listener) {
        LoadRequest request = new LoadRequest(url, callback);
        request.listenerRef = new SoftReference<>(listener);
        // Three cases. If dstPath already exists, the callback runs at once on the calling thread
        // with alreadyExists true. If only the cached download exists, it is copied and scanned.
        // Otherwise it is downloaded, then copied and scanned.
        if (FileUtils.isFile(request.dstPath)) {
            callback.onFileReady(url, request.dstPath, true, true);
        } else if (FileUtils.isFile(request.filePath)) {
            ImageExecutor.getInstance().execute(new MediaScanTask(request));
        } else {
            DownloadExecutor.getInstance().execute(new DownloadTask(request));
        }
    }

    class DeliverTask implements Runnable {

        LoadRequest request;
        Bitmap bmp;

        DeliverTask(LoadRequest request, Bitmap bmp) {
            this.request = request;
            this.bmp = bmp;
        }

        @Override
        public void run() {
            // Reports the requested width and height, not the bitmap's; the bitmap may be null.
            request.callback.onBitmapReady(request.url, request.width, request.height, bmp);
        }
    }

}

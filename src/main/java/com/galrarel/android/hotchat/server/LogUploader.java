/*
 * Periodically uploads the app's log file to a server endpoint. scheduleUpload runs on the
 * handler's thread and reposts itself after the upload interval for as long as log upload stays
 * enabled. uploadLogs returns early if the last recorded upload time is too recent; otherwise it
 * records the new time and, on a background thread, renames the current log into a staging folder
 * under a timestamped name. It then posts every file in that folder and deletes each one whose
 * parsed reply is non-empty, so files that fail stay there for the next run.
 */
package com.galrarel.android.hotchat.server;

import android.os.Handler;
import android.text.TextUtils;

import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.cache2.CommonAttribute;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.net.http.HttpResult;
import com.galrarel.android.hotchat.lib.net.http.HttpUtil;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.DateUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class LogUploader {
    /**
     * Eagerly created singleton. The constructor builds a Handler, so the class must first be
     * loaded on a thread with a Looper, normally the main thread.
     */
    private static LogUploader instance = new LogUploader();
    /**
     * Staging folder for logs waiting to be sent. It is built by plain string concatenation, so
     * the cache dir string's trailing separator decides the final path.
     */
    private static final String logFolder = LibApplication.getInstance().getDataCacheDir() + "upload_log_folder" + File.separator;
    private Handler handler;

    private LogUploader() {
        handler = new Handler();
    }

    public static LogUploader getInstance() {
        return instance;
    }

    /**
     * Milliseconds between uploads: 60,000 (one minute) in fast mode, otherwise 86,400,000 (one
     * day).
     */
    private int getUploadInterval() {
        return AppConfig.isFastUploadLog() ? 60 * 1000 : 24 * 60 * 60 * 1000;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void uploadLogs() {
        final long now = System.currentTimeMillis();
        // The stored time, not the handler delay, decides whether anything is sent. For example,
        // with the one-day interval and a last upload 10 hours ago, 36,000,000 is below 86,400,000
        // and the method returns.
        if (now - CommonAttribute.loadLastUpdateTime() < getUploadInterval()) {
            return;
        }

        // The time is saved before the upload starts, so a failed run still waits a full interval
        // before the next attempt.
        CommonAttribute.saveLastUpdateTime(now);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The current log is moved into the staging folder first so that the listing below
                // includes it. The second-precision timestamp keeps successive moves from reusing
                // a name.
                FileUtils.renameFile(Logger.logFile, logFolder + DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", now) + "-log.txt");

                File[] files = new File(logFolder).listFiles();
                // listFiles returns null when the folder is missing or unreadable, in which case
                // nothing is sent.
                if (files != null) {
                    for (final File file: files) {
                        InputStream in;
                        HttpResult result = null;
                        try {
                            in = new FileInputStream(file);
                            // If the file cannot be opened, result stays null and the loop moves
                            // on without deleting it.
                            result = HttpUtil.postStream(ApiUrls.UPLOAD_LOG_URL, null, in);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (result != null) {
                            String response = null;
                            try {
                                response = StringUtils.readStream(result.getContent());
                            } catch (java.io.IOException e) {
                                e.printStackTrace();
                            }
                            // Only a non-empty parsed reply counts as success. Otherwise the file
                            // is kept for a later run.
                            response = StringUtils.parseResponse(response);
                            Logger.info("upload log", "" + response);
                            if (!TextUtils.isEmpty(response)) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Entry point: uploads once, subject to the throttle, then reposts itself after the interval.
     * A call made while log upload is disabled ends the chain.
     */
    public void scheduleUpload() {
        if (AppConfig.isLogUpload()) {
            uploadLogs();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleUpload();
                }
            }, getUploadInterval());
        }
    }
}

/*
 * Application subclass that publishes itself as a static singleton and, in onCreate, builds the
 * app's storage directory paths and initialises shared utilities in a fixed order. Static helpers
 * such as getStringRes read resources through that singleton, so they work only after onCreate has
 * stored it. The directory getters return null until onCreate has filled in the paths. Thread-pool
 * tuning, screen metrics, toasts, JSON, phone, network, configuration and logging setup all run
 * once during start-up.
 */
package com.galrarel.android.hotchat.lib;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.galrarel.android.hotchat.lib.thread.NamedThreadFactory;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.lib.util.DebugUtils;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.MacAddressUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * lib Application
 */
public class LibApplication extends Application {


    /**
     * Resolves the string through the singleton, so calling this before onCreate fails because
     * instance is still null.
     */
    public static String getStringRes(int resId) {
        return getInstance().getString(resId);
    }

    public static String getStringFormat(int resId, Object... args) {
        return getInstance().getString(resId, args);
    }


    /**
     * SingleTon Instance
     */
    private static LibApplication instance;

    /**
     * Main thread Handler
     */
    protected Handler mainHandler = new Handler();

    /**
     * App root directory
     */
    private String rootDir;

    /**
     * Image and video directories
     */
    private String imageDir;
    private String videoDir;

    /**
     * Application cache files
     */
    private String cacheDir;

    /**
     * Application internal data files
     */
    private String appCacheDir;

    public static LibApplication getInstance() {
        return instance;
    }

    public void initDirectories() {

    }

    public String getImageDir() {
        return imageDir;
    }

    public String getVideoDir() {
        return videoDir;
    }

    public String getAppCacheDir() {
        return appCacheDir;
    }

    public String getDataCacheDir() {
        return cacheDir;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that the static helpers already work for the utilities initialised
        // below.
        instance = this;

        // Every directory ends with a separator so callers can append a file name, e.g.
        // ".../GalraRelHotChat/image/" + "a.jpg".
        rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "GalraRelHotChat" + File.separator;

        imageDir = rootDir + "image" + File.separator;
        videoDir = rootDir + "video" + File.separator;

        cacheDir = rootDir + "cache" + File.separator;
        // Unlike the other paths, this is the app-private cache directory from
        // Context.getCacheDir, not a path under external storage.
        appCacheDir = getCacheDir().getAbsolutePath() + File.separator;

        // Use a custom thread factory and make sure the AsyncTask pool has at least 8 core threads
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor exec = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            exec.setThreadFactory(new NamedThreadFactory());
            if (exec.getCorePoolSize() < 8) {
                // The maximum is raised before the core size so the core size never exceeds the
                // maximum. For example, a pool with 5 core threads ends up with 8 core and 16
                // maximum threads.
                exec.setMaximumPoolSize(16);
                exec.setCorePoolSize(8);
            }
        }
        // 手机屏幕度量
        ScreenUtils.initDisplayMetrics(this);

        ToastUtils.init(this);

        // prepare json gson
        GsonUtils.initGson();

        PhoneUtils.init(this);
        // mac address
        MacAddressUtils.loadMacAddress(this);

        NetworkUtil.init(this);

        // read app config
        AppConfig.init(this);

        // init logger
        boolean logEnabled = AppConfig.isLogEnabled();
        // Read only after AppConfig.init, which loads these settings.
        boolean logWriteDisk = AppConfig.isLogWriteDisk();
        Logger.setEnabled(logEnabled);
        Logger.setFileLogging(logWriteDisk);
        // Installed after the logger has been configured.
        DebugUtils.installCrashHandler();
        AppInfo.init(this);
    }

}

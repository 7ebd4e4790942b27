package com.galrarel.android.hotchat;

import android.content.Context;

import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.CoreApplication;
import com.galrarel.android.hotchat.helper.ProvinceHelper;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.server.PushMessageDbHelper;

import java.io.File;

/**
 * The app's Application: on top of the core setup it loads what the code reads from process start
 * on (the province list, the push-message database).
 */
public class IYaApplication extends CoreApplication {

    public static IYaApplication getInstance() {
        return (IYaApplication) LibApplication.getInstance();
    }

    public static IYaApplication getApp() {
        return getInstance();
    }

    public static Context getContext() {
        return getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ProvinceHelper.loadProvinces(this);
        PushMessageDbHelper.init(this);
    }

    /** The app's private files folder, ending with a separator. */
    public String getFilePath() {
        return getFilesDir().getAbsolutePath() + File.separator;
    }

    /** The root of the app's private data, the folder the inner file browser starts in. */
    public String getInnerRootPath() {
        return getFilesDir().getParent();
    }

    /** Where the inner file browser copies private files to, on external storage. */
    public String getCopyRootPath() {
        return getDataCacheDir() + "inner";
    }

    /** Closes every screen. */
    public void exit() {
        ActivityStack.getInstance().finishAll();
    }

    public void exitApp() {
        exit();
    }
}

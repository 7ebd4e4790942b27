/*
 * Application subclass that runs the library's setup and then initialises CacheManager at process
 * start; getInstance casts the library's shared instance to this type.
 */
package com.galrarel.android.hotchat.core;

import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.lib.LibApplication;

public class CoreApplication extends LibApplication {
    public static CoreApplication getInstance() {
        return (CoreApplication) LibApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CacheManager.init();
    }
}

/*
 * Lazily created singleton on top of BoundedThreadPool, built with arguments 1 and 20. getInstance
 * creates it on first use and hasInstance checks for it without creating it. clearQueue empties
 * the pool's pending queue, while tasks already running continue.
 */
package com.galrarel.android.hotchat.core.cache3;

import android.os.Handler;

import com.galrarel.android.hotchat.lib.thread.BoundedThreadPool;

import java.util.Hashtable;

public class TaskExecutor extends BoundedThreadPool {
    private static TaskExecutor mTaskExecutor = null;

    private Hashtable<String, Object> mBitmapCacheTable;
    private Handler mHandler;

    private TaskExecutor() {
        super(1, 20);
        mBitmapCacheTable = new Hashtable<String, Object>();
        // new Handler() binds to the constructing thread's Looper, so the first getInstance call
        // must come from a thread that has one.
        mHandler = new Handler();
    }

    public static boolean hasInstance() {
        return mTaskExecutor != null;
    }

    public static TaskExecutor getInstance() {
        if (mTaskExecutor == null) {
            mTaskExecutor = new TaskExecutor();
        }
        return mTaskExecutor;
    }

    public void clearQueue() {
        mThreadPoolExecutor.getQueue().clear();
    }
}

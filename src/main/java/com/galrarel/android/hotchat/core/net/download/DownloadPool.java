/*
 * Lazily builds one shared BoundedThreadPool with a bound of 3; isInstanceCreated checks for it
 * without creating it.
 */
package com.galrarel.android.hotchat.core.net.download;

import com.galrarel.android.hotchat.lib.thread.BoundedThreadPool;

public final class DownloadPool extends BoundedThreadPool
{
    private static DownloadPool instance;

    public static boolean isInstanceCreated()
    {
        return instance != null;
    }

    public static DownloadPool getInstance()
    {
        if (instance == null) {
            instance = new DownloadPool(3);
        }

        return instance;
    }

    private DownloadPool(int maxPoolSize)
    {
        super(maxPoolSize);
    }
}

package com.galrarel.android.hotchat.lib.util;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardAvailable() {
        return isExternalStorageWritable();
    }

    /**
     * Free bytes that an app may use on the file system holding dir (or its nearest existing
     * parent); 0 when none of them exists.
     */
    public static long getAvailableSize(File dir) {
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return 0;
        }
        return dir.getUsableSpace();
    }
}

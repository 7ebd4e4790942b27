package com.galrarel.android.hotchat.lib.util;

import android.content.Context;

/**
 * Reads of single values from a named SharedPreferences file, for the stores built on it.
 */
public class PreferenceHelper {

    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static int getInt(Context context, String fileName, String key, int defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}

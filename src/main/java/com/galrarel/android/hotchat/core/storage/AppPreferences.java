package com.galrarel.android.hotchat.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrarel.android.hotchat.lib.LibApplication;

/**
 * Small app-wide settings kept in SharedPreferences: the photo album the user last opened in a
 * photo picker, which the pickers select again next time.
 */
public class AppPreferences {
    private static final String FILE_NAME = "app_preferences";
    private static final String KEY_LAST_ALBUM_NAME = "last_album_name";

    private static SharedPreferences getPreferences() {
        return LibApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getLastAlbumName() {
        return getPreferences().getString(KEY_LAST_ALBUM_NAME, null);
    }

    public static void setLastAlbumName(String name) {
        getPreferences().edit().putString(KEY_LAST_ALBUM_NAME, name).apply();
    }
}

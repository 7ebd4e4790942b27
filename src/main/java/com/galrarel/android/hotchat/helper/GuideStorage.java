/*
 * Persists the guide state in a private preferences file and uses it to decide whether the guide
 * should show.
 */
package com.galrarel.android.hotchat.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.AppInfo;
import com.galrarel.android.hotchat.lib.util.PreferenceHelper;

public class GuideStorage extends PreferenceHelper {

    /**
     * Writes both values in one apply, which commits asynchronously.
     */
    public static void saveGuideState(Context context, boolean firstGuide, int versionCode) {
        SharedPreferences preferences = context.getSharedPreferences("guide_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_first_guide", firstGuide);
        editor.putInt("key_guide_version_code", versionCode);
        editor.apply();
    }

    public static boolean isFirstGuide(Context context) {
        return getBoolean(context, "guide_shared_preferences", "key_first_guide", false);
    }

    public static int getGuideVersion(Context context) {
        return getInt(context, "guide_shared_preferences", "key_guide_version_code", 0);
    }

    /**
     * True only when the first-guide flag is set and either the saved version equals the current
     * version code or AppConfig reports the start page as unchanged. With the defaults false and
     * 0, it stays false until saveGuideState stores true.
     */
    public static boolean shouldShowGuide(Context context) {
        return isFirstGuide(context) && (getGuideVersion(context) == AppInfo.getVersionCode() || AppConfig.isStartPageSame());
    }

}

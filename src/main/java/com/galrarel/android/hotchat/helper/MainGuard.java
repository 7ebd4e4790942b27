/*
 * Starts MainActivity only when ActivityStack holds no activities. SINGLE_TOP with CLEAR_TOP
 * reuses an existing MainActivity instance in the task instead of stacking a new one.
 */
package com.galrarel.android.hotchat.helper;

import android.content.Context;
import android.content.Intent;

import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.core.ActivityStack;

public class MainGuard {

    public static void ensureMainActivity(Context context) {
        if (ActivityStack.getInstance().getActivities().size() == 0) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}

/*
 * Keeps a process-wide singleton that records the app's live activities and infers whether the app
 * has gone to the background. onActivityPaused clears the current activity and schedules a check
 * 3000 ms later. If no activity has called setCurrentActivity by then, the background flag is set
 * and published on the EventBus as true. The next setCurrentActivity clears the flag and publishes
 * false. The delayed check runs on the looper of the thread that first loads this class, through
 * the Handler field.
 */
package com.galrarel.android.hotchat.core;

import android.app.Activity;
import android.os.Handler;

import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;

import java.util.HashSet;
import java.util.Set;

public final class ActivityStack {
    private static ActivityStack instance = new ActivityStack();

    public static ActivityStack getInstance() {
        return instance;
    }

    /**
     * Holds each activity at most once; getActivities hands out this live set, so callers that
     * change it change this state.
     */
    private Set<Activity> activities = new HashSet<>();

    private Activity current = null;

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Finishes every tracked activity before emptying the set.
        activities.clear();
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public Activity getCurrentActivity() {
        return current;
    }

    public void setCurrentActivity(Activity activity) {
        current = activity;
        // Only the return from background publishes an event, so switching between activities
        // while in the foreground publishes nothing.
        if (inBackground) {
            inBackground = false;
            EventBus.getInstance().publish(EventType.ISSUE_ENTRY_BACKGROUND, inBackground);
        }
    }

    public Set<Activity> getActivities() {
        return activities;
    }

    private ActivityStack() {
    }

    private Handler handler = new Handler();

    private boolean inBackground = false;

    public void onActivityPaused(Activity activity) {
        current = null;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: a pause at 0 s followed by the next activity resuming at 0.5 s leaves
                // current non-null at 3 s, so no event is sent. The flag check also keeps repeated
                // pauses from publishing true more than once.
                if (current == null && !inBackground) {
                    inBackground = true;
                    EventBus.getInstance().publish(EventType.ISSUE_ENTRY_BACKGROUND, inBackground);
                }
            }
        }, 3000);
    }

    public boolean isCurrentActivity(Activity activity) {
        return current == activity;
    }
}

/*
 * Asks the server for the latest client version and opens the upgrade screen when warranted. start
 * stores the context and, after five seconds, begins scheduleCheck. scheduleCheck runs a silent
 * check whenever an activity is in the foreground and then waits a day, or retries every minute
 * while none is. checkVersion serves both the silent path, with a null context, and a manual path
 * that shows a progress dialog and result toasts. Each response is cached in versionInfo, handed
 * to the current activity if it implements VersionListener, and followed by a subscribe call on
 * the event bus.
 */
package com.galrarel.android.hotchat.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.UpgradeActivity;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.api.ClientInfoApi;
import com.galrarel.android.hotchat.core.cache2.CommonAttribute;
import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.model.UpdateResponse;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class VersionChecker {
    /**
     * Eager singleton whose constructor creates a Handler, so the class must first be loaded on a
     * Looper thread.
     */
    private static VersionChecker instance = new VersionChecker();

    public interface VersionListener {
        void onVersionInfo(UpdateResponse version);
    }

    private UpdateResponse versionInfo;
    /**
     * Set by start and used to launch the upgrade screen, so start must run before a response with
     * a new version arrives.
     */
    private Context context;
    private Handler handler;
    private boolean hasNewVersion;

    private VersionChecker() {
        handler = new Handler();
    }

    public static VersionChecker getInstance() {
        return instance;
    }

    /**
     * Returns true when no version has been saved or the saved one differs. For example, saved
     * "120" and server "121" gives true; after saveLastVersion("121"), the same check gives false.
     */
    private boolean isVersionChanged(String version) {
        String next = CommonAttribute.loadSignature();
        return next == null || !TextUtils.equals(next, version);
    }

    private void scheduleCheck() {
        Activity topRunningActivity = ActivityStack.getInstance().getCurrentActivity();
        if (topRunningActivity != null) {
            // A null context selects the silent path: no dialog and no toasts.
            checkVersion(null);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleCheck();
                }
            }, 1000 * 60 * 60 * 24);
        } else {
            // With no foreground activity, the check is retried in one minute instead of one day.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleCheck();
                }
            }, 1000 * 60);
        }
    }

    public void start(Context context) {
        this.context = context;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleCheck();
            }
        }, 1000 * 5);
    }

    public void saveLastVersion(String version) {
        CommonAttribute.saveSignature(version);
    }

    public UpdateResponse getVersionInfo() {
        return versionInfo;
    }

    /**
     * A non-null context marks a user-initiated check. That context is used only for the progress
     * dialog.
     */
    public void checkVersion(Context context) {
        final boolean manual = context != null;

        if (manual) {
            ToastUtils.showProgressDialogRes(context, R.string.check_new_version2, true, true);
        }

        BaseRequest<UpdateResponse> api = ClientInfoApi.getClientInfo();
        api.execute(new RequestCallback() {
            public void onVersionResponse(final UpdateResponse response) {
                if (manual) {
                    ToastUtils.dismissProgressDialog();
                }

                versionInfo = response;
                if (response.hasNew()) {
                    hasNewVersion = true;
                    // The upgrade screen opens when the release is upgradable, the user asked, or
                    // the version differs from the one saved by saveLastVersion. A silent check
                    // therefore stays quiet about a version already recorded.
                    if (response.getVersionData().isUpgradable() || manual || isVersionChanged(response.getVersionData().getVersionCode())) {
                        // Uses the context stored by start, not the manual one. NEW_TASK allows
                        // starting from a non-activity context, and CLEAR_TOP with SINGLE_TOP
                        // reuses an existing upgrade screen instead of stacking another.
                        VersionChecker.this.context.startActivity(new Intent(VersionChecker.this.context, UpgradeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else {
                    hasNewVersion = false;
                    if (manual) {
                        ToastUtils.showToast(R.string.latest_version_prompt);
                    }
                }

                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                // Only the activity on top at response time is notified, and only if it implements
                // VersionListener.
                if (activity instanceof VersionListener) {
                    ((VersionListener) activity).onVersionInfo(response);
                }

                EventBus.getInstance().subscribe(EventType.ISSUE_GET_LATEST_VERSION);
            }

            public void onVersionFailure(UpdateResponse response) {
                if (manual) {
                    ToastUtils.dismissProgressDialog();
                    ToastUtils.showToast(R.string.get_version_info_fail);
                }
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                // Both callbacks cast to UpdateResponse, relying on the request being built for
                // that type.
                onVersionFailure((UpdateResponse) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                onVersionResponse((UpdateResponse) response);
            }
        }, false);
    }
}

/*
 * Shared state and view binding for upload tasks. Subclasses set the fields in their constructors
 * and call setProgress as bytes go out. bindView ties a task to a view through a tag plus soft
 * references. The values reaching the view are 0 to 100, -1 for failure, and -2, which is posted
 * just before an upload starts.
 */
package com.galrarel.android.hotchat.core.network.transfer;

import android.os.Handler;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.util.Logger;

import java.lang.ref.SoftReference;

/**
 * 上传任务基类
 */
public class UploadTask {
    private static final String TAG_TASK = "upload";
    protected String sessionId;
    protected String receiverId;
    protected SoftReference<TransferListener> callback;
    protected Handler handler;
    protected String taskId;

    /**
     * Percent sent, or -1 or -2 as above; 100 is set only after a successful upload.
     */
    protected int progress;
    protected SoftReference<View> viewRef;
    protected SoftReference<TransferCallback> viewUpdater;
    protected MessageType messageType;

    protected void setProgress(int p) {
        // A repeated value returns early, so an unchanged percentage posts nothing.
        if (this.progress != p) {
            this.progress = p;
        } else {
            return;
        }
        if (isAttached()) {
            // Posted so that the view is always updated on the Handler's thread, whichever thread
            // reports progress.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.info(TAG_TASK, "notify progress" + progress);
                    notifyView();
                }
            });
        }
    }

    /**
     * The view is told the current state first and then tagged with this task, so isAttached can
     * detect when another task rebinds it.
     */
    public void bindView(View view, TransferCallback updater) {
        updater.onTaskStateChanged(view, messageType, progress);
        view.setTag(R.id.tag_task, new SoftReference<Object>(this));
        viewRef = new SoftReference<View>(view);
        viewUpdater = new SoftReference<TransferCallback>(updater);
    }

    protected boolean isAttached() {
        if (viewUpdater != null && viewRef != null) {
            TransferCallback updater = viewUpdater.get();
            View view = viewRef.get();
            if (updater != null && view != null) {
                // If another task has since bound this view, the tag no longer points here and
                // this task stops updating it.
                Object task = view.getTag(R.id.tag_task);
                if (task instanceof SoftReference
                        && ((SoftReference) task).get() == this) {
                    return true;
                }
            }
        }
        // Clearing both references makes later checks return false quickly and makes notifyView
        // return early.
        viewUpdater = null;
        viewRef = null;
        return false;
    }

    /**
     * Callers check isAttached first; does nothing once the references have been cleared.
     */
    protected void notifyView() {
        SoftReference<TransferCallback> updaterRef = viewUpdater;
        SoftReference<View> ref = viewRef;
        if (updaterRef == null || ref == null) {
            return;
        }
        TransferCallback updater = updaterRef.get();
        View view = ref.get();
        if (updater != null && view != null) {
            updater.onTaskStateChanged(view, messageType, progress);
        }
    }

    protected void markCancelled() {
        if (isAttached()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress = -2;
                    notifyView();
                }
            });
        }
    }

    /**
     * Not posted, because its callers already run on the Handler's thread.
     */
    protected void markFailed() {
        if (isAttached()) {
            progress = -1;
            notifyView();
        }
    }
}

/*
 * Runs one download at a time on a pool built with a bound of 1. start cancels the tracked
 * download first, unless it has finished or been cancelled, then runs a new DownloadTask for the
 * given info. Cancelling goes through DownloadTask.cancel, which marks the info cancelled so the
 * running loop stops at its next check. getCurrentTask returns the last info passed to start.
 */
package com.galrarel.android.hotchat.core.net.download;

import com.galrarel.android.hotchat.lib.thread.BoundedThreadPool;

/**
 * 下载队列，同一时间只有一个任务在下载
 */
public class CurrentDownloadQueue extends BoundedThreadPool
{
    private static CurrentDownloadQueue instance;
    private DownloadInfo currentTask;

    private CurrentDownloadQueue()
    {
        super(1);
    }

    /**
     * Lets callers check for the queue without creating it.
     */
    public static boolean isInstanceCreated()
    {
        return instance != null;
    }

    public static CurrentDownloadQueue getInstance()
    {
        if (instance == null) {
            instance = new CurrentDownloadQueue();
        }

        return instance;
    }

    /**
     * With a task attached, task.cancel sets the state, notifies the listener and detaches the
     * task from the info. With no task attached, for example after onComplete or onError has
     * cleared it, only the state is set.
     */
    public void cancel(DownloadInfo downloadInfo)
    {
        if (downloadInfo.getTask() != null) {
            downloadInfo.getTask().cancel();

            mThreadPoolExecutor.purge();

            mThreadPoolExecutor.remove(downloadInfo.getTask());
        } else {
            downloadInfo.setState(DownloadInfo.STATE_CANCELLED);
        }
    }

    public void start(DownloadInfo downloadInfo, DownloadTask.DownloadListener listener)
    {
        start(downloadInfo, listener, true);
    }

    public void start(DownloadInfo downloadInfo, DownloadTask.DownloadListener listener, boolean softRef)
    {
        // A download in STATE_ERROR counts as unfinished here, so it is cancelled too.
        if (currentTask != null
                && currentTask.getState() != DownloadInfo.STATE_FINISHED
                && currentTask.getState() != DownloadInfo.STATE_CANCELLED) {
            cancel(currentTask);
        }

        currentTask = downloadInfo;

        DownloadTask task = new DownloadTask(downloadInfo, listener, softRef);
        downloadInfo.setTask(task);

        // The info is linked to its task before execution, so a cancel issued right after start
        // reaches the task.
        mThreadPoolExecutor.execute(task);
    }

    public DownloadInfo getCurrentTask()
    {
        return currentTask;
    }
}

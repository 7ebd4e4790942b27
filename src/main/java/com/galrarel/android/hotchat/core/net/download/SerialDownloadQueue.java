/*
 * Runs one download at a time on a pool built with a bound of 1, working the same way as
 * CurrentDownloadQueue but without a getter for the current download. start cancels the tracked
 * download unless it has finished or been cancelled, then binds a new DownloadTask to the info and
 * executes it. cancel works through DownloadTask.cancel when a task is attached; otherwise it only
 * marks the info cancelled.
 */
package com.galrarel.android.hotchat.core.net.download;

import com.galrarel.android.hotchat.lib.thread.BoundedThreadPool;

/**
 * 下载队列，同一时间只有一个任务在下载
 */
public class SerialDownloadQueue extends BoundedThreadPool
{
    private static SerialDownloadQueue instance;
    private DownloadInfo currentTask;

    private SerialDownloadQueue()
    {
        super(1);
    }

    public static boolean isInstanceCreated()
    {
        return instance != null;
    }

    public static SerialDownloadQueue getInstance()
    {
        if (instance == null) {
            instance = new SerialDownloadQueue();
        }

        return instance;
    }

    /**
     * The task's own cancel detaches it from the info and notifies the listener. An info with no
     * task, such as one that already completed or failed, only has its state set.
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
        // An info left in STATE_ERROR counts as unfinished here and is cancelled before the new
        // download starts.
        if (currentTask != null
                && currentTask.getState() != DownloadInfo.STATE_FINISHED
                && currentTask.getState() != DownloadInfo.STATE_CANCELLED) {
            cancel(currentTask);
        }

        currentTask = downloadInfo;

        DownloadTask task = new DownloadTask(downloadInfo, listener, softRef);
        downloadInfo.setTask(task);

        mThreadPoolExecutor.execute(task);
    }
}

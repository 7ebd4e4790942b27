/*
 * Runnable that fetches one DownloadInfo's url into its temp file on a pool thread and reports to
 * a listener on the main thread. run repeats download() until retriesLeft reaches 0 or the info is
 * cancelled. Each failed attempt uses one retry through reportError, and onError is delivered only
 * when none are left. Start, connect, progress, completion and final error are posted as Messages
 * to a MessageHandler on the main looper. handleMessage saves the info through DownloadDao when
 * persist is set, then calls the listener. Completion renames the temp file to the final path and
 * sets retriesLeft to 0, which ends run.
 */
package com.galrarel.android.hotchat.core.net.download;

import android.os.Looper;
import android.os.Message;

import com.galrarel.android.hotchat.lib.net.http.HttpResult;
import com.galrarel.android.hotchat.lib.net.http.HttpUtil;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.lib.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public final class DownloadTask implements MessageHandler.HandlerCallback, Runnable
{
    /**
     * Every callback is empty, so subclasses override only what they need. All callbacks run on
     * the main thread through handleMessage, except onCancel, which runs on the thread that called
     * cancel.
     */
    public abstract static class DownloadListener
    {
        public void onComplete(DownloadInfo downloadInfo)
        {

        }

        public void onError(DownloadInfo downloadInfo, String message)
        {

        }

        public void onProgress(DownloadInfo downloadInfo)
        {

        }

        public void onCancel(DownloadInfo downloadInfo)
        {

        }

        public void onStart(DownloadInfo downloadInfo)
        {

        }

        public void onConnected(DownloadInfo downloadInfo)
        {

        }
    }

    /**
     * Codes for the messages posted to the main-thread handler; cancel posts no message.
     */
    private static final int WHAT_ON_START = 0,
            WHAT_ON_CONNECTED = 1,
            WHAT_ON_PROGRESS = 2,
            WHAT_ON_COMPLETE = 3,
            WHAT_ON_ERROR = 4;

    /**
     * Five attempts in all. sendComplete and the out-of-space path set this to 0 so that run
     * stops.
     */
    private int retriesLeft = 5;
    /**
     * Reused by every read of every attempt; it holds 2048 bytes per read.
     */
    private byte[] buffer = new byte[2048];
    /**
     * Merged after the Range header, so a Range key here replaces the computed one.
     */
    private Map<String, Object> extraHeaders;

    private DownloadInfo info;
    private DownloadListener listener;
    private SoftReference<DownloadListener> softListener;
    private MessageHandler handler;

    DownloadTask(DownloadInfo info, DownloadListener listener, boolean softRef)
    {
        this.info = info;
        // Resets the state so that an info reused after a cancel does not make run exit before the
        // first attempt.
        this.info.setState(DownloadInfo.STATE_UNKNOWN);

        setListener(listener, softRef);

        handler = new MessageHandler(this, Looper.getMainLooper());
        this.extraHeaders = new HashMap<>();
    }

    /**
     * Always marks the info STATE_ERROR, which is not a cancel, so run tries again. Only the
     * attempt that brings retriesLeft to 0 posts onError: with 5 retries, the first four failures
     * are silent.
     */
    private void reportError(String message)
    {
        info.setSpeed(0);
        info.setState(DownloadInfo.STATE_ERROR);
        retriesLeft--;

        if (getListener() == null) {
            return;
        }

        if (retriesLeft <= 0) {
            handler.sendMessage(Message.obtain(handler, WHAT_ON_ERROR, message));
        }
    }

    /**
     * A strong listener wins over a soft one. Once the soft referent is collected, this returns
     * null: the download goes on, but the send methods post nothing.
     */
    private DownloadListener getListener()
    {
        if (listener != null) {
            return listener;
        }

        return softListener != null ? softListener.get() : null;
    }

    private boolean isCancelled()
    {
        return info.getState() == DownloadInfo.STATE_CANCELLED;
    }

    /**
     * One attempt: prepare the temp file, request the url, check the response, then stream it to
     * disk.
     */
    private void download()
    {
        FileOutputStream fileOutputStream = null;

        try {
            // Without resuming, the old temp file is dropped so the attempt starts from byte 0.
            if (!info.isResumeBroken()) {
                FileUtils.deletePath(info.getTempPath());
            }

            File localFile = FileUtils.createFile(info.getTempPath());
            if (localFile == null) {
                reportError("file not existed");
                return;
            }

            // The resume offset comes from the real temp file size, not from a stored length.
            int downloadedLength = (int) localFile.length();
            info.setDownloadedLength(downloadedLength);

            HashMap<String, Object> headers = new HashMap<>();

            // fileLength is set only by an earlier response or by an existing final file. This
            // shortcut therefore applies mainly when a retry finds the temp file already complete,
            // and it finishes without a request.
            if (info.isResumeBroken() && downloadedLength > 0) {
                if (downloadedLength == info.getFileLength()) {
                    sendComplete();
                    return;
                }

                // Example: 4096 bytes on disk give "bytes=4096-".
                headers.put("Range", "bytes=" + downloadedLength + "-");
            }

            if (extraHeaders.size() > 0) {
                headers.putAll(extraHeaders);
            }

            info.setState(DownloadInfo.STATE_CONNECTING);
            sendStart();

            HttpResult result = HttpUtil.get(info.getUrl(), headers);

            // Pausing one second keeps retries after a null result from running back to back.
            if (result == null) {
                reportError("http response null !!");
                Thread.sleep(1000);
                return;
            }

            // Only 200 and 206 are accepted; any other status uses up one retry.
            if (result.getStatusCode() != HttpURLConnection.HTTP_OK
                    && result.getStatusCode() != HttpURLConnection.HTTP_PARTIAL) {

                reportError("HttpResult is NULL, ResultCode = " + result.getStatusCode());
                result.release();
                return;
            }

            // Setting retriesLeft to 0 before reporting makes this error final, so onError is
            // posted at once.
            if (StorageUtils.getAvailableSize(localFile.getParentFile()) < result.getContentLength()) {
                retriesLeft = 0;
                reportError("not enough space");
                result.release();
                return;
            }

            // A 200 means the server sent the whole file, so the count restarts at 0 and the file
            // is overwritten. A 206 adds the remaining bytes to what is on disk: 4096 on disk plus
            // a content length of 10000 gives a fileLength of 14096.
            boolean partial = result.getStatusCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!partial) {
                info.setDownloadedLength(0);
            }
            info.setFileLength(partial ? downloadedLength + result.getContentLength() : result.getContentLength());
            // A cancel that arrives while connecting ends the attempt before any byte is written.
            if (isCancelled()) {
                result.release();
                return;
            }
            info.setState(DownloadInfo.STATE_DOWNLOADING);
            sendConnected();

            InputStream in = result.getContent();

            try {
                // Appends on a partial response, so the ranged bytes follow what is already on disk.
                fileOutputStream = new FileOutputStream(localFile, partial);

                // 实时计算下载速度相关的变量
                long lastTimeMillis = System.currentTimeMillis();
                // Bytes written since the last speed sample.
                int downloadedLengthInPart = 0;
                // Counts every empty read in this attempt and is never reset. The twelfth empty
                // read while the file is still short ends the attempt with an error.
                int retryCountInProgram = 0;

                int count = 0;
                int blockSize = buffer.length;

                while (!isCancelled()) {
                    count = in.read(buffer, 0, blockSize);
                    // An empty read finishes the download once the written length has reached
                    // fileLength; otherwise it is retried.
                    if (count <= 0) {
                        if (info.getDownloadedLength() >= info.getFileLength()) {
                            sendComplete();
                            break;
                        }

                        if (retryCountInProgram++ > 10) {
                            reportError("incomplete download");
                            break;
                        }

                        continue;
                    }

                    fileOutputStream.write(buffer, 0, count);
                    info.setDownloadedLength(info.getDownloadedLength() + count);

                    downloadedLengthInPart += count;

                    final long currentTime = System.currentTimeMillis();
                    // The speed is sampled at most every 200 ms as bytes per second: 51200 bytes
                    // over 250 ms give 51200 × 1000 / 250 = 204800. The same gap limits progress
                    // messages and the database writes they cause.
                    if (currentTime - lastTimeMillis >= 200) {
                        info.setSpeed((int) (downloadedLengthInPart * 1000l / (currentTime - lastTimeMillis)));
                        downloadedLengthInPart = 0;
                        lastTimeMillis = currentTime;

                        sendProgress();
                    }
                }
            } catch (Exception e) {
                // A failure mid-stream uses up one retry. The next attempt continues from the temp
                // file when resuming is on; otherwise it starts again from 0.
                e.printStackTrace();
                reportError(e.getMessage());
            } finally {
                // Both streams are closed here whether the loop ended normally, by cancel or by an
                // exception.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }

                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Errors outside the stream loop, including an interrupted sleep, also use up one
            // retry.
            e.printStackTrace();
            reportError("exception");
        }
    }

    private void sendStart()
    {
        if (getListener() == null) {
            return;
        }

        handler.sendMessage(Message.obtain(handler, WHAT_ON_START));
    }

    private void sendConnected()
    {
        if (getListener() == null) {
            return;
        }

        handler.sendMessage(Message.obtain(handler, WHAT_ON_CONNECTED));
    }

    private void sendProgress()
    {
        if (getListener() == null) {
            return;
        }

        handler.sendMessage(Message.obtain(handler, WHAT_ON_PROGRESS));
    }

    /**
     * The rename and the state change happen whether or not a listener is still attached.
     * retriesLeft is set to 0 so that run ends after this attempt.
     */
    private void sendComplete()
    {
        info.setSpeed(0);
        info.setState(DownloadInfo.STATE_FINISHED);
        FileUtils.renameFile(info.getTempPath(), info.getPath());

        retriesLeft = 0;

        if (getListener() == null) {
            return;
        }

        handler.sendMessage(Message.obtain(handler, WHAT_ON_COMPLETE));
    }

    /**
     * Drops both listener references. The download keeps running, but no further messages are
     * posted.
     */
    public void detachListener()
    {
        softListener = null;
        listener = null;
    }

    /**
     * Runs on the main looper. The info is saved before the listener is called, so the listener
     * sees the stored row already updated. onComplete and onError detach the task from the info,
     * so a later queue cancel only marks the state. An unknown message code throws.
     */
    @Override
    public void handleMessage(Message msg)
    {
        DownloadListener l = getListener();
        if (l == null || info == null) {
            return;
        }

        switch (msg.what) {
            case WHAT_ON_START: {
                l.onStart(info);
                break;
            }

            case WHAT_ON_CONNECTED: {
                // The full row is saved here because fileLength has just become known.
                if (info.isPersist()) {
                    DownloadDao.getInstance().save(info);
                }

                l.onConnected(info);
                break;
            }

            case WHAT_ON_PROGRESS: {
                if (info.isPersist()) {
                    // Only download_length is written on progress; it takes effect only if a row
                    // already exists.
                    DownloadDao.getInstance().updateProgress(info);
                }

                l.onProgress(info);
                break;
            }

            case WHAT_ON_COMPLETE: {
                if (info.isPersist()) {
                    DownloadDao.getInstance().save(info);
                }

                l.onComplete(info);
                info.setTask(null);
                break;
            }

            case WHAT_ON_ERROR: {
                if (info.isPersist()) {
                    DownloadDao.getInstance().save(info);
                }

                l.onError(info, (String) msg.obj);
                info.setTask(null);
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid Message Id !!");
            }
        }
    }

    /**
     * A null listener is ignored and the existing one is kept. Setting one kind of reference does
     * not clear the other, and getListener prefers the strong one.
     */
    public void setListener(DownloadListener taskListener, boolean softRef)
    {
        if (taskListener == null) {
            return;
        }

        if (softRef) {
            this.softListener = new SoftReference<>(taskListener);
        } else {
            this.listener = taskListener;
        }
    }

    /**
     * Runs on the caller's thread, not the download thread. The new state stops the transfer loop
     * and run at their next check. onCancel and the save happen only while a listener is
     * reachable.
     */
    void cancel()
    {
        info.setState(DownloadInfo.STATE_CANCELLED);
        info.setTask(null);

        DownloadListener l = getListener();
        if (l != null) {
            if (info.isPersist()) {
                DownloadDao.getInstance().save(info);
            }

            l.onCancel(info);
        }
    }

    @Override
    public void run()
    {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Each call to download is one attempt. The loop ends when retries run out, when the
        // download completes, or when a cancel sets the state.
        while (retriesLeft > 0 && !isCancelled()) {
            download();
        }
    }
}

/*
 * Holds the state of one download: source url, final path, resume flag, lengths, speed, state and
 * the DownloadTask working on it. Data is written to path plus ".tmp" and renamed to path when the
 * download completes. The constructor checks the disk first: an existing final file marks the
 * download finished, and when resuming, the size of an existing temp file gives the starting
 * length. Setters are package-private, so only the download package changes the state; with
 * persist set, the info is saved at once and again by the task's handler.
 */
package com.galrarel.android.hotchat.core.net.download;

import com.galrarel.android.hotchat.lib.util.FileUtils;

public class DownloadInfo
{
    private String url;
    private String path;
    private boolean resumeBroken;

    private int state;
    private int fileLength;         // 文件总长度
    private int downloadedLength;   // 下载的文件长度
    private int speed;

    private boolean persist;
    private DownloadTask task;

    /**
     * Leaves every field at its default: state STATE_UNKNOWN, lengths 0 and no path.
     */
    DownloadInfo()
    {

    }

    public DownloadInfo(String url, String path, boolean resumeBroken, boolean persist)
    {
        this.url = url;
        this.path = path;
        this.resumeBroken = resumeBroken;
        this.persist = persist;

        loadExistingLength();

        if (persist) {
            DownloadDao.getInstance().save(this);
        }
    }

    /**
     * Example: a 3000-byte final file sets both lengths to 3000 and marks the download finished.
     * With no final file, resuming on and a 1200-byte temp file, downloadedLength becomes 1200 and
     * fileLength stays 0.
     */
    private void loadExistingLength()
    {
        if (FileUtils.isFile(path)) {
            downloadedLength = (int) FileUtils.getFileLength(path);
            this.fileLength = downloadedLength;
            state = DownloadInfo.STATE_FINISHED;
        } else if (resumeBroken && FileUtils.isFile(getTempPath())) {
            downloadedLength = (int) FileUtils.getFileLength(getTempPath());
        }
    }

    public final String getUrl()
    {
        return url;
    }

    public final String getPath()
    {
        return path;
    }

    void setState(int state)
    {
        this.state = state;
    }

    void setFileLength(int fileLength)
    {
        this.fileLength = fileLength;
    }

    void setDownloadedLength(int length)
    {
        this.downloadedLength = length;
    }

    void setSpeed(int speed)
    {
        this.speed = speed;
    }

    void setTask(DownloadTask task)
    {
        this.task = task;
    }

    //-----------------------------------
    //  Property Getter
    //-----------------------------------

    public int getState()
    {
        return state;
    }

    public int getFileLength()
    {
        return fileLength;
    }

    public int getDownloadedLength()
    {
        return downloadedLength;
    }

    public boolean isResumeBroken()
    {
        return resumeBroken;
    }

    public DownloadTask getTask()
    {
        return task;
    }

    public boolean isPersist()
    {
        return persist;
    }

    //-----------------------------------
    //  Utility Methods
    //-----------------------------------

    String getTempPath()
    {
        return path + ".tmp";
    }

    /**
     * Returns 0 until fileLength is known. The long multiply avoids int overflow: 1,500,000 of
     * 3,000,000 bytes gives 150,000,000 / 3,000,000 = 50.
     */
    public int getProgress()
    {
        if (fileLength == 0) {
            return 0;
        }

        return (int) (downloadedLength * 100l / fileLength);
    }

    //-----------------------------------
    //  static Constant
    //-----------------------------------

    // 下载状态
    public static final int 
            STATE_UNKNOWN = 0,
            STATE_CONNECTING = 1,
            STATE_DOWNLOADING = 2,
            STATE_CANCELLED = 3,
            STATE_FINISHED = 4,
            STATE_ERROR = 5;
}

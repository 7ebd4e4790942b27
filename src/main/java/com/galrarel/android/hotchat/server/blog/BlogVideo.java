package com.galrarel.android.hotchat.server.blog;

/**
 * The video of a stored blog draft: a video_table row. The cover picture (picPath, picUrl,
 * picWidth, picHeight, picSize) is uploaded first, then the video file (videoPath, videoUrl).
 */
public class BlogVideo {
    private int id;
    private int blogInfoId;
    private String filePath;
    private String remoteUrl;
    private int width;
    private int height;
    private long fileSize;
    private String sourcePath;
    private String url;
    private int size;
    private int duration;
    private int progress;

    public BlogVideo(int id, int blogInfoId, String filePath, String remoteUrl, int width, int height, long fileSize,
                     String sourcePath, String url, int size, int duration, int progress) {
        this.id = id;
        this.blogInfoId = blogInfoId;
        this.filePath = filePath;
        this.remoteUrl = remoteUrl;
        this.width = width;
        this.height = height;
        this.fileSize = fileSize;
        this.sourcePath = sourcePath;
        this.url = url;
        this.size = size;
        this.duration = duration;
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    public int getBlogInfoId() {
        return blogInfoId;
    }

    /** The cover picture file. */
    public String getFilePath() {
        return filePath;
    }

    public String getLocalPath() {
        return filePath;
    }

    /** The uploaded cover picture. */
    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getServerPath() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The size in bytes of the cover picture. */
    public int getFileSize() {
        return (int) fileSize;
    }

    /** Sets the size in bytes of the cover picture. */
    public void setSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /** The video file. */
    public String getSourcePath() {
        return sourcePath;
    }

    /** The uploaded video file. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The size in bytes of the video file. */
    public int getSize() {
        return size;
    }

    public int getDuration() {
        return duration;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}

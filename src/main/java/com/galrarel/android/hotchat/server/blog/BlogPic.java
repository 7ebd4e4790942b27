package com.galrarel.android.hotchat.server.blog;

import java.util.List;

/**
 * One picture of a stored blog draft: a pic_table row with its tags from pic_tag_table.
 * filePath is the file that is uploaded (picPath), path the original picture (pic_original_path),
 * status the pic_source column (0 = edited picture, 1 = not edited).
 */
public class BlogPic {
    private int id;
    private int blogInfoId;
    private String filePath;
    private String remoteUrl;
    private int width;
    private int height;
    private int fileSize;
    private int progress;
    private String path;
    private int status;
    private List<BlogPicTag> tags;

    public BlogPic(int id, int blogInfoId, String filePath, String remoteUrl, int width, int height, int fileSize,
                   int progress, String path, int status, List<BlogPicTag> tags) {
        this.id = id;
        this.blogInfoId = blogInfoId;
        this.filePath = filePath;
        this.remoteUrl = remoteUrl;
        this.width = width;
        this.height = height;
        this.fileSize = fileSize;
        this.progress = progress;
        this.path = path;
        this.status = status;
        this.tags = tags;
    }

    public int getId() {
        return id;
    }

    public int getBlogInfoId() {
        return blogInfoId;
    }

    /** The file to upload (compressed or edited copy). */
    public String getFilePath() {
        return filePath;
    }

    /** The local file shown until the picture is uploaded. */
    public String getLocalPath() {
        return filePath;
    }

    /** The original picture the upload file is made from. */
    public String getPath() {
        return path;
    }

    /** Sets the file to upload. */
    public void setPath(String filePath) {
        this.filePath = filePath;
    }

    public int getStatus() {
        return status;
    }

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

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Sets the size in bytes of the uploaded file. */
    public void setSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public List<BlogPicTag> getTags() {
        return tags;
    }

    public void setTags(List<BlogPicTag> tags) {
        this.tags = tags;
    }

    /** A mark on the picture: a pic_tag_table row. */
    public static class BlogPicTag {
        private int id;
        private String type;
        private String direction;
        private String label;
        private float posX;
        private float posY;

        public BlogPicTag(int id, String type, String direction, String label, float posX, float posY) {
            this.id = id;
            this.type = type;
            this.direction = direction;
            this.label = label;
            this.posX = posX;
            this.posY = posY;
        }

        public int getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getDirection() {
            return direction;
        }

        public String getLabel() {
            return label;
        }

        public float getPosX() {
            return posX;
        }

        public float getPosY() {
            return posY;
        }
    }
}

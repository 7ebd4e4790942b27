/*
 * Holds one blog entry as plain data: fields named after the blog_info_table columns, its list of
 * pictures, an optional video and an UploadTask kept in the location field. Values come in through
 * the constructor and a few setters. The integer flags are tested against 1 by hasVideo and
 * getPicsCount.
 */
package com.galrarel.android.hotchat.server.blog;

import java.util.List;

public class BlogDraft {
    private int id;
    private int sendToNews;
    private int surplusPic;
    private String user;
    private String blogDescription;
    private int state;
    private int currentPicId;
    private UploadTask location;
    private int hasPic;
    private List<BlogPic> pics;
    private BlogVideo video;
    private int hasVideo;

    /**
     * Parameters map by position, not by name: canSendToFriend goes into surplusPic and status
     * into state. location is not set here and stays null until setLocation is called.
     */
    public BlogDraft(int id, int sendToNews, String user, String blogDescription, int hasPic, int canSendToFriend, int status, int currentPicId,
                     int hasVideo, List<BlogPic> pics, BlogVideo video) {
        this.id = id;
        this.sendToNews = sendToNews;
        this.user = user;
        this.blogDescription = blogDescription;
        this.hasPic = hasPic;
        this.surplusPic = canSendToFriend;
        this.state = status;
        this.currentPicId = currentPicId;
        this.hasVideo = hasVideo;
        this.pics = pics;
        this.video = video;
    }

    public void setCurrentPicId(int currentPicId) {
        this.currentPicId = currentPicId;
    }

    public void setLocation(UploadTask location) {
        this.location = location;
    }

    public void setVideo(BlogVideo video) {
        this.video = video;
    }

    public void setPics(List<BlogPic> pics) {
        this.pics = pics;
    }

    public int getSendToNews() {
        return id;
    }

    public void setSendToNews(int hasPic) {
        this.hasPic = hasPic;
    }

    public int getSurplusPic() {
        return sendToNews;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUser() {
        return user;
    }

    public String getBlogDescription() {
        return blogDescription;
    }

    public int getCurrentPicId() {
        return currentPicId;
    }

    public int hasPicture() {
        return hasPic;
    }

    /**
     * Returns true only when surplusPic is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean getPicsCount() {
        if (surplusPic == 1) {
            return true;
        } else {
            return false;
        }
    }

    public int getState() {
        return state;
    }

    /**
     * As above, only the value 1 counts as having a video.
     */
    public boolean hasVideo() {
        return hasVideo == 1;
    }

    public BlogVideo getVideo() {
        return video;
    }

    public List<BlogPic> getPics() {
        return pics;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the task stored by setLocation, or null if it was never set.
     */
    public UploadTask getUploadTask() {
        return location;
    }
}

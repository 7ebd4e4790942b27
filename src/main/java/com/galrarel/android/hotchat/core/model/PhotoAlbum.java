package com.galrarel.android.hotchat.core.model;

/**
 * One picture of a chat in the date-grouped chat album: its picture path, the day it was sent
 * (the section title) and the section number that groups the pictures of one day.
 */
public class PhotoAlbum {

    private String photo;
    private String date;
    private String messageId;
    private int sectionIndex;

    public PhotoAlbum(String photo, String date, String messageId) {
        this.photo = photo;
        this.date = date;
        this.messageId = messageId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDate() {
        return date;
    }

    /**
     * The section header shows the day.
     */
    public String getTitle() {
        return date;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public long getSectionId() {
        return sectionIndex;
    }
}

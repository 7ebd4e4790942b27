/*
 * Gson model for a feed notice: a timestamp from "time", a message from "msg", a FeedSender from
 * "fromaya" and a FeedContent from "content". The nested types are Serializable so the whole
 * object graph can go through Java serialization with the message.
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.message.BaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedMessage extends BaseMessage {
    /**
     * Primitive long, so it stays 0 when "time" is missing.
     */
    @Expose
    @SerializedName("time")
    private long timestamp;

    @Expose
    @SerializedName("msg")
    private String message;

    @Expose
    @SerializedName("fromaya")
    private FeedSender sender;

    @Expose
    @SerializedName("content")
    private FeedContent content;

    public long getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public FeedSender getSender() {
        return sender;
    }

    public FeedContent getContent() {
        return content;
    }

    public static class FeedSender implements Serializable {
        @Expose
        @SerializedName("photo")
        private String photo;

        @Expose
        @SerializedName("aya")
        private String aya;

        @Expose
        @SerializedName("nn")
        private String nickname;

        public String getPhoto() {
            return photo;
        }

        public String getAya() {
            return aya;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public static class FeedContent implements Serializable {
        @Expose
        @SerializedName("title")
        private String title;

        /**
         * The key is lowercase "pic"; Gson key matching is case-sensitive, so a payload sending
         * "Pic" would leave this null.
         */
        @Expose
        @SerializedName("pic")
        private String pic;

        @Expose
        @SerializedName("video")
        private String video;

        /**
         * Declared as ArrayList, which is itself Serializable, and Gson builds an ArrayList for it
         * from the JSON array.
         */
        @Expose
        @SerializedName("photo")
        private ArrayList<FeedLink> photos;

        @Expose
        @SerializedName("context")
        private String context;

        @Expose
        @SerializedName("sex")
        private String gender;

        @Expose
        @SerializedName("blogid")
        private String blogId;

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getVideo() {
            return video;
        }

        public ArrayList<FeedLink> getPhotos() {
            // Never returns null: a missing "photo" key yields a new empty list on each call, so
            // additions to it are lost.
            return photos == null ? new ArrayList<>() : photos;
        }

        public String getContext() {
            return context;
        }

        public String getGender() {
            return gender;
        }

        public String getBlogId() {
            return blogId;
        }
    }

    /**
     * Holds one photo URL from the "photo" array.
     */
    public static class FeedLink implements Serializable {
        @Expose
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

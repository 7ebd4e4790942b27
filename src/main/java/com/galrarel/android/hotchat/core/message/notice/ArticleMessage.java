/*
 * Gson model for an article notice: a timestamp from "time", a message from "msg", an
 * ArticleSender from "fromaya" and an ArticleContent from "content". The nested types implement
 * Serializable so the whole graph can pass through Java serialization along with the message. The
 * photo array becomes ArticleLink objects.
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.galrarel.android.hotchat.core.message.BaseMessage;

public class ArticleMessage extends BaseMessage {
    /**
     * Primitive long, so a missing "time" key leaves it 0.
     */
    @Expose
    @SerializedName("time")
    private long timestamp;

    @Expose
    @SerializedName("msg")
    private String message;

    @Expose
    @SerializedName("fromaya")
    private ArticleSender sender;

    @Expose
    @SerializedName("content")
    private ArticleContent content;

    public long getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public ArticleSender getSender() {
        return sender;
    }

    public ArticleContent getContent() {
        return content;
    }

    /**
     * Must stay Serializable, because Java serialization of the message fails on any
     * non-serializable field value.
     */
    public static class ArticleSender implements Serializable {
        @Expose
        @SerializedName("aya")
        private String aya;

        @Expose
        @SerializedName("photo")
        private String photo;

        @Expose
        @SerializedName("nn")
        private String nickname;

        public String getAya() {
            return aya;
        }

        public String getPhoto() {
            return photo;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public static class ArticleContent implements Serializable {
        @Expose
        @SerializedName("blogid")
        private String blogId;

        @Expose
        @SerializedName("title")
        private String title;

        /**
         * The key is "Pic" with a capital P; Gson matches keys case-sensitively, so a payload
         * sending "pic" would leave this null.
         */
        @Expose
        @SerializedName("Pic")
        private String pic;

        @Expose
        @SerializedName("photo")
        private List<ArticleLink> photos;

        @Expose
        @SerializedName("video")
        private String video;

        @Expose
        @SerializedName("context")
        private String context;

        @Expose
        @SerializedName("sex")
        private String gender;

        public String getBlogId() {
            return blogId;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public List<ArticleLink> getPhotos() {
            // Never returns null: a missing "photo" key yields a new empty list on each call, so
            // items added to that list are not kept.
            return photos == null ? new ArrayList<>() : photos;
        }

        public String getVideo() {
            return video;
        }

        public String getContext() {
            return context;
        }

        public String getGender() {
            return gender;
        }
    }

    /**
     * Wraps one entry of the "photo" array, keeping only its url.
     */
    public static class ArticleLink implements Serializable {
        @Expose
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

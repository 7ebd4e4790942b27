/*
 * Gson model for a reduced feed notice: a timestamp, a sender with only aya and nickname, and
 * content with only a blog id. These are read from the keys "time", "fromaya" and "content".
 */
package com.galrarel.android.hotchat.core.message.notice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.message.BaseMessage;

import java.io.Serializable;

public class ShortFeedMessage extends BaseMessage {
    /**
     * Primitive long, so a missing "time" key leaves it 0.
     */
    @Expose
    @SerializedName("time")
    private long timestamp;

    @Expose
    @SerializedName("fromaya")
    private ShortSender sender;

    @Expose
    @SerializedName("content")
    private ShortContent content;

    public long getTimestamp() {
        return timestamp;
    }

    public ShortSender getSender() {
        return sender;
    }

    /**
     * May be null if "content" was absent, so callers need a check before calling getBlogId.
     */
    public ShortContent getContent() {
        return content;
    }

    public static class ShortSender implements Serializable {
        @Expose
        @SerializedName("aya")
        private String aya;

        @Expose
        @SerializedName("nn")
        private String nickname;

        public String getAya() {
            return aya;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public static class ShortContent implements Serializable {
        @Expose
        @SerializedName("blogid")
        private String blogId;

        public String getBlogId() {
            return blogId;
        }
    }
}

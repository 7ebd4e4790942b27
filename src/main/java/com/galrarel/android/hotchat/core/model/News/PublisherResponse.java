/*
 * Models a publisher's profile reply, in which pubinfo becomes a PublisherInfo. That object holds
 * a nickname, description, photo, follow flag, fan count and a list of the publisher's news items.
 * PublisherNewsItem, nested inside PublisherInfo, defines equals and hashCode on blogId, so items
 * can be deduplicated in hash sets or found in lists by id. Counts arrive as strings and are
 * returned unparsed.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class PublisherResponse extends BaseResponse {
    @Expose
    @SerializedName("pubinfo")
    private PublisherInfo publisherInfo;

    /**
     * Returns null when the reply has no pubinfo key.
     */
    public PublisherInfo getPublisherInfo() {
        return publisherInfo;
    }

    public static class PublisherInfo implements Serializable {
        @Expose
        @SerializedName("nn")
        private String nickname;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("photo")
        private String photo;
        @Expose
        @SerializedName("isfollowed")
        private String isFollowed;
        @Expose
        @SerializedName("ifans")
        private String fansCount;
        @Expose
        @SerializedName("newslst")
        private List<PublisherNewsItem> newsList;

        public String getPhoto() {
            return photo;
        }

        /**
         * This is the only setter in the file, so the follow state is the one field a caller can
         * change after parsing.
         */
        public void setIsFollowed(String isFollowed) {
            this.isFollowed = isFollowed;
        }

        public String getIsFollowed() {
            return isFollowed;
        }

        public String getFansCount() {
            return fansCount;
        }

        public String getDescription() {
            return description;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * Unlike the list getters in the other responses, this returns the field as is. A missing
         * newslst therefore gives null, and callers must check before iterating.
         */
        public List<PublisherNewsItem> getNewsList() {
            return newsList;
        }

        public static class PublisherNewsItem implements Serializable {
            @Expose
            @SerializedName("blogid")
            private String blogId;
            @Expose
            @SerializedName("title")
            private String title;
            @Expose
            @SerializedName("pic")
            private String pic;
            /**
             * lookCount is a String here, whereas NewsFeedResponse.NewsItem reads the same ilook
             * key into an int.
             */
            @Expose
            @SerializedName("ilook")
            private String lookCount;
            @Expose
            @SerializedName("ireview")
            private String reviewCount;
            @Expose
            @SerializedName("ipraise")
            private String praiseCount;
            @Expose
            @SerializedName("source")
            private String source;
            @Expose
            @SerializedName("time")
            private String time;
            @Expose
            @SerializedName("publish_time")
            private String publishTime;

            public String getPublishTime() {
                return publishTime;
            }

            public String getTitle() {
                return title;
            }

            public String getPic() {
                return pic;
            }

            public String getBlogId() {
                return blogId;
            }

            public String getSource() {
                return source;
            }

            /**
             * Equal when blogIds match, and this item's blogId must be non-null. A null argument
             * or any other type goes to Object.equals and gives false.
             */
            @Override
            public boolean equals(Object o) {
                if (o instanceof PublisherNewsItem) {
                    return getBlogId().equals(((PublisherNewsItem) o).getBlogId());
                } else {
                    return super.equals(o);
                }
            }

            /**
             * Hashes blogId, or returns 0 when it is null, so items that are equal under equals
             * land in the same bucket. For example, two entries with blogId "7" give the same hash
             * whatever their titles.
             */
            @Override
            public int hashCode() {
                return blogId == null ? 0 : blogId.hashCode();
            }

            public String getPraiseCount() {
                return praiseCount;
            }

            public String getReviewCount() {
                return reviewCount;
            }

            public String getTime() {
                return time;
            }

            public String getLookCount() {
                return lookCount;
            }
        }
    }
}

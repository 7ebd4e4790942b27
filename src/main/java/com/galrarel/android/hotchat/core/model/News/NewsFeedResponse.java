/*
 * Models a feed reply with three lists: news items from the context key, headlines from head and
 * activities from activity. Each list is read through a getter that returns an empty list in place
 * of null. A NewsItem nests a SimpleUser author, an OwnerInfo and a list of PhotoInfo, and each
 * photo holds PhotoTag entries. Several types here have setters, so callers can edit parsed items
 * in place or build them by hand. ReviewRecord, with its FromAyaUser and ToAyaUser, is not
 * referenced by any field of the feed itself.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class NewsFeedResponse extends BaseResponse {

    /**
     * The top-level context key is a JSON array of items, while NewsItem has its own context key
     * holding a single string. The two are separate fields at different levels of the JSON.
     */
    @Expose
    @SerializedName("context")
    private List<NewsItem> newsItems;
    @Expose
    @SerializedName("head")
    private List<HeadlineItem> headlines;
    @Expose
    @SerializedName("activity")
    private List<ActivityItem> activities;

    /**
     * Returns the parsed list itself when present, so removing or adding items changes this
     * response. When context is missing, each call yields a new empty list that is not stored.
     */
    public List<NewsItem> getNewsItems() {
        return newsItems == null ? new ArrayList<NewsItem>() : newsItems;
    }

    /**
     * This is the outer class's only setter. After setHeadlines(null), getHeadlines again returns
     * an empty list rather than null.
     */
    public void setHeadlines(List<HeadlineItem> headlines) {
        this.headlines = headlines;
    }

    public List<HeadlineItem> getHeadlines() {
        return null == headlines ? new ArrayList<HeadlineItem>() : headlines;
    }

    public List<ActivityItem> getActivities() {
        return activities == null ? new ArrayList<ActivityItem>() : activities;
    }

    /**
     * One feed entry, whose identity for equals is its blogId. Most other fields are display
     * values taken as strings, except that lookCount is an int and price is a double.
     */
    public static class NewsItem implements Serializable {
        @Expose
        @SerializedName("blogid")
        private String blogId;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("srctype")
        private String srcType;
        @Expose
        @SerializedName("source")
        private String source;
        @Expose
        @SerializedName("subtitle")
        private String subtitle;
        @Expose
        @SerializedName("pic")
        private String pic;
        /**
         * lookCount is a primitive int, so a missing ilook key leaves it at 0. setLookCount lets a
         * caller adjust it without reparsing.
         */
        @Expose
        @SerializedName("ilook")
        private int lookCount;
        @Expose
        @SerializedName("ireview")
        private String reviewCount;
        @Expose
        @SerializedName("ipraise")
        private String praiseCount;
        @Expose
        @SerializedName("video")
        private String video;
        @Expose
        @SerializedName("publish_time")
        private String publishTime;
        @Expose
        @SerializedName("userinfo")
        private SimpleUser userInfo;
        @Expose
        @SerializedName("indexinfo")
        private OwnerInfo indexInfo;
        @Expose
        @SerializedName("context")
        private String context;
        @Expose
        @SerializedName("width")
        private String width;
        /**
         * height comes from the key heigh, matching PhotoInfo and NewsDetailResponse.DetailPhoto.
         */
        @Expose
        @SerializedName("heigh")
        private String height;
        @Expose
        @SerializedName("photo")
        private List<PhotoInfo> photos;
        @Expose
        @SerializedName("siteid")
        private String siteId;
        @Expose
        @SerializedName("time")
        private String time;
        /**
         * iprice is read as a double. A missing key gives 0.0, and a non-numeric value makes
         * Gson's parse throw.
         */
        @Expose
        @SerializedName("iprice")
        private double price;
        @Expose
        @SerializedName("usrtype")
        private String usrType;

        public String getUsrType() {
            return usrType;
        }

        /**
         * Two items are equal when their blogIds match, whatever their other fields hold. This
         * item's blogId must be non-null, because getBlogId() is dereferenced before comparing. A
         * null argument or any other type goes to Object.equals, which gives false.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof NewsItem) {
                // For example, two items with blogId "12" but different titles compare equal, so
                // List.contains or remove on a feed list matches by blogId.
                return getBlogId().equals(((NewsItem) o).getBlogId());
            } else {
                return super.equals(o);
            }
        }

        /**
         * The setters from here on let callers overwrite fields after parsing, for example the
         * lookCount or praiseCount shown for an item.
         */
        public void setLookCount(int lookCount) {
            this.lookCount = lookCount;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public double getPrice() {
            return price;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public String getTitle() {
            return title;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getSource() {
            return source;
        }

        public void setBlogId(String blogId) {
            this.blogId = blogId;
        }

        public String getPic() {
            return pic;
        }

        public void setPraiseCount(String praiseCount) {
            this.praiseCount = praiseCount;
        }

        public String getBlogId() {
            return blogId;
        }

        public void setReviewCount(String reviewCount) {
            this.reviewCount = reviewCount;
        }

        public String getWidth() {
            return width;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getHeight() {
            return height;
        }

        public String getSiteId() {
            return siteId;
        }

        public String getReviewCount() {
            return reviewCount;
        }

        public String getTime() {
            return time;
        }

        public SimpleUser getUserInfo() {
            return userInfo;
        }

        public int getLookCount() {
            return lookCount;
        }

        public String getSrcType() {
            return srcType;
        }

        public String getContext() {
            return context;
        }

        public String getVideo() {
            return video;
        }

        public List<PhotoInfo> getPhotos() {
            // Returns the parsed photo list or a fresh empty one. Changing the returned list
            // alters this item only in the first case.
            return null == photos ? new ArrayList<NewsFeedResponse.PhotoInfo>() : photos;
        }

        public OwnerInfo getIndexInfo() {
            return indexInfo;
        }
    }

    /**
     * A photo inside a NewsItem. It reads the same JSON keys as NewsDetailResponse.DetailPhoto but
     * is its own mutable type, so the two cannot be assigned to each other.
     */
    public static class PhotoInfo implements Serializable {
        @Expose
        @SerializedName("url")
        private String url;
        @Expose
        @SerializedName("picid")
        private String picId;
        @Expose
        @SerializedName("owner")
        private String owner;
        @Expose
        @SerializedName("taglst")
        private List<PhotoTag> tags;
        @Expose
        @SerializedName("width")
        private String width;
        @Expose
        @SerializedName("heigh")
        private String height;
        @Expose
        @SerializedName("size")
        private String size;
        private String extraInfo;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTags(List<PhotoTag> tags) {
            this.tags = tags;
        }

        /**
         * A missing taglst gives a new empty list, and the same holds after setTags(null).
         */
        public List<PhotoTag> getTags() {
            return tags == null ? new ArrayList<PhotoTag>() : tags;
        }

        public void setPicId(String picId) {
            this.picId = picId;
        }

        public String getWidth() {
            return width;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public String getHeight() {
            return height;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }
    }

    /**
     * PhotoTag mirrors DetailPhotoTag's five string keys, with setters so that a caller can build
     * or move a tag.
     */
    public static class PhotoTag implements Serializable {
        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("direction")
        private String direction;
        @Expose
        @SerializedName("label")
        private String label;
        @Expose
        @SerializedName("posx")
        private String posX;
        @Expose
        @SerializedName("posy")
        private String posY;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPosX() {
            return posX;
        }

        public void setPosX(String posX) {
            this.posX = posX;
        }

        public String getPosY() {
            return posY;
        }

        public void setPosY(String posY) {
            this.posY = posY;
        }
    }

    /**
     * ActivityItem is one entry of the activity array, holding a picture string and content text
     * with no setters.
     */
    public static class ActivityItem implements Serializable {
        @Expose
        @SerializedName("pic")
        private String pic;
        @Expose
        @SerializedName("content")
        private String content;

        public String getContent() {
            return content;
        }

        public String getPic() {
            return pic;
        }
    }

    /**
     * HeadlineItem is one entry of the head array. It carries a blogId and srcType like NewsItem
     * but does not override equals, so two headlines compare by identity.
     */
    public static class HeadlineItem implements Serializable {
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("blogid")
        private String blogId;
        @Expose
        @SerializedName("pic")
        private String pic;
        @Expose
        @SerializedName("srctype")
        private String srcType;

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getBlogId() {
            return blogId;
        }

        public String getSrcType() {
            return srcType;
        }
    }

    /**
     * ToAyaUser and FromAyaUser below share the same four keys and getters but are distinct types,
     * and each is used by one field of ReviewRecord.
     */
    public static class ToAyaUser implements Serializable {
        @Expose
        @SerializedName("photo")
        private String photo;
        @Expose
        @SerializedName("aya")
        private String aya;
        @Expose
        @SerializedName("nn")
        private String nickname;
        @Expose
        @SerializedName("sex")
        private String sex;

        public String getPhoto() {
            return photo;
        }

        public String getAya() {
            return aya;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }
    }

    public static class FromAyaUser implements Serializable {
        @Expose
        @SerializedName("photo")
        private String photo;
        @Expose
        @SerializedName("aya")
        private String aya;
        @Expose
        @SerializedName("nn")
        private String nickname;
        @Expose
        @SerializedName("sex")
        private String sex;

        public String getPhoto() {
            return photo;
        }

        public String getAya() {
            return aya;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }
    }

    /**
     * One review entry, pairing a FromAyaUser and a ToAyaUser with its id, type and message.
     */
    public static class ReviewRecord implements Serializable {
        @Expose
        @SerializedName("fromaya")
        private FromAyaUser fromAya;
        @Expose
        @SerializedName("toaya")
        private ToAyaUser toAya;
        @Expose
        @SerializedName("reviewid")
        private String reviewId;
        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("msg")
        private String msg;
        /**
         * Like PhotoInfo.extraInfo, this field carries no Gson annotations, so under exposure
         * filtering a parsed record keeps it null.
         */
        private String extraInfo;

        public FromAyaUser getFromAya() {
            return fromAya;
        }

        public ToAyaUser getToAya() {
            return toAya;
        }

        public String getReviewId() {
            return reviewId;
        }

        public String getType() {
            return type;
        }

        public String getMsg() {
            return msg;
        }

        public String getExtraInfo() {
            return extraInfo;
        }
    }

    /**
     * OwnerInfo is the indexinfo object of a NewsItem, reduced to its owner string.
     */
    public static class OwnerInfo implements Serializable {
        @Expose
        @SerializedName("owner")
        private String owner;

        public String getOwner() {
            return owner;
        }
    }

    /**
     * SimpleUser is a NewsItem's userinfo, holding photo and nickname only.
     */
    public static class SimpleUser implements Serializable {
        @Expose
        @SerializedName("photo")
        private String photo;
        @Expose
        @SerializedName("nn")
        private String nickname;

        public String getPhoto() {
            return photo;
        }

        public String getNickname() {
            return nickname;
        }
    }

}

/*
 * Maps, through Gson, a feed response whose "context" array holds posts from followed users. Each
 * FeedItem nests the poster's brief profile, a praise list, photos with tag lists, reviews that
 * point to sender and receiver profiles, and an index info with owner and type. Every list getter
 * turns a missing list into a new empty ArrayList, so callers can iterate without null checks.
 * Changes made to that fallback list are not stored. Count and list setters let a parsed item be
 * edited in place.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 关注用户的新闻数据model
 */
public class FollowPersonsModel extends BaseResponse {

    /**
     * At this level "context" is the array of items, while inside each FeedItem the same key holds
     * a plain string; Gson maps the two levels separately.
     */
    @SerializedName("context") @Expose
    private List<FeedItem> feedItems;

    /**
     * 每个新闻条目的模型
     */
    public static class FeedItem implements Serializable{
        @SerializedName("title") @Expose
        private String title;
        @SerializedName("subtitle") @Expose
        private String subtitle;
        @SerializedName("pic") @Expose
        private String pic;
        @SerializedName("source") @Expose
        private String source;
        @SerializedName("usrtype") @Expose
        private String usrType;
        @SerializedName("position") @Expose
        private String position;
        /**
         * Counts such as "ireview" and "ipraise" arrive as strings, so arithmetic on them needs
         * parsing, and the setters take the string form back.
         */
        @SerializedName("ireview") @Expose
        private String reviewCount;
        @SerializedName("praiselst") @Expose
        private List<PraiseUser> praiseList;
        @SerializedName("photo") @Expose
        private List<PhotoResultInfo> photos;
        @SerializedName("userinfo") @Expose
        private UserBrief userInfo;
        @SerializedName("videosize") @Expose
        private String videoSize;
        @SerializedName("ipraise") @Expose
        private String praiseCount;
        @SerializedName("video") @Expose
        private String video;
        @SerializedName("context") @Expose
        private String context;
        @SerializedName("time") @Expose
        private String time;
        @SerializedName("owner") @Expose
        private String owner;
        @SerializedName("siteid") @Expose
        private String siteId;
        /**
         * Parsed as a double, unlike the other numeric values in this class; when the key is
         * absent the field keeps Java's default of 0.0.
         */
        @SerializedName("iprice") @Expose
        private double price;
        @SerializedName("reviewlst") @Expose
        private List<ReviewItem> reviewList;
        @SerializedName("blogid") @Expose
        private String blogId;
        @SerializedName("indexinfo") @Expose
        private IndexInfo indexInfo;
        /**
         * The JSON key is "articleurl" while the field and its getter use the name link.
         */
        @SerializedName("articleurl") @Expose
        private String link;


        public String getSubtitle() {
            return subtitle;
        }


        public void setReviewCount(String reviewCount) {
            this.reviewCount = reviewCount;
        }

        public void setPraiseList(List<PraiseUser> praiseList) {
            this.praiseList = praiseList;
        }


        public String getPic() {
            return pic;
        }


        public void setPraiseCount(String praiseCount) {
            this.praiseCount = praiseCount;
        }

        public void setReviewList(List<ReviewItem> reviewList) {
            this.reviewList = reviewList;
        }

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public String getUsrType() {
            return usrType;
        }

        public String getPosition() {
            return position;
        }

        public String getReviewCount() {
            return reviewCount;
        }

        public List<FollowPersonsModel.PraiseUser> getPraiseList() {
            // Returns a fresh empty list on each call when the key was absent, so adding to it
            // does not attach anything to the item; pass a new list to setPraiseList to keep it.
            return praiseList == null ? new ArrayList<PraiseUser>() : praiseList;
        }

        public List<FollowPersonsModel.PhotoResultInfo> getPhotos() {
            return photos == null ? new ArrayList<PhotoResultInfo>() : photos;
        }

        public UserBrief getUserInfo() {
            return userInfo;
        }

        public String getVideoSize() {
            return videoSize;
        }

        public String getPraiseCount() {
            return praiseCount;
        }

        public String getVideo() {
            return video;
        }

        public String getContext() {
            return context;
        }

        public String getTime() {
            return time;
        }

        public String getOwner() {
            return owner;
        }

        public String getSiteId() {
            return siteId;
        }

        public double getPrice() {
            return price;
        }

        public List<FollowPersonsModel.ReviewItem> getReviewList() {
            // Same fallback as getPraiseList; added reviews persist only after being handed to
            // setReviewList.
            return reviewList == null ? new ArrayList<ReviewItem>() : reviewList;
        }

        public String getBlogId() {
            return blogId;
        }

        /**
         * The article address of a news item; empty for a media post.
         */
        public String getLink() {
            return link;
        }

        public IndexInfo getIndexInfo() {
            return indexInfo;
        }
    }

    /**
     * 回复信息的model
     */
    public static class ReviewItem implements Serializable{
        @SerializedName("width") @Expose
        private String width;
        @SerializedName("time") @Expose
        private String time;
        /**
         * "fromaya" maps to PersonProfile while "toaya" maps to PersonCard; both classes read the
         * same nn, photo and sex keys but are distinct types.
         */
        @SerializedName("fromaya") @Expose
        private PersonProfile fromProfile;
        /**
         * The key here is "high", not "heigh" as in the photo classes.
         */
        @SerializedName("high") @Expose
        private String high;
        @SerializedName("toIya") @Expose
        private String toUser;
        @SerializedName("msg") @Expose
        private String message;
        @SerializedName("toaya") @Expose
        private PersonCard toProfile;
        @SerializedName("ipraise") @Expose
        private String praiseCount;
        @SerializedName("video") @Expose
        private String video;
        @SerializedName("photo") @Expose
        private String photo;
        @SerializedName("fromIya") @Expose
        private String fromUser;
        @SerializedName("reviewid") @Expose
        private String reviewId;

        public String getFromUser() {
            return fromUser;
        }

        public void setFromUser(String fromUser) {
            this.fromUser = fromUser;
        }

        public void setFromProfile(PersonProfile fromProfile) {
            this.fromProfile = fromProfile;
        }

        public void setToProfile(PersonCard toProfile) {
            this.toProfile = toProfile;
        }

        public PersonProfile getFromProfile() {
            return fromProfile;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public PersonCard getToProfile() {
            return toProfile;
        }

        /**
         * reviewId, like width, high, praiseCount, video, photo and time, has a setter but no
         * getter in this class, so these values are read back only through serialization.
         */
        public void setReviewId(String reviewId) {
            this.reviewId = reviewId;
        }

        public String getMessage() {
            return message;
        }

        public void setHigh(String high) {
            this.high = high;
        }

        public String getToUser() {
            return toUser;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public void setPraiseCount(String praiseCount) {
            this.praiseCount = praiseCount;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setToUser(String toUser) {
            this.toUser = toUser;
        }
    }

    /**
     * 被回复的人的简要信息model
     */
    public static class PersonCard implements Serializable{
        @SerializedName("nn") @Expose
        private String nickname;
        @SerializedName("photo") @Expose
        private String photo;
        @SerializedName("sex") @Expose
        private String sex;

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }

    /**
     * 回复评论的人的简要信息model
     */
    public static class PersonProfile implements Serializable{
        @SerializedName("nn") @Expose
        private String nickname;
        @SerializedName("photo") @Expose
        private String photo;
        @SerializedName("sex") @Expose
        private String sex;

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }

    /**
     * 点赞用户的model
     */
    public static class PraiseUser implements Serializable{
        @SerializedName("photo") @Expose
        private String photo;
        @SerializedName("nn") @Expose
        private String nickname;
        @SerializedName("sex") @Expose
        private String sex;
        /**
         * Mapped from "aya"; the constructor leaves it null, so locally built entries need
         * setUserId to carry an id.
         */
        @SerializedName("aya") @Expose
        private String userId;

        /**
         * Arguments go photo, sex, nickname, which differs from the field order; swapping the last
         * two would store the nickname as sex.
         */
        public PraiseUser(String photo, String sex, String nickname) {
            this.photo = photo;
            this.sex = sex;
            this.nickname = nickname;
        }

        public String getPhoto() {
            return photo;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * 照片信息内容的model
     */
    public static class PhotoResultInfo implements Serializable {

        @SerializedName("owner") @Expose
        private String mOwner;
        /**
         * The "heigh" key fills mHeigh; getHeight returns it, but the setter keeps the spelling
         * setHeigh.
         */
        @SerializedName("heigh") @Expose
        private String mHeigh;
        @SerializedName("url") @Expose
        private String mUrl;
        /**
         * "Albumid" starts with a capital letter and must match exactly; it and mTime have getters
         * but no setters.
         */
        @SerializedName("Albumid") @Expose
        private String mAlbumid;
        @SerializedName("width") @Expose
        private String mWidth;
        @SerializedName("size") @Expose
        private String mSize;
        @SerializedName("picid") @Expose
        private String mPicid;
        @SerializedName("taglst") @Expose
        private List<PhotoTagInfo> mTagList;
        @SerializedName("time") @Expose
        private String mTime;

        public String getAlbumid() {
            return mAlbumid;
        }

        public String getHeight() {
            return mHeigh;
        }

        public String getOwner() {
            return mOwner;
        }

        public String getPicid() {
            return mPicid;
        }

        public String getSize() {
            return mSize;
        }

        public List<FollowPersonsModel.PhotoTagInfo> getTagList() {
            // Same empty-list fallback; tags added to the result are lost unless passed to
            // setTagList.
            return mTagList == null ? new ArrayList<PhotoTagInfo>() : mTagList;
        }

        public String getTime() {
            return mTime;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getWidth() {
            return mWidth;
        }

        public void setHeigh(String mHeigh) {
            this.mHeigh = mHeigh;
        }

        public void setOwner(String mOwner) {
            this.mOwner = mOwner;
        }

        public void setPicid(String mPicid) {
            this.mPicid = mPicid;
        }

        public void setSize(String mSize) {
            this.mSize = mSize;
        }

        public void setTagList(List<FollowPersonsModel.PhotoTagInfo> mTagList) {
            this.mTagList = mTagList;
        }

        public void setUrl(String mUrl) {
            this.mUrl = mUrl;
        }

        public void setWidth(String mWidth) {
            this.mWidth = mWidth;
        }
    }

    /**
     * 图片标签信息的model
     */
    public static class PhotoTagInfo implements Serializable {

        @SerializedName("direction") @Expose
        private String direction;
        @SerializedName("type") @Expose
        private String type;
        @SerializedName("label") @Expose
        private String label;
        @SerializedName("posx") @Expose
        private String posX;
        @SerializedName("posy") @Expose
        private String posY;

        public String getType() {
            return type;
        }

        public String getDirection() {
            return direction;
        }

        public String getLabel() {
            return label;
        }

        public String getPosX() {
            return posX;
        }

        public String getPosY() {
            return posY;
        }
    }

    /**
     * 发博用户的简要信息的model
     */
    public static class UserBrief implements Serializable {

        @SerializedName("nn") @Expose
        private String nickname;
        @SerializedName("photo") @Expose
        private String photo;
        @SerializedName("sex") @Expose
        private String sex;

        public String getPhoto() {
            return photo;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }
    }

    /**
     * 类型model
     */
    public static class IndexInfo implements Serializable {
        @SerializedName("owner") @Expose
        private String owner;
        @SerializedName("type") @Expose
        private String type;

        public String getType() {
            return type;
        }

        public String getOwner() {
            return owner;
        }
    }

    /**
     * A response without "context" yields a new empty list on each call instead of null.
     */
    public List<FeedItem> getFeedItems() {
        return feedItems == null ? new ArrayList<FeedItem>() : feedItems;
    }
}

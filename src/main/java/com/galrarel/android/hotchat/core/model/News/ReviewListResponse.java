/*
 * Models a review list reply, in which the review array becomes ReviewItem entries. Each entry
 * pairs a ReviewAuthor (from fromayainfo) and a ReviewerInfo (from toayainfo) with ids, media
 * strings, a message, a time and a praise count. Every field of the nested types has a setter, so
 * entries can be built or edited by the caller as well as parsed.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReviewListResponse extends BaseResponse {
    @Expose
    @SerializedName("review")
    private List<ReviewItem> reviews;

    /**
     * A missing review key gives a new empty list on each call. A parsed list is returned live, so
     * inserting into it changes this response.
     */
    public List<ReviewItem> getReviews() {
        return reviews == null ? new ArrayList<ReviewListResponse.ReviewItem>() : reviews;
    }

    public static class ReviewItem implements Serializable {
        /**
         * fromAyaInfo is typed ReviewAuthor while toAyaInfo is ReviewerInfo, and Gson picks the
         * nested type from each field's declaration.
         */
        @Expose
        @SerializedName("fromayainfo")
        private ReviewAuthor fromAyaInfo;
        @Expose
        @SerializedName("toayainfo")
        private ReviewerInfo toAyaInfo;
        /**
         * fromIya and toIya use camel-case JSON keys, unlike the lowercase keys around them. Gson
         * matches keys case-sensitively, so these names must match the reply exactly.
         */
        @Expose
        @SerializedName("fromIya")
        private String fromIya;
        /**
         * photo and video are single strings per review, not lists as in the feed types.
         */
        @Expose
        @SerializedName("photo")
        private String photo;
        @Expose
        @SerializedName("video")
        private String video;
        @Expose
        @SerializedName("time")
        private String time;
        @Expose
        @SerializedName("msg")
        private String msg;
        @Expose
        @SerializedName("toIya")
        private String toIya;
        @Expose
        @SerializedName("reviewid")
        private String reviewId;
        /**
         * praiseCount stays a string. A caller changing it must parse the string, compute the new
         * value and store it back through setPraiseCount.
         */
        @Expose
        @SerializedName("ipraise")
        private String praiseCount;
        /**
         * Dimensions are strings. The height comes from the key high, not heigh as in the feed
         * types, and is exposed through getHigh and setHigh.
         */
        @Expose
        @SerializedName("width")
        private String width;
        @Expose
        @SerializedName("high")
        private String high;

        public String getFromIya() {
            return fromIya;
        }

        public void setFromAyaInfo(ReviewAuthor fromAyaInfo) {
            this.fromAyaInfo = fromAyaInfo;
        }

        public void setToAyaInfo(ReviewerInfo toAyaInfo) {
            this.toAyaInfo = toAyaInfo;
        }

        public void setFromIya(String fromIya) {
            this.fromIya = fromIya;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getToIya() {
            return toIya;
        }

        public void setToIya(String toIya) {
            this.toIya = toIya;
        }

        public String getReviewId() {
            return reviewId;
        }

        public void setReviewId(String reviewId) {
            this.reviewId = reviewId;
        }

        public String getPraiseCount() {
            return praiseCount;
        }

        public void setPraiseCount(String praiseCount) {
            this.praiseCount = praiseCount;
        }

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getHigh() {
            return high;
        }

        public void setHigh(String high) {
            this.high = high;
        }

        public ReviewAuthor getFromAyaInfo() {
            return fromAyaInfo;
        }

        public ReviewerInfo getToAyaInfo() {
            return toAyaInfo;
        }
    }

    /**
     * ReviewerInfo and ReviewAuthor have identical fields, keys and accessors but are separate
     * types. ReviewItem uses ReviewerInfo for the to side and ReviewAuthor for the from side, so
     * the two cannot be swapped in its setters.
     */
    public static class ReviewerInfo implements Serializable {
        @Expose
        @SerializedName("nn")
        private String nickname;
        @Expose
        @SerializedName("photo")
        private String photo;
        @Expose
        @SerializedName("sex")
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
     * Type of fromAyaInfo, whose nickname, photo and sex map to the keys nn, photo and sex.
     */
    public static class ReviewAuthor implements Serializable {
        @Expose
        @SerializedName("nn")
        private String nickname;
        @Expose
        @SerializedName("photo")
        private String photo;
        @Expose
        @SerializedName("sex")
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
}

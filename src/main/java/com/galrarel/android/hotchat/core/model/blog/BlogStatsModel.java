/*
 * Response with a review count, a praise flag, a praise list and a review list for one item. Gson
 * fills the lists from "praiselst" and "review" using PraiseUser and CommentItem. Each CommentItem
 * nests an AyaUserInfo for "fromaya" and an AyaUserBrief for "toaya", two classes with the same
 * four fields. The list getters and the width and height getters substitute empty values for
 * missing data, while the other getters return null.
 */
package com.galrarel.android.hotchat.core.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 *     返回状态集合
 * </p>
 * <p/>
 */
public class BlogStatsModel extends BaseResponse {

    /**
     * <p>
     *     评论数
     * </p>
     */
    @Expose
    @SerializedName("reviewcount")
    private String reviewCount;
    /**
     * <p>
     *     点赞集合
     * </p>
     */
    @Expose
    @SerializedName("praiselst")
    private List<PraiseUser> praiseList;
    /**
     * <p>
     *     是否点赞
     * </p>
     */
    @Expose
    @SerializedName("ipraise")
    private String praiseFlag;
    /**
     * <p>
     *     评论集合
     * </p>
     */
    @Expose
    @SerializedName("review")
    private List<CommentItem> reviews;

    /**
     * The count is kept as the raw string from "reviewcount". Callers that need a number parse it
     * and must handle null or non-numeric text.
     */
    public String getReviewCount() {
        return reviewCount;
    }

    /**
     * Gives a fresh empty list when "praiselst" is absent. The list is not stored, so adding to it
     * does not change this model.
     */
    public List<PraiseUser> getPraiseList() {
        return (praiseList == null) ? new ArrayList<PraiseUser>() : praiseList;
    }

    /**
     * Raw string from "ipraise"; its values are not interpreted in this class.
     */
    public String getPraiseFlag() {
        return praiseFlag;
    }

    /**
     * Same empty-list fallback as getPraiseList, applied to the "review" key.
     */
    public List<CommentItem> getReviews() {
        return (reviews == null) ? new ArrayList<CommentItem>() : reviews;
    }

    /**
     * User filled from a comment's "fromaya" object. Its fields photo, aya, nn and sex are strings
     * with getters only.
     */
    public static class AyaUserInfo implements Serializable {
        /**
         * <p>
         *     头像
         * </p>
         */
        @Expose
        @SerializedName("photo")
        private String photo;
        /**
         * <p>
         *     用户id
         * </p>
         */
        @Expose
        @SerializedName("aya")
        private String aya;
        /**
         * <p>
         *     用户昵称
         * </p>
         */
        @Expose
        @SerializedName("nn")
        private String nickName;
        /**
         * <p>
         *     性别
         * </p>
         */
        @Expose
        @SerializedName("sex")
        private String sex;

        public String getPhoto() {
            return photo;
        }

        public String getAya() {
            return aya;
        }

        public String getNickName() {
            return nickName;
        }

        public String getSex() {
            return sex;
        }
    }

    /**
     * Entry of the praise list with photo, sex and nn. Its setters let an entry be built or
     * changed in code, not only by Gson.
     */
    public static class PraiseUser implements Serializable {
        /**
         * <p>
         *     用户头像
         * </p>
         */
        @Expose
        @SerializedName("photo")
        private String photo;
        /**
         *<p>
         *     性别
         * </p>
         */
        @Expose
        @SerializedName("sex")
        private String sex;
        /**
         * <p>
         *     用户昵称
         * </p>
         */
        @Expose
        @SerializedName("nn")
        private String nickName;

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    /**
     * One review. Sender and target appear twice: as plain id strings from "fromIya" and "toIya",
     * and as nested user objects from "fromaya" and "toaya", typed AyaUserInfo and AyaUserBrief.
     * JSON key case matters, so "fromIya" and "fromaya" are separate keys.
     */
    public static class CommentItem implements Serializable {
        /**
         * <p>
         *     评论者id
         * </p>
         */
        @Expose
        @SerializedName("fromIya")
        private String fromIya;
        /**
         * <p>
         *     评论者
         * </p>
         */
        @Expose
        @SerializedName("fromaya")
        private AyaUserInfo fromUser;
        /**
         * <p>
         *     用户头像
         * </p>
         */
        @Expose
        @SerializedName("photo")
        private String photo;
        /**
         * <p>
         *     评论id
         * </p>
         */
        @Expose
        @SerializedName("reviewid")
        private String reviewId;
        /**
         * <p>
         *     回复者
         * </p>
         */
        @Expose
        @SerializedName("toaya")
        private AyaUserBrief toUser;
        /**
         * <p>
         *     发送内容时间
         * </p>
         */
        @Expose
        @SerializedName("time")
        private String time;
        /**
         * <p>
         *     评论内容
         * </p>
         */
        @Expose
        @SerializedName("msg")
        private String msg;
        /**
         * <p>
         *     被评论者
         * </p>
         */
        @Expose
        @SerializedName("toIya")
        private String toIya;
        /**
         * <p>
         *     宽
         * </p>
         */
        @Expose
        @SerializedName("width")
        private String width;
        /**
         *<p>
         * 高
         *</p>
         */
        @Expose
        @SerializedName("high")
        private String high;

        public String getFromIya() {
            return fromIya;
        }

        public AyaUserInfo getFromUser() {
            return fromUser;
        }

        public String getPhoto() {
            return photo;
        }

        public String getReviewId() {
            return reviewId;
        }

        /**
         * Null when the review has no "toaya" object, so callers check before reading its fields.
         */
        public AyaUserBrief getToUser() {
            return toUser;
        }

        public String getTime() {
            return time;
        }

        public String getMsg() {
            return msg;
        }

        public String getToIya() {
            return toIya;
        }

        /**
         * Returns an empty string rather than null when "width" is missing, so string operations
         * on the result do not throw. Parsing "" as a number still fails.
         */
        public String getWidth() {
            return width == null ? "" : width;
        }

        /**
         * Same empty-string fallback, for the "high" key.
         */
        public String getHigh() {
            return high == null ? "" : high;
        }
    }

    /**
     * Target user of a reply, filled from "toaya". It has the same four keys as AyaUserInfo but is
     * a separate type, so one cannot be assigned to the other.
     */
    public static class AyaUserBrief implements Serializable {
        /**
         * <p>
         *     用户头像
         * </p>
         */
        @Expose
        @SerializedName("photo")
        private String photo;
        /**
         * <p>
         *     用户id
         * </p>
         */
        @Expose
        @SerializedName("aya")
        private String aya;
        /**
         * <p>
         *     昵称
         * </p>
         */
        @Expose
        @SerializedName("nn")
        private String nickName;
        /**
         * <p>
         *     性别
         * </p>
         */
        @Expose
        @SerializedName("sex")
        private String sex;

        public String getPhoto() {
            return photo;
        }

        public String getAya() {
            return aya;
        }

        public String getNickName() {
            return nickName;
        }

        public String getSex() {
            return sex;
        }
    }
}

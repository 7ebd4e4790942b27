/*
 * Maps, through Gson, the detail of one news item found under the "data" key. NewsContent gathers
 * text fields, two photo lists ("photo" as PhotoInfo with tags and "photos" as PhotoItem with
 * title, note and image address), regular and hot reviews, head pictures, the author's follow info
 * and an advertise block with its own picture list. Most list getters fall back to a new empty
 * ArrayList when a key is absent. getHeadPics and the outer getContent instead return the field
 * unchanged and can yield null. The only setters are UserFollowInfo.setFollowed and
 * ReviewEntry.setPraiseCount; everything else is read-only after parsing.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻数据model
 */
public class NewsContentsResultModel extends BaseResponse implements Serializable{

    /**
     * If the response lacks "data", getContent returns null, so nested access needs a check first.
     */
    @SerializedName("data") @Expose
    private NewsContent content;

    public NewsContent getContent() {
        return content;
    }

    /**
     * 新闻条目model
     */
    public static class NewsContent implements Serializable{

        @SerializedName("indexinfo") @Expose
        private OwnerInfo indexInfo;
        @SerializedName("title") @Expose
        private String title;
        /**
         * "photo" and "photos" are separate keys with different element types; pointing one
         * annotation at the other key would parse the wrong structure.
         */
        @SerializedName("photo") @Expose
        private List<PhotoInfo> photoList;
        @SerializedName("usrtype") @Expose
        private String userType;
        @SerializedName("context") @Expose
        private String context;
        /**
         * "review" and "hotreview" both parse into ReviewEntry lists and share one element type.
         */
        @SerializedName("review") @Expose
        private List<ReviewEntry> reviews;
        @SerializedName("ireview") @Expose
        private String reviewCount;
        @SerializedName("position") @Expose
        private String position;
        @SerializedName("headpic") @Expose
        private List<HeadPic> headPics;
        @SerializedName("hotreview") @Expose
        private List<ReviewEntry> hotReviews;
        @SerializedName("pic") @Expose
        private String pic;
        @SerializedName("siteid") @Expose
        private String siteId;
        @SerializedName("time") @Expose
        private String time;
        @SerializedName("owner") @Expose
        private String owner;
        /**
         * Kept as a string here, while FollowPersonsModel parses the same "iprice" key as a
         * double.
         */
        @SerializedName("iprice") @Expose
        private String price;
        @SerializedName("video") @Expose
        private String video;
        @SerializedName("articleurl") @Expose
        private String articleUrl;
        @SerializedName("source") @Expose
        private String source;
        @SerializedName("userinfo") @Expose
        private UserFollowInfo userInfo;
        @SerializedName("advertise") @Expose
        private AdvertiseInfo advertise;
        @SerializedName("photos") @Expose
        private List<PhotoItem> photos;

        public String getTitle() {
            return title;
        }

        public String getUserType() {
            return userType;
        }

        public OwnerInfo getIndexInfo() {
            return indexInfo;
        }

        public List<PhotoInfo> getPhotoList() {
            return photoList == null ? new ArrayList<PhotoInfo>() : photoList;
        }

        public String getContext() {
            return context;
        }

        public List<ReviewEntry> getReviews() {
            return reviews == null ? new ArrayList<ReviewEntry>() : reviews;
        }

        public String getReviewCount() {
            return reviewCount;
        }

        public String getPosition() {
            return position;
        }

        public List<HeadPic> getHeadPics() {
            // Unlike the other list getters, this returns the field unchanged, so a response
            // without "headpic" yields null.
            return headPics;
        }

        public List<ReviewEntry> getHotReviews() {
            return hotReviews == null ? new ArrayList<ReviewEntry>() : hotReviews;
        }

        public String getPic() {
            return pic;
        }

        public String getSiteId() {
            return siteId;
        }

        public String getTime() {
            return time;
        }

        public String getOwner() {
            return owner;
        }

        public String getPrice() {
            return price;
        }

        public String getVideo() {
            return video;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public String getSource() {
            return source;
        }

        public UserFollowInfo getUserInfo() {
            return userInfo;
        }

        public AdvertiseInfo getAdvertise() {
            return advertise;
        }

        public List<PhotoItem> getPhotos() {
            return photos == null ? new ArrayList<PhotoItem>() : photos;
        }
    }

    /**
     * Same keys as FollowPersonsModel.PhotoTagInfo in a different declaration order; Gson maps by
     * name, so the order has no effect.
     */
    public static class PhotoTag implements Serializable {

        @SerializedName("direction") @Expose
        private String direction;
        @SerializedName("type") @Expose
        private String type;
        @SerializedName("posx") @Expose
        private String posX;
        @SerializedName("posy") @Expose
        private String posY;
        @SerializedName("label") @Expose
        private String label;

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
     * 索引信息model
     */
    public static class OwnerInfo implements Serializable {
        @SerializedName("owner") @Expose
        private String owner;

        public String getOwner() {
            return owner;
        }
    }

    /**
     * 照片信息内容model
     */
    public static class PhotoInfo implements Serializable{

        @SerializedName("owner") @Expose
        private String mOwner;
        @SerializedName("heigh") @Expose
        private String mHeigh;
        @SerializedName("url") @Expose
        private String mUrl;
        @SerializedName("width") @Expose
        private String mWidth;
        @SerializedName("size") @Expose
        private String mSize;
        @SerializedName("taglst") @Expose
        private List<PhotoTag> mTagList;
        @SerializedName("picid") @Expose
        private String mPicid;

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

        public List<PhotoTag> getTagList() {
            return mTagList == null ? new ArrayList<PhotoTag>() : mTagList;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getWidth() {
            return mWidth;
        }

    }

    /**
     * 用户基本信息
     */
    public static class AuthorBrief implements Serializable {
        @SerializedName("sex") @Expose
        private String sex;
        @SerializedName("nn") @Expose
        private String nickname;
        @SerializedName("photo") @Expose
        private String photo;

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
     * 头像信息
     */
    public static class HeadPic implements Serializable {
        @SerializedName("photo") @Expose
        private String photo;

        @SerializedName("sex") @Expose
        private String sex;

        @SerializedName("nn") @Expose
        private String nickname;

        public String getNickname() {
            return nickname;
        }

        public String getPhoto() {
            return photo;
        }

        public HeadPic(String photo, String sex, String nickname){
            this.photo = photo;
            this.sex = sex;
            this.nickname = nickname;
        }

        public String getSex() {
            return sex;
        }
    }

    /**
     * 用户基本信息
     */
    public static class UserFollowInfo implements Serializable {
        @SerializedName("photo") @Expose
        private String photo;
        @SerializedName("account") @Expose
        private String account;
        @SerializedName("be_need_req") @Expose
        private String needRequest;
        /**
         * "isfollowed" is an int here; when the key is absent it stays 0, and setFollowed changes
         * it after parsing. StoreUserInfo reads the same key as a String.
         */
        @SerializedName("isfollowed") @Expose
        private int followed;
        @SerializedName("nn") @Expose
        private String nickname;
        @SerializedName("sex") @Expose
        private String sex;

        public int getFollowed() {
            return followed;
        }

        public void setFollowed(int followed) {
            this.followed = followed;
        }

        public String getPhoto() {
            return photo;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAccount() {
            return account;
        }

        public String getNeedRequest() {
            return needRequest;
        }

        public String getSex() {
            return sex;
        }
    }

    /**
     * 回复内容model
     */
    public static class ReviewEntry  implements Serializable {
        @SerializedName("width") @Expose
        private String width;
        @SerializedName("time") @Expose
        private String time;
        @SerializedName("fromayainfo") @Expose
        private FromUserBrief fromUserInfo;
        @SerializedName("high") @Expose
        private String high;
        @SerializedName("toIya") @Expose
        private String toUser;
        @SerializedName("msg") @Expose
        private String message;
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
        @SerializedName("toayainfo") @Expose
        private AuthorBrief toUserInfo;

        public String getFromUser() {
            return fromUser;
        }

        /**
         * The only setter in this class, so a praise count can be updated in place while the other
         * fields stay as parsed.
         */
        public void setPraiseCount(String praiseCount) {
            this.praiseCount = praiseCount;
        }

        public String getReviewId() {
            return reviewId;
        }

        public String getPraiseCount() {
            return praiseCount;
        }

        public String getPhoto() {
            return photo;
        }

        public String getVideo() {
            return video;
        }

        public String getTime() {
            return time;
        }

        public String getMessage() {
            return message;
        }

        public String getWidth() {
            return width;
        }

        public String getHigh() {
            return high;
        }

        public FromUserBrief getFromUserInfo() {
            return fromUserInfo;
        }

        public AuthorBrief getToUserInfo() {
            return toUserInfo;
        }

        public String getToUser() {
            return toUser;
        }
    }

    /**
     * 回复该条新闻的人的基本信息model
     */
    public static class FromUserBrief implements Serializable {
        @SerializedName("photo") @Expose
        private String photo;
        @SerializedName("sex") @Expose
        private String sex;
        @SerializedName("nn") @Expose
        private String nickname;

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
     * 新闻照片列表中的item
     */
    public static class PhotoItem implements Serializable {
        @SerializedName("imgtitle") @Expose
        private String imgTitle;
        @SerializedName("note") @Expose
        private String note;
        @SerializedName("imgurl") @Expose
        private String imgUrl;
        private String extra;

        public String getNote() {
            return note;
        }

        public String getImgTitle() {
            return imgTitle;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getExtra() {
            return extra;
        }
    }

    /**
     * Ad block attached to a news item; every scalar is a string and the pictures come from
     * "piclst".
     */
    public static class AdvertiseInfo implements Serializable {

        @SerializedName("usrid") @Expose
        private String userId;
        @SerializedName("urltype") @Expose
        private String urlType;
        @SerializedName("adname") @Expose
        private String adName;
        @SerializedName("planid") @Expose
        private String planId;
        @SerializedName("adid") @Expose
        private String adId;
        @SerializedName("adurl") @Expose
        private String adUrl;
        @SerializedName("adtype") @Expose
        private String adType;
        @SerializedName("reged") @Expose
        private String registered;
        @SerializedName("hlstatus") @Expose
        private String hlStatus;
        @SerializedName("piclst") @Expose
        private List<AdContent> picList;

        /**
         * userId has no getter; its only exposure is this check, which is true when
         * StringUtils.isEmpty reports it non-empty.
         */
        public boolean hasUserId(){
            return !StringUtils.isEmpty(userId);
        }

        public String getUrlType() {
            return urlType;
        }

        public String getAdName() {
            return adName;
        }

        public String getPlanId() {
            return planId;
        }

        public String getAdId() {
            return adId;
        }

        public String getAdUrl() {
            return adUrl;
        }

        public String getAdType() {
            return adType;
        }

        public String getHlStatus() {
            return hlStatus;
        }

        public String getRegistered() {
            return registered;
        }

        /**
         * Uses the same empty-list fallback as the NewsContent list getters.
         */
        public List<AdContent> getPicList() {
            return picList == null ? new ArrayList<AdContent>() : picList;
        }
    }

    /**
     * One ad picture entry holding originality, picture and description strings, with no setters.
     */
    public static class AdContent implements Serializable {

        @SerializedName("originality") @Expose
        private String originality;
        @SerializedName("adpic") @Expose
        private String adPic;
        @SerializedName("description") @Expose
        private String description;

        public String getOriginality() {
            return originality;
        }

        public String getAdPic() {
            return adPic;
        }

        public String getDescription() {
            return description;
        }
    }
}

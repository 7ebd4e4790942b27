/*
 * Response holding a list of posts under the "content" key, each parsed into a BlogItem. A
 * BlogItem nests a BlogIndexInfo, a BlogUserProfile, a list of PhotoResultInfo (each with its own
 * BlogPhotoTag list), a list of BlogReviewItem, and a list of BlogPraiseUser. Each BlogReviewItem
 * has a BlogUserBrief as sender and a BlogUserInfo as target. Scalar values stay as the strings
 * sent. Most nested classes have setters, so an item can be assembled or edited in code as well as
 * by Gson.
 */
package com.galrarel.android.hotchat.core.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *     <p>
 *     获取足迹,小视频集合
 *     </p>
 */
public class GetBlogResultsModel extends BaseResponse {

    /**
     * Filled from "content". Unlike the other list models in this package, no empty-list fallback
     * is applied, so the field keeps null when the key is absent.
     */
    @Expose
    @SerializedName("content")
    private List<BlogItem> blogs;

    /**
     * Returns the field directly, so the result can be null; callers need to check before
     * iterating.
     */
    public List<BlogItem> getBlogs() {
        return blogs;
    }

    /**
     * User filled from a review's "toaya" object. It has the same keys as BlogUserBrief (photo,
     * aya, nn, sex) but is a distinct type, and every field has a getter and a setter.
     */
    public static class BlogUserInfo implements Serializable {
        /**
         * <p>
         *     头像图片地址
         * </p>
         */
        @Expose
        @SerializedName("photo")
        private String photo;
        /**
         * <p>
         *     aya
         * </p>
         */
        @Expose
        @SerializedName("aya")
        private String aya;
        /**
         *<p>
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

        /**
         * This setter, like those in the other nested classes, only writes the field. Nothing
         * validates the value, so null or empty strings are stored as given.
         */
        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getAya() {
            return aya;
        }

        public void setAya(String aya) {
            this.aya = aya;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }

    /**
     * User filled from a review's "fromaya" object. It has the same keys as BlogUserInfo but is a
     * separate type, so the two cannot be swapped in BlogReviewItem.
     */
    public static class BlogUserBrief implements Serializable {
        /**
         * <p>
         *     头像地址
         * </p>
         */
        @Expose
        @SerializedName("photo")
        private String photo;
        /**
         * <p>
         *     aya
         * </p>
         */
        @Expose
        @SerializedName("aya")
        private String aya;
        /**
         * <P>
         *     昵称
         * </P>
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

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getAya() {
            return aya;
        }

        public void setAya(String aya) {
            this.aya = aya;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }
    }

    /**
     * One review on a post. The sender and target are nested objects of different classes, while
     * type and msg are raw strings.
     */
    public static class BlogReviewItem implements Serializable {
        /**
         * <p>
         *     评论用户
         * </p>
         */
        @Expose
        @SerializedName("fromaya")
        private BlogUserBrief fromUser;
        /**
         * <P>
         *     被回复用户
         * </P>
         */
        @Expose
        @SerializedName("toaya")
        private BlogUserInfo toUser;
        /**
         * <P>
         *     头像
         * </P>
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
         *     评论类型
         * </p>
         */
        @Expose
        @SerializedName("type")
        private String type;
        /**
         * <p>
         *     评论内容
         * </p>
         */
        @Expose
        @SerializedName("msg")
        private String msg;

        /**
         * Null when the review JSON has no "fromaya" object.
         */
        public BlogUserBrief getFromUser() {
            return fromUser;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        /**
         * Replaces the sender reference. The passed object is stored as is, not copied, so later
         * changes to it show up here.
         */
        public void setFromUser(BlogUserBrief fromUser) {
            this.fromUser = fromUser;
        }

        /**
         * Same reference semantics as setFromUser, for the reply target.
         */
        public void setToUser(BlogUserInfo toUser) {
            this.toUser = toUser;
        }

        /**
         * Null when no "toaya" object was sent.
         */
        public BlogUserInfo getToUser() {
            return toUser;
        }

        public void setReviewId(String reviewId) {
            this.reviewId = reviewId;
        }

        /**
         * Raw string from "type"; its values are not mapped to constants here.
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * Entry of a post's praise list, filled from "praiselst" items with photo, sex and nn strings.
     * Its setters let an entry be created in code.
     */
    public static class BlogPraiseUser implements Serializable {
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

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getNickName() {
            return nickName;
        }
    }

    /**
     * Extra post data from the "indexinfo" object: owner, type, time and describe, all strings
     * with getters and setters. Time is stored as text with no date parsing.
     */
    public static class BlogIndexInfo implements Serializable {
        /**
         * <p>
         *     拥有者
         * </p>
         */
        @Expose
        @SerializedName("owner")
        private String owner;
        /**
         * <p>
         *     类型
         * </p>
         */
        @Expose
        @SerializedName("type")
        private String type;
        /**
         * <p>
         *     时间
         * </p>
         */
        @Expose
        @SerializedName("time")
        private String time;
        /**
         * <p>
         *     说明
         * </p>
         */
        @Expose
        @SerializedName("describe")
        private String describe;

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }
    }

    /**
     * Author data from a post's "userinfo" object, with photo, nn and sex strings.
     */
    public static class BlogUserProfile implements Serializable {
        /**
         * <p>
         *     头像地址
         * </p>
         */
        @Expose
        @SerializedName("photo")
        private String photo;
        /**
         *<p>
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

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getSex() {
            return sex;
        }
    }

    /**
     * Label placed on a photo, taken from items of a photo's "taglst": type, direction, label text
     * and position. posX and posY are strings, so drawing code has to parse them into numbers and
     * deal with null.
     */
    public static class BlogPhotoTag implements Serializable {
        /**
         * <p>
         *     标签类型
         * </p>
         */
        @Expose
        @SerializedName("type")
        private String type;
        /**
         * <p>
         *     方向
         * </p>
         */
        @Expose
        @SerializedName("direction")
        private String direction;
        /**
         * <p>
         *     标签
         * </p>
         */
        @Expose
        @SerializedName("label")
        private String label;
        /**
         * <p>
         *     标签x
         * </p>
         */
        @Expose
        @SerializedName("posx")
        private String posX;
        /**
         * <p>
         *     标签y
         * </p>
         */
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
     * One picture of a post, from an item of the "photo" array. Its keys include "Albumid" with a
     * capital A and "heigh". Gson matches names exactly, so these spellings must stay as they are
     * to keep the fields filled. The fields use an m prefix; the getters drop it.
     */
    public static class PhotoResultInfo implements Serializable {
        /**
         * <p>
         *     相册id
         * </p>
         */
        @Expose
        @SerializedName("Albumid")
        private String mAlbumId;
        /**
         * <p>
         *     高
         * </p>
         */
        @Expose
        @SerializedName("heigh")
        private String mHeight;
        /**
         * <p>
         *     拥有者
         * </p>
         */
        @Expose
        @SerializedName("owner")
        private String mOwner;
        /**
         * <p>
         *     图片id
         * </p>
         */
        @Expose
        @SerializedName("picid")
        private String mPicid;
        /**
         * <p>
         *     大小
         * </p>
         */
        @Expose
        @SerializedName("size")
        private String mSize;
        /**
         * <p>
         *     标签集合
         * </p>
         */
        @Expose
        @SerializedName("taglst")
        private List<BlogPhotoTag> mTagList;
        /**
         * <p>
         *     地址
         * </p>
         */
        @Expose
        @SerializedName("url")
        private String mUrl;
        /**
         * <p>
         *     宽
         * </p>
         */
        @Expose
        @SerializedName("width")
        private String mWidth;

        /**
         * The album id has a getter only, so it is set only through Gson.
         */
        public String getAlbumId() {
            return mAlbumId;
        }

        /**
         * Raw string from "heigh"; it is null when missing, so parse with care.
         */
        public String getHeight() {
            return mHeight;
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

        /**
         * When "taglst" is missing, a new empty list is returned on each call and not stored, so
         * tags added to that list are lost. Use setTagList to attach a list.
         */
        public List<BlogPhotoTag> getTagList() {
            return mTagList == null ? new ArrayList<BlogPhotoTag>() : mTagList;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getWidth() {
            return mWidth;
        }

        public void setHeight(String mHeight) {
            this.mHeight = mHeight;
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

        /**
         * Stores the given list reference, which may be null; getTagList then falls back to an
         * empty list again.
         */
        public void setTagList(List<BlogPhotoTag> mTagList) {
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
     * One post. It carries turn, review and praise flags as raw strings from "iturn", "ireview"
     * and "ipraise", plus ids for itself and its source post. It also has media fields for photos,
     * video, thumbnail and article link, and nested objects for index info and user profile.
     * videoSize has only a getter, so it comes from parsing alone.
     */
    public static class BlogItem implements Serializable {
        /**
         * <p>
         *     是否转发标记
         * </p>
         */
        @Expose
        @SerializedName("iturn")
        private String turnFlag;
        /**
         * <p>
         *     来源
         * </p>
         */
        @Expose
        @SerializedName("source")
        private String source;
        /**
         * <p>
         *     主页信息
         * </p>
         */
        @Expose
        @SerializedName("indexinfo")
        private BlogIndexInfo indexInfo;
        /**
         *<p>
         *     原始博文id
         * </p>
         */
        @Expose
        @SerializedName("srcblogid")
        private String srcBlogId;
        /**
         * <p>
         *     博文id
         * </p>
         */
        @Expose
        @SerializedName("blogid")
        private String blogId;
        /**
         * <p>
         *     图片集合
         * </p>
         */
        @Expose
        @SerializedName("photo")
        private List<PhotoResultInfo> photos;
        /**
         * <p>
         *     是否评论
         * </p>
         */
        @Expose
        @SerializedName("ireview")
        private String reviewFlag;
        /**
         * <p>
         *     评论集合
         * </p>
         */
        @Expose
        @SerializedName("reviewlst")
        private List<BlogReviewItem> reviewList;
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
         *     点赞集合
         * </p>
         */
        @Expose
        @SerializedName("praiselst")
        private List<BlogPraiseUser> praiseList;
        /**
         * <p>
         *     视频地址
         * </p>
         */
        @Expose
        @SerializedName("video")
        private String video;
        /**
         * <p>
         *     用户信息
         * </p>
         */
        @Expose
        @SerializedName("userinfo")
        private BlogUserProfile userInfo;
        /**
         *<p>
         *     文字内容
         * </p>
         */
        @Expose
        @SerializedName("context")
        private String context;
        /**
         * <p>
         *     时间
         * </p>
         */
        @Expose
        @SerializedName("time")
        private String time;
        /**
         * <p>
         *     拥有者
         * </p>
         */
        @Expose
        @SerializedName("owner")
        private String owner;
        /**
         * <p>
         *     原创类型
         * </p>
         */
        @Expose
        @SerializedName("srctype")
        private String srcType;
        /**
         * <p>
         *     用户类型
         * </p>
         */
        @Expose
        @SerializedName("usrtype")
        private String userType;
        /**
         * <p>
         *     位置信息
         * </p>
         */
        @Expose
        @SerializedName("position")
        private String position;
        /**
         * <p>
         *     图文视频简介标题
         * </p>
         */
        @Expose
        @SerializedName("title")
        private String title;
        /**
         * <p>
         *     缩略图
         * </p>
         */
        @Expose
        @SerializedName("pic")
        private String pic;
        /**
         * <p>
         *     站点id
         * </p>
         */
        @Expose
        @SerializedName("siteid")
        private String siteId;
        /**
         * <p>
         *     跳转URL
         * </p>
         */
        @Expose
        @SerializedName("articleurl")
        private String articleUrl;
        /**
         * <p>
         *     视频大小
         * </p>
         */
        @Expose
        @SerializedName("videosize")
        private String videoSize;

        /**
         * Raw string from "source"; null when absent.
         */
        public String getSource() {
            return source;
        }

        /**
         * Stores the reference as given. Passing null clears the index info, and getIndexInfo then
         * returns null.
         */
        public void setIndexInfo(BlogIndexInfo indexInfo) {
            this.indexInfo = indexInfo;
        }

        public void setUserInfo(BlogUserProfile userInfo) {
            this.userInfo = userInfo;
        }

        public void setTurnFlag(String turnFlag) {
            this.turnFlag = turnFlag;
        }

        /**
         * Stores the list reference; a null here makes getPhotos fall back to a new empty list.
         */
        public void setPhotos(List<PhotoResultInfo> photos) {
            this.photos = photos;
        }

        /**
         * Null when the "indexinfo" object was missing.
         */
        public BlogIndexInfo getIndexInfo() {
            return indexInfo;
        }

        public void setSrcBlogId(String srcBlogId) {
            this.srcBlogId = srcBlogId;
        }

        public void setReviewList(List<BlogReviewItem> reviewList) {
            this.reviewList = reviewList;
        }

        /**
         * Raw string from "srcblogid"; null when the post JSON lacks it.
         */
        public String getSrcBlogId() {
            return srcBlogId;
        }

        public void setBlogId(String blogId) {
            this.blogId = blogId;
        }

        public void setPraiseList(List<BlogPraiseUser> praiseList) {
            this.praiseList = praiseList;
        }

        /**
         * Raw string from "blogid"; null if the post JSON lacks it.
         */
        public String getBlogId() {
            return blogId;
        }

        public void setReviewFlag(String reviewFlag) {
            this.reviewFlag = reviewFlag;
        }

        /**
         * Unlike getReviewList and getPraiseList, a missing photo list is replaced with a new
         * empty list that is not stored. Adding photos to the returned list does not change the
         * post; call setPhotos instead.
         */
        public List<PhotoResultInfo> getPhotos() {
            return photos == null ? new ArrayList<PhotoResultInfo>() : photos;
        }

        public void setPraiseFlag(String praiseFlag) {
            this.praiseFlag = praiseFlag;
        }

        public String getReviewFlag() {
            return reviewFlag;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        /**
         * Creates and stores an empty list when none was parsed, so the returned list is the
         * post's own. For example, if the JSON had no "reviewlst", the first call stores a new
         * list; a review added to it makes the next call return a list of size 1.
         */
        public List<BlogReviewItem> getReviewList() {
            if (reviewList == null) {
                reviewList = new ArrayList<>();
            }
            return reviewList;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public String getPraiseFlag() {
            return praiseFlag;
        }

        /**
         * Stores the raw time string; nothing parses or checks its format.
         */
        public void setTime(String time) {

            this.time = time;
        }

        /**
         * Same stored lazy list as getReviewList. Adding a BlogPraiseUser to the result changes
         * the post, so a count taken from getPraiseList().size() includes it.
         */
        public List<BlogPraiseUser> getPraiseList() {
            if (praiseList == null) {
                praiseList = new ArrayList<>();
            }
            return praiseList;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        /**
         * Raw string from "video"; null when the post has none.
         */
        public String getVideo() {
            return video;
        }

        public void setSrcType(String srcType) {
            this.srcType = srcType;
        }

        /**
         * Null when "userinfo" is missing, so callers check before reading the author's photo or
         * name.
         */
        public BlogUserProfile getUserInfo() {
            return userInfo;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        /**
         * Raw text from the "context" key, with no trimming or escaping.
         */
        public String getContext() {
            return context;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getTime() {
            return time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getOwner() {
            return owner;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        /**
         * Raw string from "srctype", compared as text by any caller.
         */
        public String getSrcType() {
            return srcType;
        }

        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }

        /**
         * Raw string from "usrtype"; null when absent.
         */
        public String getUserType() {
            return userType;
        }

        public void setArticleUrl(String articleUrl) {
            this.articleUrl = articleUrl;
        }

        /**
         * Raw text from "position"; no coordinates are parsed here.
         */
        public String getPosition() {
            return position;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Raw string from "pic"; null when absent.
         */
        public String getPic() {
            return pic;
        }

        public String getSiteId() {
            return siteId;
        }

        /**
         * The only accessor for videoSize. There is no setter, so the value comes from the
         * "videosize" key alone.
         */
        public String getVideoSize() {
            return videoSize;
        }
    }
}

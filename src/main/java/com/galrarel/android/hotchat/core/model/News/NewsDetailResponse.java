/*
 * Models one article's detail reply. Gson places the data object in NewsDetailBody, which nests an
 * author (DetailAuthor), an index record (DetailIndexInfo), a list of praising users
 * (DetailUserInfo) and a list of photos (DetailPhoto), each photo with its own list of
 * DetailPhotoTag. Counts, sizes and positions arrive as strings and are returned unparsed. The
 * list getters return an empty list in place of null, while single-object and string getters
 * return null when their key is missing. No class here has a setter, so nothing changes after
 * parsing.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsDetailResponse extends BaseResponse implements Serializable {

    /**
     * The reply's data key lands here. getBody returns null if that key is absent, so callers
     * check it before reading any detail field.
     */
    @Expose
    @SerializedName("data")
    private NewsDetailBody body;

    public NewsDetailBody getBody() {
        return body;
    }

    /**
     * Each String field maps to the JSON key in its annotation. A key the reply omits leaves the
     * field null, and its getter returns that null.
     */
    public static class NewsDetailBody implements Serializable {
        @Expose
        @SerializedName("siteid")
        private String siteId;
        @Expose
        @SerializedName("title")
        private String title;
        /**
         * usrType and srcType are kept as raw strings, and this class does not check their values.
         */
        @Expose
        @SerializedName("usrtype")
        private String usrType;
        @Expose
        @SerializedName("pic")
        private String pic;
        @Expose
        @SerializedName("video")
        private String video;
        @Expose
        @SerializedName("context")
        private String context;
        @Expose
        @SerializedName("articleurl")
        private String articleUrl;
        @Expose
        @SerializedName("time")
        private String time;
        @Expose
        @SerializedName("srctype")
        private String srcType;
        @Expose
        @SerializedName("owner")
        private String owner;
        /**
         * Photos keep the order of the JSON array, since Gson builds the list element by element
         * in that order.
         */
        @Expose
        @SerializedName("photo")
        private List<DetailPhoto> photos;
        @Expose
        @SerializedName("srcblogid")
        private String srcBlogId;
        @Expose
        @SerializedName("userinfo")
        private DetailAuthor userInfo;
        /**
         * praiseCount, reviewCount and turnCount come from the ipraise, ireview and iturn keys as
         * strings. A caller doing arithmetic must parse them and handle a null or non-numeric
         * value itself.
         */
        @Expose
        @SerializedName("ipraise")
        private String praiseCount;
        @Expose
        @SerializedName("ireview")
        private String reviewCount;
        @Expose
        @SerializedName("iturn")
        private String turnCount;
        @Expose
        @SerializedName("position")
        private String position;
        @Expose
        @SerializedName("indexinfo")
        private DetailIndexInfo indexInfo;
        @Expose
        @SerializedName("praiselst")
        private List<DetailUserInfo> praisers;

        public String getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public String getUsrType() {
            return usrType;
        }

        public String getTurnCount() {
            return turnCount;
        }

        public List<DetailPhoto> getPhotos() {
            // Returns a fresh empty list each time photos is null, so the result can be iterated
            // directly. Adding to that fresh list does not change this body.
            return photos == null ? new ArrayList<DetailPhoto>() : photos;
        }

        public DetailAuthor getUserInfo() {
            return userInfo;
        }

        public String getPraiseCount() {
            return praiseCount;
        }

        public String getVideo() {
            return video;
        }

        public String getSrcType() {
            return srcType;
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

        public String getPosition() {
            return position;
        }

        public String getReviewCount() {
            return reviewCount;
        }

        public DetailIndexInfo getIndexInfo() {
            return indexInfo;
        }

        public String getSrcBlogId() {
            return srcBlogId;
        }

        public String getArticleUrl() {
            return articleUrl;
        }

        public List<DetailUserInfo> getPraisers() {
            // Same null handling as getPhotos: the live list when parsed, otherwise a new empty
            // list on each call.
            return null == praisers ? new ArrayList<DetailUserInfo>() : praisers;
        }

        public String getSiteId() {
            return siteId;
        }
    }

    /**
     * DetailIndexInfo holds time, type, describe and owner strings under JSON keys of the same
     * names.
     */
    public static class DetailIndexInfo implements Serializable {
        @Expose
        @SerializedName("time")
        private String time;
        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("describe")
        private String describe;
        @Expose
        @SerializedName("owner")
        private String owner;

        public String getOwner() {
            return owner;
        }

        public String getType() {
            return type;
        }

        public String getDescribe() {
            return describe;
        }

        public String getTime() {
            return time;
        }
    }

    /**
     * DetailUserInfo is the element type of praisers, and it adds sex to the photo and nickname
     * that DetailAuthor has.
     */
    public static class DetailUserInfo implements Serializable {
        @Expose
        @SerializedName("photo")
        private String photo;
        @Expose
        @SerializedName("sex")
        private String sex;
        @Expose
        @SerializedName("nn")
        private String nickname;

        public String getPhoto() {
            return photo;
        }

        public String getSex() {
            return sex;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public static class DetailAuthor implements Serializable {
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

    /**
     * One entry of the body's photo list. width and height are strings, with height read from the
     * key heigh, so a caller sizing an image must parse both first.
     */
    public static class DetailPhoto implements Serializable {
        @Expose
        @SerializedName("url")
        private String url;
        @Expose
        @SerializedName("taglst")
        private List<DetailPhotoTag> tags;
        @Expose
        @SerializedName("width")
        private String width;
        @Expose
        @SerializedName("heigh")
        private String height;
        @Expose
        @SerializedName("picid")
        private String picId;
        @Expose
        @SerializedName("owner")
        private String owner;
        @Expose
        @SerializedName("size")
        private String size;

        public String getUrl() {
            return url;
        }

        public List<DetailPhotoTag> getTags() {
            // Tag list of this photo, or a new empty list when taglst is missing.
            return tags == null ? new ArrayList<DetailPhotoTag>() : tags;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getPicId() {
            return picId;
        }

        public String getOwner() {
            return owner;
        }

        public String getSize() {
            return size;
        }
    }

    /**
     * A label placed on a photo. posX and posY come from posx and posy as strings, and this code
     * does not fix their unit or range.
     */
    public static class DetailPhotoTag implements Serializable {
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
}

/*
 * Maps a user profile response: money, an istore flag, background, signature, three relation flags
 * and an albums object whose defaultpic array holds pictures with tags. Gson fills everything from
 * the annotated keys. Unlike the brand and list responses, the class has no setter, so a parsed
 * profile can only be read through it. Values that look numeric, such as money, stay strings.
 */
package com.galrarel.android.hotchat.core.model.publicaccount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserProfile extends BaseResponse {

    @SerializedName("money")
    @Expose
    private String money;
    @SerializedName("istore")
    @Expose
    private String store;
    @SerializedName("albums")
    @Expose
    private AlbumInfo albums;
    @SerializedName("background")
    @Expose
    private String background;
    @SerializedName("signature")
    @Expose
    private String signature;
    /**
     * The three relation flags are separate: fansStatus comes from ifans, followed from isfollowed
     * and following from ifollow. Each getter returns the raw string, or null when the key is
     * absent.
     */
    @SerializedName("ifans")
    @Expose
    private String fansStatus;
    @SerializedName("isfollowed")
    @Expose
    private String followed;
    @SerializedName("ifollow")
    @Expose
    private String following;

    public String getFansStatus() {
        return fansStatus;
    }

    public String getStore() {
        return store;
    }

    public String getMoney() {
        return money;
    }

    public String getBackground() {
        return background;
    }

    public String getSignature() {
        return signature;
    }

    public String getFollowed() {
        return followed;
    }

    public AlbumInfo getAlbums() {
        return albums;
    }

    public String getFollowing() {
        return following;
    }

    public static class AlbumInfo implements Serializable {

        @SerializedName("defaultpic")
        @Expose
        private List<PictureItem> defaultPics;

        /**
         * Returns null when defaultpic is missing; only the tag list further down has an
         * empty-list fallback.
         */
        public List<PictureItem> getDefaultPics() {
            return defaultPics;
        }

        /**
         * Mirrors BrandProfile.PhotoEntry but has no size field; height is read from the key
         * heigh.
         */
        public static class PictureItem implements Serializable {
            @SerializedName("url")
            @Expose
            private String url;
            /**
             * usrinfo nests a PhotoOwner that carries only the nickname, and getUsrInfo returns
             * null when usrinfo is absent.
             */
            @SerializedName("usrinfo")
            @Expose
            private PhotoOwner usrInfo;
            @SerializedName("width")
            @Expose
            private String width;
            @SerializedName("heigh")
            @Expose
            private String height;
            @SerializedName("picid")
            @Expose
            private String picId;
            @SerializedName("owner")
            @Expose
            private String owner;
            @SerializedName("taglst")
            @Expose
            private List<PhotoTag> tags;

            public String getUrl() {
                return url;
            }

            public PhotoOwner getUsrInfo() {
                return usrInfo;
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

            /**
             * A missing taglst yields a new empty list on each call that is not stored, so tags
             * added to it do not persist.
             */
            public List<PhotoTag> getTags() {
                return tags == null ? new ArrayList<PhotoTag>() : tags;
            }


        }

        public static class PhotoOwner implements Serializable {

            @SerializedName("nn")
            @Expose
            private String nickname;

            public String getNickname() {
                return nickname;
            }
        }

        /**
         * Tag position posx and posy, direction, type and label are raw strings, and nothing here
         * parses them into numbers or checks their range.
         */
        public static class PhotoTag implements Serializable {

            @SerializedName("type")
            @Expose
            private String type;
            @SerializedName("direction")
            @Expose
            private String direction;
            @SerializedName("label")
            @Expose
            private String label;
            @SerializedName("posx")
            @Expose
            private String posX;
            @SerializedName("posy")
            @Expose
            private String posY;

            public String getPosY() {
                return posY;
            }

            public String getPosX() {
                return posX;
            }

            public String getType() {
                return type;
            }

            public String getDirection() {
                return direction;
            }

            public String getLabel() {
                return label;
            }
        }
    }
}

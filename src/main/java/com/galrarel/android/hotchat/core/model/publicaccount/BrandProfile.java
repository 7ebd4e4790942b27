/*
 * Holds a parsed brand page response: whether the account is a brand and is followed, the brand's
 * display info, a follower preview with its count, picture and share counts, and the picture list
 * with per-picture tags. Gson fills every field from the JSON keys named in the annotations.
 * Counts and flags stay as the strings sent, and nothing here parses them into numbers or
 * booleans. The list getters on this class and its nested types substitute an empty list for a
 * missing array, while object getters such as getBrandInfo and getBeFollowList return null.
 */
package com.galrarel.android.hotchat.core.model.publicaccount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BrandProfile extends BaseResponse {

    @SerializedName("isbrand")
    @Expose
    private String brand;
    @SerializedName("isfollowed")
    @Expose
    private String followed;
    @SerializedName("brandinfo")
    @Expose
    private BrandInfo brandInfo;
    @SerializedName("befollowlst")
    @Expose
    private BeFollowList beFollowList;
    @SerializedName("piccnt")
    @Expose
    private String picCount;
    @SerializedName("sharecnt")
    @Expose
    private String shareCount;
    @SerializedName("piclst")
    @Expose
    private List<PhotoEntry> pics;

    public String getPicCount() {
        return picCount;
    }

    /**
     * This is the only setter in the class, so the follow flag is the one value that can change
     * after parsing; it is overwritten in place with no check on its content.
     */
    public void setFollowed(String followed) {
        this.followed = followed;
    }

    public String getBrand() {
        return brand;
    }

    public String getFollowed() {
        return followed;
    }

    public BrandInfo getBrandInfo() {
        return brandInfo;
    }

    public BeFollowList getBeFollowList() {
        return beFollowList;
    }

    public String getShareCount() {
        return shareCount;
    }

    /**
     * A missing piclst yields a new empty ArrayList on each call, and that list is not stored in
     * the field, so items added to it are lost. When data is present, the parsed list itself is
     * returned, and changes to it stick.
     */
    public List<PhotoEntry> getPics() {
        return pics == null ? new ArrayList<PhotoEntry>() : pics;
    }

    public static class BrandInfo implements Serializable {

        @SerializedName("bg")
        @Expose
        private String background;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("nn")
        @Expose
        private String nickname;
        @SerializedName("icon")
        @Expose
        private String icon;

        public String getBackground() {
            return background;
        }

        public String getDescription() {
            return description;
        }

        public String getNickname() {
            return nickname;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * Follower preview: flst gives the follower entries and fcnt gives the count as a string, and
     * nothing here ties the count to the list size.
     */
    public static class BeFollowList implements Serializable {

        @SerializedName("flst")
        @Expose
        private List<UserBrief> users;
        @SerializedName("fcnt")
        @Expose
        private String count;

        public List<UserBrief> getUsers() {
            return users == null ? new ArrayList<UserBrief>() : users;
        }

        public String getCount() {
            return count;
        }
    }

    /**
     * Follower entry with only photo and sex strings; it has the same shape as FanList.FanUser but
     * is a separate type, so the two cannot be swapped.
     */
    public static class UserBrief implements Serializable {

        @SerializedName("photo")
        @Expose
        private String photo;
        @SerializedName("sex")
        @Expose
        private String sex;

        public String getPhoto() {
            return photo;
        }

        public String getSex() {
            return sex;
        }
    }

    /**
     * One picture: url and dimensions as strings, with height read from the key heigh, plus size,
     * id, owner, the uploader nickname inside usrinfo, and tags from taglst.
     */
    public static class PhotoEntry implements Serializable {

        @SerializedName("url")
        @Expose
        private String url;
        @SerializedName("usrinfo")
        @Expose
        private PhotoUser usrInfo;
        @SerializedName("width")
        @Expose
        private String width;
        @SerializedName("heigh")
        @Expose
        private String height;
        @SerializedName("size")
        @Expose
        private String size;
        @SerializedName("picid")
        @Expose
        private String picId;
        @SerializedName("owner")
        @Expose
        private String owner;
        @SerializedName("taglst")
        @Expose
        private List<PicTag> tags;

        public String getUrl() {
            return url;
        }

        public PhotoUser getUsrInfo() {
            return usrInfo;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getSize() {
            return size;
        }

        public String getPicId() {
            return picId;
        }

        public String getOwner() {
            return owner;
        }

        /**
         * Uses the same fallback as getPics: a fresh, unstored empty list when taglst is missing.
         */
        public List<PicTag> getTags() {
            return tags == null ? new ArrayList<PicTag>() : tags;
        }
    }

    public static class PhotoUser implements Serializable {

        @SerializedName("nn")
        @Expose
        private String nickname;

        public String getNickname() {
            return nickname;
        }
    }

    /**
     * Tag placed on a picture; type, direction, label and the posx and posy position all arrive as
     * strings, with no unit or range checked here.
     */
    public static class PicTag implements Serializable {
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

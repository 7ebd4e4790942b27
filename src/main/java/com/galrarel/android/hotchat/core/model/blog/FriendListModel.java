/*
 * Response listing users under the "content" key as FriendItem objects, each with relationship
 * flags, photo, aya, nn, signature and sex as strings. The list getter never returns null. Only
 * beFollowed has a setter, so it is the one field callers can change after parsing.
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
 * 用户列表
 * </p>
 * <p/>
 */
public class FriendListModel extends BaseResponse {
    /**
     * <p>
     *     用户列表
     * </p>
     */
    @Expose
    @SerializedName("content")
    private List<FriendItem> friends;

    /**
     * A missing "content" key yields a fresh empty list on each call; it is not stored.
     */
    public List<FriendItem> getFriends() {
        return (friends == null) ? new ArrayList<FriendItem>() : friends;
    }

    /**
     * It holds only String fields, so an item can go through Java serialization as a whole.
     */
    public static class FriendItem implements Serializable {
        /**
         * <p>
         *     是否好友
         * </p>
         */
        @Expose
        @SerializedName("isfriend")
        private String isFriend;
        /**
         * <p>
         *     是否被关注
         * </p>
         */
        @Expose
        @SerializedName("befollowed")
        private String beFollowed;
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
         * <p>
         *     昵称
         * </p>
         */
        @Expose
        @SerializedName("nn")
        private String nickName;
        /**
         * <p>
         *     签名
         * </p>
         */
        @Expose
        @SerializedName("signature")
        private String signature;
        /**
         * <p>
         *     性别
         * </p>
         */
        @Expose
        @SerializedName("sex")
        private String sex;

        /**
         * Raw string from "isfriend"; no conversion to boolean happens here.
         */
        public String getIsFriend() {
            return isFriend;
        }

        public String getBeFollowed() {
            return beFollowed;
        }

        /**
         * The only setter in the class. It changes the stored "befollowed" string in place, and
         * any code holding this item sees the new value.
         */
        public void setBeFollowed(String beFollowed) {
            this.beFollowed = beFollowed;
        }

        public String getPhoto() {
            return photo;
        }

        public String getAya() {
            return aya;
        }

        public String getNickName() {
            return nickName;
        }

        public String getSignature() {
            return signature;
        }

        public String getSex() {
            return sex;
        }
    }
}

/*
 * Response whose followlst array lists followed accounts, each a FollowEntry of strings: photo,
 * nickname, user type, aya, sex, need-request flag, follow flag and jid. getFollowList hands back
 * the parsed list as is. It is therefore null when followlst is missing, unlike the empty-list
 * fallback in FanList and BrandProfile. Gson fills every entry from the annotated keys.
 */
package com.galrarel.android.hotchat.core.model.publicaccount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class FollowListData extends BaseResponse {

    @SerializedName("followlst")
    @Expose
    private List<FollowEntry> followList;

    public List<FollowEntry> getFollowList() {
        return followList;
    }

    public static class FollowEntry implements Serializable {

        @SerializedName("photo")
        @Expose
        private String photo;
        @SerializedName("nn")
        @Expose
        private String nickname;
        /**
         * Compared with FansListData.FanEntry, this entry adds usrtype and otherwise carries the
         * same keys, with userType kept as a raw string.
         */
        @SerializedName("usrtype")
        @Expose
        private String userType;
        @SerializedName("aya")
        @Expose
        private String aya;
        @SerializedName("sex")
        @Expose
        private String sex;
        @SerializedName("be_need_req")
        @Expose
        private String needRequest;
        @SerializedName("isfollowed")
        @Expose
        private String followed;
        @SerializedName("jid")
        @Expose
        private String jid;

        public String getPhoto() {
            return photo;
        }

        /**
         * Overwrites the isfollowed value in place; it is the one field of an entry that can
         * change after parsing, and the value is stored without any check.
         */
        public void setFollowed(String followed) {
            this.followed = followed;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUserType() {
            return userType;
        }

        public String getAya() {
            return aya;
        }

        public String getSex() {
            return sex;
        }

        public String getNeedRequest() {
            return needRequest;
        }

        public String getFollowed() {
            return followed;
        }

        public String getJid() {
            return jid;
        }
    }

}

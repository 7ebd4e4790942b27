/*
 * Response listing users under shareusrlst, each a ShareUser with photo, jid, nickname, sex, aya,
 * signature, need-request flag and follow flag, all kept as strings. Gson fills the list from the
 * annotated keys. getShareUsers returns the parsed list without a null fallback, so a missing key
 * gives null and callers must check before iterating.
 */
package com.galrarel.android.hotchat.core.model.publicaccount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class ShareList extends BaseResponse{

    @SerializedName("shareusrlst")
    @Expose
    private List<ShareUser> shareUsers;

    public List<ShareUser> getShareUsers() {
        return shareUsers;
    }

    public static class ShareUser implements Serializable {

        @SerializedName("photo")
        @Expose
        private String photo;
        @SerializedName("jid")
        @Expose
        private String jid;
        @SerializedName("nn")
        @Expose
        private String nickname;
        @SerializedName("sex")
        @Expose
        private String sex;
        @SerializedName("aya")
        @Expose
        private String aya;
        /**
         * signature is the one key on this entry that the FansListData and FollowListData entries
         * lack.
         */
        @SerializedName("signature")
        @Expose
        private String signature;
        @SerializedName("be_need_req")
        @Expose
        private String needRequest;
        @SerializedName("isfollowed")
        @Expose
        private String followed;

        public String getPhoto() {
            return photo;
        }

        /**
         * Lets the follow flag of an already listed user be changed in place; no other ShareUser
         * field has a setter, and the new value is stored without any check.
         */
        public void setFollowed(String followed) {
            this.followed = followed;
        }

        public String getJid() {
            return jid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public String getAya() {
            return aya;
        }

        public String getSignature() {
            return signature;
        }

        public String getNeedRequest() {
            return needRequest;
        }

        public String getFollowed() {
            return followed;
        }
    }
}

package com.galrarel.android.hotchat.core.model;

import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of the friend "add" call: the new friend under "user".
 */
public class AddFriendResponse extends BaseResponse {

    @Expose
    @SerializedName("user")
    private FriendUser user;

    /**
     * Returns null when the reply has no "user" key.
     */
    public FriendUser getUser() {
        return user;
    }

    public static class FriendUser implements Serializable {

        @Expose
        @SerializedName("cc")
        private String countryCode;

        @Expose
        @SerializedName("phone")
        private String phone;

        @Expose
        @SerializedName("aya")
        private String aya;

        @Expose
        @SerializedName("jid")
        private String jid;

        @Expose
        @SerializedName("sex")
        private String gender;

        @Expose
        @SerializedName("signature")
        private String signature;

        @Expose
        @SerializedName("region")
        private String region;

        @Expose
        @SerializedName("dob")
        private String birthday;

        @Expose
        @SerializedName("nn")
        private String nickName;

        @Expose
        @SerializedName("photo")
        private String photo;

        public String getCountryCode() {
            return countryCode;
        }

        public String getPhone() {
            return phone;
        }

        public String getAya() {
            return aya;
        }

        public String getJid() {
            return jid;
        }

        public String getGender() {
            return gender;
        }

        public String getSignature() {
            return signature;
        }

        public String getRegion() {
            return region;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhoto() {
            return photo;
        }
    }
}

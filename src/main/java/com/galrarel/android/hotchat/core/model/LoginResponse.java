/*
 * Maps the JSON reply of login and registration with Gson: the outer object has one key, "data",
 * whose object fills the nested LoginData, and callers read the account through getData() and its
 * getters. Every field is a String under a short wire key, so a renamed Java field keeps working
 * as long as its @SerializedName stays.
 */
package com.galrarel.android.hotchat.core.model;

import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of login and reg: the signed-in account under "data".
 */
public class LoginResponse extends BaseResponse {

    /**
     * Only Gson fills this from the reply; there is no setter or constructor, so a LoginResponse
     * built in code keeps it null.
     */
    @Expose
    @SerializedName("data")
    private LoginData data;

    /**
     * Returns null when the reply has no "data" key.
     */
    public LoginData getData() {
        return data;
    }

    /**
     * Implements Serializable so the account can go through Java serialization; every field is a
     * String, which serializes with no extra work.
     */
    public static class LoginData implements Serializable {

        @Expose
        @SerializedName("jid")
        private String userId;

        @Expose
        @SerializedName("token")
        private String token;

        @Expose
        @SerializedName("nn")
        private String nickName;

        @Expose
        @SerializedName("photo")
        private String photo;

        /**
         * Gender, level and ctime stay raw strings; any numeric or coded meaning is left to the
         * code that reads them.
         */
        @Expose
        @SerializedName("sex")
        private String gender;

        @Expose
        @SerializedName("signature")
        private String signature;

        @Expose
        @SerializedName("phone")
        private String phone;

        @Expose
        @SerializedName("cc")
        private String countryCode;

        @Expose
        @SerializedName("region")
        private String region;

        @Expose
        @SerializedName("aya")
        private String aya;

        @Expose
        @SerializedName("dob")
        private String birthday;

        @Expose
        @SerializedName("email")
        private String email;

        @Expose
        @SerializedName("level")
        private String level;

        @Expose
        @SerializedName("qrcode")
        private String qrCode;

        @Expose
        @SerializedName("ctime")
        private String createTime;

        /**
         * Each getter returns null when its key was missing from the reply.
         */
        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhoto() {
            return photo;
        }

        public String getGender() {
            return gender;
        }

        public String getSignature() {
            return signature;
        }

        public String getPhone() {
            return phone;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getRegion() {
            return region;
        }

        public String getAya() {
            return aya;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getEmail() {
            return email;
        }

        public String getLevel() {
            return level;
        }

        public String getQrCode() {
            return qrCode;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}

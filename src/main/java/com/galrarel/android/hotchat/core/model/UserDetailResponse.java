/*
 * Reads the "user_detail" object of a reply into a UserDetail, which holds the user's country
 * code, phone, profile texts and photo. Only the nickname is normalized; the other getters return
 * raw strings that may be null.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;

public class UserDetailResponse extends BaseResponse {

    @Expose
    @SerializedName("user_detail")
    private UserDetail userDetail;

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public class UserDetail implements Serializable {

        /**
         * cc and phone arrive as separate strings and are not combined here.
         */
        @Expose
        @SerializedName("cc")
        private String countryCode;

        @Expose
        @SerializedName("phone")
        private String phone;

        @Expose
        @SerializedName("nn")
        private String nickname;

        @Expose
        @SerializedName("dob")
        private String birthday;

        @Expose
        @SerializedName("region")
        private String region;

        @Expose
        @SerializedName("sex")
        private String sex;

        @Expose
        @SerializedName("photo")
        private String photo;

        @Expose
        @SerializedName("signature")
        private String signature;

        public String getCountryCode() {
            return countryCode;
        }

        public String getPhone() {
            return phone;
        }

        public String getSignature() {
            return signature;
        }

        public String getPhoto() {
            return photo;
        }

        public String getSex() {
            return sex;
        }

        public String getRegion() {
            return region;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getNickname() {
            // Writes "" into the field itself when the nickname is missing, so later calls also
            // see "", and then trims the result: " Amy " reads as "Amy", and null reads as "".
            if (nickname == null) {
                nickname = "";
            }
            return nickname.trim();
        }
    }
}

/*
 * Reads the "user_brief" object of a reply into a UserBrief, a short profile of one user. Every
 * getter returns the raw string, or null when its key is absent, and no value is trimmed or
 * parsed.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;

public class UserBriefResponse extends BaseResponse {

    @Expose
    @SerializedName("user_brief")
    private UserBrief userBrief;

    public UserBrief getUserBrief() {
        return userBrief;
    }

    /**
     * A non-static inner class, so each UserBrief is tied to the enclosing response object.
     */
    public class UserBrief implements Serializable {

        @Expose
        @SerializedName("aya")
        private String account;

        @Expose
        @SerializedName("nn")
        private String nickname;

        @Expose
        @SerializedName("sex")
        private String sex;

        /**
         * Kept as the raw be_need_req string, since no boolean is derived here and the caller does
         * the comparison.
         */
        @Expose
        @SerializedName("be_need_req")
        private String needRequest;

        @Expose
        @SerializedName("photo")
        private String photo;

        @Expose
        @SerializedName("jid")
        private String jid;

        /**
         * The "dob" birthday stays a string as sent, with no date parsing.
         */
        @Expose
        @SerializedName("dob")
        private String birthday;

        /**
         * The field named lid reads the "phone" key.
         */
        @Expose
        @SerializedName("phone")
        private String lid;

        @Expose
        @SerializedName("region")
        private String region;

        public String getAccount() {
            return account;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public String getNeedRequest() {
            return needRequest;
        }

        public String getPhoto() {
            return photo;
        }

        public String getJid() {
            return jid;
        }

        public String getBirthday() {
            return birthday;
        }

        /**
         * The phone number the user logs in with.
         */
        public String getLid() {
            return lid;
        }

        public String getRegion() {
            return region;
        }
    }

}

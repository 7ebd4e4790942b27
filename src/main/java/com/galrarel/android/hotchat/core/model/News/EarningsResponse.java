/*
 * Gson reads a detail array into EarningsDetail entries, and each entry pairs a money amount with
 * a UserBrief made of photo, aya and nickname strings. getDetails is the outer class's only way to
 * reach that list.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EarningsResponse extends BaseResponse implements Serializable {

    @Expose
    @SerializedName("detail")
    private List<EarningsDetail> details;

    public List<EarningsDetail> getDetails() {
        // A missing or null detail key yields a new empty list on every call, so callers can loop
        // without a null check. Items added to that empty list are not kept, while a parsed list
        // is returned live.
        return null == details ? new ArrayList<EarningsResponse.EarningsDetail>() : details;
    }

    public static class EarningsDetail implements Serializable {
        @Expose
        @SerializedName("money")
        private double money;
        @Expose
        @SerializedName("usrinfo")
        private UserBrief userInfo;

        public double getMoney() {
            return money;
        }

        public UserBrief getUserInfo() {
            return userInfo;
        }
    }

    public static class UserBrief implements Serializable {
        @Expose
        @SerializedName("photo")
        private String photo;
        @Expose
        @SerializedName("aya")
        private String aya;
        @Expose
        @SerializedName("nn")
        private String nickname;

        public String getPhoto() {
            return photo;
        }

        public String getAya() {
            return aya;
        }

        public String getNickname() {
            return nickname;
        }
    }
}

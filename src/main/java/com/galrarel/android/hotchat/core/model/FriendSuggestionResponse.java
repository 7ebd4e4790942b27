/*
 * Response parsed by Gson that carries friend-search suggestions under "f_sug". Each suggestion
 * holds a user's jid, aya, phone, nickname, photo, signature, gender, region, country and a
 * "be_need_req" value, all kept as raw strings. suggestionMap has no JSON annotations and is
 * filled only through its setter, with keys chosen by the caller.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 好友搜索列表里的数据
 *
 */
public class FriendSuggestionResponse extends BaseResponse {

    /**
     * Null when the response has no "f_sug" key.
     */
    @Expose
    @SerializedName("f_sug")
    private List<FriendSuggestion> suggestions;

    private Map<String, FriendSuggestion> suggestionMap;

    public List<FriendSuggestion> getSuggestions() {
        return suggestions;
    }

    public void setSuggestionMap(Map<String, FriendSuggestion> suggestionMap) {
        this.suggestionMap = suggestionMap;
    }

    /**
     * One search hit; its fields only have getters, so values come only from parsing.
     */
    public static class FriendSuggestion implements Serializable {
        @Expose
        @SerializedName("jid")
        private String jid;

        /**
         * Kept as the raw "be_need_req" string; nothing here turns it into a flag.
         */
        @Expose
        @SerializedName("be_need_req")
        private String needRequest;

        @Expose
        @SerializedName("nn")
        private String nickName;

        @Expose
        @SerializedName("photo")
        private String photo;

        @Expose
        @SerializedName("signature")
        private String signature;

        @Expose
        @SerializedName("aya")
        private String aya;

        @Expose
        @SerializedName("sex")
        private String gender;

        @Expose
        @SerializedName("region")
        private String region;

        @Expose
        @SerializedName("country")
        private String country;

        @Expose
        @SerializedName("phone")
        private String phone;

        public String getJid() {
            return jid;
        }

        public String getNeedRequest() {
            return needRequest;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhoto() {
            return photo;
        }

        public String getSignature() {
            return signature;
        }

        public String getAya() {
            return aya;
        }

        public String getGender() {
            return gender;
        }

        public String getRegion() {
            return region;
        }

        public String getCountry() {
            return country;
        }

        public String getPhone() {
            return phone;
        }
    }
}

package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactListResponse extends BaseResponse {

    @Expose
    @SerializedName("dnwtsl")
    private List<ContactItem> dnwtsl;

    @Expose
    @SerializedName("ntbsl")
    private List<ContactItem> ntbsl;

    @Expose
    @SerializedName("bl")
    private List<ContactItem> blacklist;

    /**
     * Reads the "dnwtsl" key: the friends whose circle the user does not watch. An absent key
     * gives a new empty list on each call, so adding to it changes nothing. When the key is
     * present, the live list is returned.
     */
    public List<ContactItem> getNotWatchFriendCircleList() {
        if (dnwtsl == null) {
            return new ArrayList<>();
        } else {
            return dnwtsl;
        }
    }

    /** Reads the "ntbsl" key: the friends who may not watch the user's circle. */
    public List<ContactItem> getNotWatchMineCircleList() {
        if (ntbsl == null) {
            return new ArrayList<>();
        } else {
            return ntbsl;
        }
    }

    /**
     * Reads the "bl" key. Null handling is the same as the other list getters.
     */
    public List<ContactItem> getBlacklist() {
        if (blacklist == null) {
            return new ArrayList<>();
        } else {
            return blacklist;
        }
    }

    /**
     * Serializable, so any field added here must also be serializable.
     */
    public static class ContactItem implements Serializable {

        @Expose
        @SerializedName("jid")
        private String jid;

        @Expose
        @SerializedName("nn")
        private String nickname;

        @Expose
        @SerializedName("photo")
        private String photo;

        @Expose
        @SerializedName("aya")
        private String account;

        @Expose
        @SerializedName("sex")
        private String sex;

        public String getJid() {
            return jid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhoto() {
            return photo;
        }

        public String getAccount() {
            return account;
        }

        public String getSex() {
            return sex;
        }
    }
}

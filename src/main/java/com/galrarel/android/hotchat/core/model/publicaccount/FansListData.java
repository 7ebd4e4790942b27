/*
 * Response whose fanslist array holds one FanEntry per fan, each with photo, nickname, sex, jid,
 * aya, a need-request flag and a follow flag, all as strings. getFanList returns null rather than
 * an empty list when fanslist is absent, so callers must check before iterating.
 */
package com.galrarel.android.hotchat.core.model.publicaccount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class FansListData extends BaseResponse {

    @SerializedName("fanslist")
    @Expose
    private List<FanEntry> fanList;

    public List<FanEntry> getFanList() {
        return fanList;
    }

    public static class FanEntry implements Serializable {

        @SerializedName("photo")
        @Expose
        private String photo;
        @SerializedName("nn")
        @Expose
        private String nickname;
        @SerializedName("sex")
        @Expose
        private String sex;
        @SerializedName("jid")
        @Expose
        private String jid;
        @SerializedName("aya")
        @Expose
        private String aya;
        /**
         * needRequest maps be_need_req and followed maps isfollowed; both stay raw strings, and no
         * set of allowed values is checked here.
         */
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
         * This is the only mutable field of an entry, so a changed follow state is written back
         * into the same object held in the list.
         */
        public void setFollowed(String followed) {
            this.followed = followed;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public String getJid() {
            return jid;
        }

        public String getAya() {
            return aya;
        }

        public String getNeedRequest() {
            return needRequest;
        }

        public String getFollowed() {
            return followed;
        }
    }

}

/*
 * Gson fills a praiselst array into PraiseUser entries, each with a photo, nickname, aya, sex and
 * a follow flag. getPraisers hands back the live list, or a fresh empty one when the key is
 * absent.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PraiseListResponse extends BaseResponse {
    @Expose
    @SerializedName("praiselst")
    private List<PraiseUser> praisers;

    public List<PraiseUser> getPraisers() {
        return praisers == null ? new ArrayList<PraiseListResponse.PraiseUser>() : praisers;
    }

    public static class PraiseUser implements Serializable {
        @Expose
        @SerializedName("photo")
        private String photo;
        @Expose
        @SerializedName("nn")
        private String nickname;
        @Expose
        @SerializedName("aya")
        private String aya;
        @Expose
        @SerializedName("sex")
        private String sex;
        /**
         * isFollowed is kept as the raw string from isfollowed. setIsFollowed overwrites it in
         * place, so any holder of this object sees the new value on its next read.
         */
        @Expose
        @SerializedName("isfollowed")
        private String isFollowed;

        public String getPhoto() {
            return photo;
        }

        public void setIsFollowed(String isFollowed) {
            this.isFollowed = isFollowed;
        }

        public String getIsFollowed() {
            return isFollowed;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAya() {
            return aya;
        }

        public String getSex() {
            return sex;
        }
    }
}

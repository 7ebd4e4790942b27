/*
 * Response holding an ifans status string and an flst array of fans, where each fan is only a
 * photo and a sex string.
 */
package com.galrarel.android.hotchat.core.model.publicaccount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FanList extends BaseResponse {

    @SerializedName("ifans")
    @Expose
    private String fansStatus;
    @SerializedName("flst")
    @Expose
    private List<FanUser> fanUsers;

    public String getFansStatus() {
        return fansStatus;
    }

    /**
     * A missing flst yields a fresh empty list on each call that is not kept in the field, so
     * callers can iterate without a null check, but anything added to it is dropped.
     */
    public List<FanUser> getFanUsers() {
        return fanUsers == null ? new ArrayList<FanUser>() : fanUsers;
    }

    public static class FanUser implements Serializable {

        @SerializedName("photo")
        @Expose
        private String photo;
        @SerializedName("sex")
        @Expose
        private String sex;

        public String getPhoto() {
            return photo;
        }

        public String getSex() {
            return sex;
        }
    }
}

/*
 * Reads a nearby-search reply: the "body" array becomes a list of NearbyUser, each holding one
 * user's ids, profile strings and a gps array.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class NearbyResponse extends BaseResponse {

    @Expose
    @SerializedName("body")
    private List<NearbyUser> body;

    /**
     * Returns null when "body" is absent, unlike the list getters of the contact and group
     * replies, which return an empty list.
     */
    public List<NearbyUser> getBody() {
        return body;
    }

    public static class NearbyUser implements Serializable {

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

        @Expose
        @SerializedName("signature")
        private String signature;

        /**
         * The array is kept as sent, and neither its length nor the order of its values is checked
         * here.
         */
        @Expose
        @SerializedName("gps")
        private double[] gps;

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

        public String getSignature() {
            return signature;
        }

        public double[] getGps() {
            return gps;
        }
    }

}

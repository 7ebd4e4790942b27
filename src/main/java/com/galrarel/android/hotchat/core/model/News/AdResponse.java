/*
 * Gson maps a reply's adinfo object, counter and rescode onto this read-only holder, and the
 * nested AdInfo carries an ad id and a picture string.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;

public class AdResponse extends BaseResponse implements Serializable {
    @Expose
    @SerializedName("adinfo")
    private AdInfo adInfo;
    /**
     * A missing counter key leaves the primitive at 0, which looks the same as a counter sent as
     * 0.
     */
    @Expose
    @SerializedName("counter")
    private int counter;
    @Expose
    @SerializedName("rescode")
    private String resCode;

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public int getCounter() {
        return counter;
    }

    public String getResCode() {
        return resCode;
    }

    /**
     * AdInfo implements Serializable itself, so it can go through Java serialization apart from
     * the outer response.
     */
    public static class AdInfo implements Serializable {
        @Expose
        @SerializedName("adid")
        private String adId;
        @Expose
        @SerializedName("pic")
        private String pic;

        public String getAdId() {
            return adId;
        }

        public String getPic() {
            return pic;
        }
    }
}

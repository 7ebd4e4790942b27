/*
 * Holds one parsed reply that Gson fills from the JSON keys named in the @SerializedName
 * annotations: a nested AdItem, a paging flag, a result code, a money string and a counter. Each
 * value is read back through a getter, and no setter exists.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;

public class AdPageResponse extends BaseResponse implements Serializable {
    @Expose
    @SerializedName("nextad")
    private AdItem nextAd;
    /**
     * hasNext is a primitive int, so a reply without the hasnext key leaves it at 0.
     */
    @Expose
    @SerializedName("hasnext")
    private int hasNext;
    @Expose
    @SerializedName("rescode")
    private String resCode;
    @Expose
    @SerializedName("money")
    private String money;
    @Expose
    @SerializedName("counter")
    private int counter;

    public AdItem getNextAd() {
        return nextAd;
    }

    public int getHasNext() {
        return hasNext;
    }

    public String getResCode() {
        return resCode;
    }

    public String getMoney() {
        return money;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * AdItem reads the same two keys as AdResponse.AdInfo but is a separate type, so the two
     * cannot be assigned to each other.
     */
    public static class AdItem implements Serializable {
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

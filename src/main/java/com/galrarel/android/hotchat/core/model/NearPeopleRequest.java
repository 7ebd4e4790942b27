package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body of the nearby, shake and friend-position calls (ShakeApi): who asks and where
 * they are, e.g. {"jid":"1001","latitude":39.9,"longitude":116.4}.
 */
public class NearPeopleRequest {
    @Expose
    @SerializedName("jid")
    private String userId;

    @Expose
    @SerializedName("latitude")
    private double latitude;

    @Expose
    @SerializedName("longitude")
    private double longitude;

    public NearPeopleRequest(String userId, double latitude, double longitude) {
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

/*
 * Builds the request body for a nearby search: the account, the blog id and a condition object
 * that Gson writes through the @Expose fields. The condition copies age, sex and region from the
 * current user when it is constructed, so later profile changes need a new query.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.lib.util.AgeUtils;

public class NearbyQuery {

    @Expose
    @SerializedName("aya")
    private String account;

    @Expose
    @SerializedName("blogid")
    private String blogId;

    @Expose
    @SerializedName("condition")
    private QueryCondition condition;

    /**
     * Takes longitude before latitude, the same order that QueryCondition's constructor expects.
     */
    public NearbyQuery(String account, String blogId, String siteId, double longitude, double latitude) {
        this.account = account;
        this.blogId = blogId;
        this.condition = new QueryCondition(siteId, longitude, latitude);
    }

    public static class QueryCondition {

        @Expose
        @SerializedName("siteid")
        private String siteId;

        @Expose
        @SerializedName("sex")
        private String sex;
        @Expose
        @SerializedName("age")
        private String age;
        @Expose
        @SerializedName("area")
        private String area;
        @Expose
        @SerializedName("os")
        private String os;

        @Expose
        @SerializedName("latitude")
        private double latitude;
        @Expose
        @SerializedName("longitude")
        private double longitude;

        public QueryCondition(String siteId, double longitude, double latitude) {
            // The user's age field holds a birthday, which AgeUtils turns into the age string that
            // is sent. Each of these three reads calls getCurrentUser, so a current user must
            // exist when the query is built.
            this.age = AgeUtils.calculateAgeYears(CurrentUserManager.getCurrentUser().getAge());

            this.sex = CurrentUserManager.getCurrentUser().getSex();

            this.siteId = siteId;

            this.area = CurrentUserManager.getCurrentUser().getRegion();

            this.os = "2";

            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

}

/*
 * Packs an "aya" value, a type string and a nested media payload into an object whose fields Gson
 * maps to the JSON keys "aya", "Type" and "storedata". There are no getters, so values are set
 * once through the constructors and leave the object only through serialization.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AyaRecord implements Serializable {

    @SerializedName("aya") @Expose
    private String aya;
    /**
     * The key is capitalised "Type"; Gson matches keys exactly, so a lowercase "type" key would
     * not fill this field.
     */
    @SerializedName("Type") @Expose
    private String type;
    @SerializedName("storedata") @Expose
    private MediaData storeData;

    public AyaRecord(String aya, String type, MediaData data) {
        this.aya = aya;
        this.type = type;
        this.storeData = data;
    }

    public static class MediaData {

        @SerializedName("origin") @Expose
        private String origin;
        @SerializedName("contents") @Expose
        private String contents;
        @SerializedName("pic") @Expose
        private String pic;
        @SerializedName("width") @Expose
        private String width;
        /**
         * The JSON key is spelled "heigh"; changing the annotation to match the field name would
         * break reading and writing this value.
         */
        @SerializedName("heigh") @Expose
        private String height;
        @SerializedName("duration") @Expose
        private String duration;
        @SerializedName("size") @Expose
        private String size;
        @SerializedName("longitude") @Expose
        private String longitude;
        @SerializedName("latitude") @Expose
        private String latitude;

        /**
         * Leaves longitude and latitude null; under Gson's default settings null fields are
         * omitted, so records built here carry no location keys.
         */
        public MediaData(String origin, String contents, String pic, String width, String height, String duration, String size){
            this.origin = origin;
            this.contents = contents;
            this.pic = pic;
            this.width = width;
            this.height = height;
            this.duration = duration;
            this.size = size;
        }

        /**
         * Longitude and latitude come between contents and pic, which is not the field order, so
         * callers must follow this signature exactly.
         */
        public MediaData(String origin, String contents, String longitude, String latitude, String pic, String width, String height, String duration, String size){
            this.origin = origin;
            this.contents = contents;
            this.longitude = longitude;
            this.latitude = latitude;
            this.pic = pic;
            this.width = width;
            this.height = height;
            this.duration = duration;
            this.size = size;
        }

    }
}

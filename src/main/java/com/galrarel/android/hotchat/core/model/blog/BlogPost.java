/*
 * Gson model of a blog post: text fields, an optional video with its size and duration, and a list
 * of photos, where each photo carries its dimensions and positioned tags. Every field is bound to
 * a JSON key through @SerializedName. The Java field names can change without affecting the JSON,
 * but the key strings must stay exactly as they are.
 */
package com.galrarel.android.hotchat.core.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlogPost {

    @Expose @SerializedName("aya") private String title;
    @Expose @SerializedName("position") private String position;
    @Expose @SerializedName("context") private String context;
    /**
     * Photos nest BlogPhoto, which nests PhotoTag, so in the JSON each photo object holds its own
     * array of tags.
     */
    @Expose @SerializedName("photo") private List<BlogPhoto> photos;

    @Expose @SerializedName("video") private String video;
    @Expose @SerializedName("videosize") private String videoSize;
    @Expose @SerializedName("videotime") private String videoTime;
    @Expose @SerializedName("authtype") private String authType;

    public BlogPost(String title, String position, String context, List<BlogPhoto> photos, String video, String videoSize, String videoTime, String authType) {
        this.title = title;
        this.position = position;
        this.context = context;
        this.photos = photos;
        this.video = video;
        this.videoSize = videoSize;
        this.videoTime = videoTime;
        this.authType = authType;
    }

    public static class BlogPhoto {
        @Expose @SerializedName("url") private String url;
        @Expose @SerializedName("taglst") private List<PhotoTag> tags;
        @Expose @SerializedName("Albumid") private String albumId;
        /**
         * Dimensions and size are held as strings, so Gson writes them as JSON strings. Keys such
         * as Albumid and heigh are matched exactly, including case.
         */
        @Expose @SerializedName("width") private String width;
        @Expose @SerializedName("heigh") private String height;
        @Expose @SerializedName("size") private String size;

        public BlogPhoto(String url, List<PhotoTag> tags, String albumId, String width, String height, String size) {
            this.url = url;
            this.tags = tags;
            this.albumId = albumId;
            this.width = width;
            this.height = height;
            this.size = size;
        }
    }

    public static class PhotoTag {
        @Expose @SerializedName("type") private String type;
        @Expose @SerializedName("direction") private String direction;
        /**
         * Tag positions are strings as well, so any numeric coordinates travel as JSON strings.
         */
        @Expose @SerializedName("posx") private String posX;
        @Expose @SerializedName("posy") private String posY;
        @Expose @SerializedName("label") private String label;

        public PhotoTag(String type, String direction, String posX, String posY, String label) {
            this.type = type;
            this.direction = direction;
            this.posX = posX;
            this.posY = posY;
            this.label = label;
        }
    }
}

/*
 * Gson model of one chat message from a sender to a receiver, carrying text, an optional photo
 * with its dimensions, or a video. Every value is held as a string under the JSON key in its
 * @SerializedName.
 */
package com.galrarel.android.hotchat.core.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    @Expose @SerializedName("from") private String sender;
    @Expose @SerializedName("to") private String receiver;
    @Expose @SerializedName("id") private String messageId;
    @Expose @SerializedName("msg") private String message;
    @Expose @SerializedName("photo") private String photo;
    @Expose @SerializedName("width") private String width;
    /**
     * The JSON key for height here is high, unlike the heigh key used by BlogPost.BlogPhoto, so
     * the two models cannot share one mapping.
     */
    @Expose @SerializedName("high") private String height;
    @Expose @SerializedName("video") private String video;

    public ChatMessage(String sender, String receiver, String messageId, String message, String photo, String width, String height, String video) {
        this.sender = sender;
        this.receiver = receiver;
        this.messageId = messageId;
        this.message = message;
        this.photo = photo;
        this.width = width;
        this.height = height;
        this.video = video;
    }
}

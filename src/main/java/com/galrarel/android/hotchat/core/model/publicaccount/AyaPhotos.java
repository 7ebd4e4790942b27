/*
 * Pairs an aya string with a list of photo strings. Both are set only in the constructor, and with
 * no getters the fields are read back through Gson serialization.
 */
package com.galrarel.android.hotchat.core.model.publicaccount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AyaPhotos {

    @SerializedName("aya")
    @Expose
    private String aya;
    @SerializedName("photo")
    @Expose
    private List<String> photo;

    public AyaPhotos(String aya, List<String> photo) {
        this.aya = aya;
        this.photo = photo;
    }
}

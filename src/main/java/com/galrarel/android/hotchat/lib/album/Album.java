/*
 * Holds one gallery album: its display name and its photo list, stored and returned as the same
 * list reference, which AlbumLoader relies on to add photos in place.
 */
package com.galrarel.android.hotchat.lib.album;

import java.io.Serializable;
import java.util.List;

public class Album implements Serializable {
    private String name;
    private List<Photo> photos;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}

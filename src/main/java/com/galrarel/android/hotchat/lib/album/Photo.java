/*
 * Holds one image's file path plus a selected flag; AlbumLoader never sets the flag, so it stays
 * false until setSelected changes it.
 */
package com.galrarel.android.hotchat.lib.album;

import java.io.Serializable;

public class Photo implements Serializable {

    private String path;
    private boolean selected;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}

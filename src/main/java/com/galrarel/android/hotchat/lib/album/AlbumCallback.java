/*
 * Receives AlbumLoader's finished album list, posted through the loader's Handler.
 */
package com.galrarel.android.hotchat.lib.album;

import java.util.List;

public interface AlbumCallback {

    public void onAlbumsLoaded(List<Album> albums);
}

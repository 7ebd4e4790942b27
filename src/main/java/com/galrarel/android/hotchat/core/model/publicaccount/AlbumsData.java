/*
 * Maps a JSON response in which an "Albums" object holds an "albumlst" array of album id and name
 * pairs, alongside whatever BaseResponse carries. Gson fills the nested AlbumList and its
 * AlbumSummary items, and callers reach them through getAlbums().getAlbumList(). Both getters
 * return null when Gson found no matching key, since neither has an empty fallback.
 */
package com.galrarel.android.hotchat.core.model.publicaccount;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class AlbumsData extends BaseResponse {

    @SerializedName("Albums")
    @Expose
    private AlbumList albums;

    public AlbumList getAlbums() {
        return albums;
    }

    public static class AlbumList implements Serializable {

        @SerializedName("albumlst")
        @Expose
        private List<AlbumSummary> albumList;

        public List<AlbumSummary> getAlbumList() {
            return albumList;
        }

        public class AlbumSummary implements Serializable {

            @SerializedName("albumid")
            @Expose
            private String albumId;
            @SerializedName("name")
            @Expose
            private String name;

            public String getAlbumId() {
                return albumId;
            }

            public String getName() {
                return name;
            }
        }
    }
}

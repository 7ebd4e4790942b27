/*
 * Lists the photo albums given at construction, each row showing the album name and its photo
 * count.
 */
package com.galrarel.android.hotchat.activity.friendscircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.album.Album;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class LocalAlbumAdapter extends ScrollAwareAdapter
{
    private List<Album> albums;

    public LocalAlbumAdapter(Context context, List<Album> albums)
    {
        super(context);
        this.albums = albums;
    }

    /**
     * Gives zero rows when the list passed in was null.
     */
    public int getCount()
    {
        return this.albums == null ? 0 : this.albums.size();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        Album album;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.local_album_item, null);
        }

        // Child views are looked up on each bind, as no holder is kept. The count is wrapped with
        // the unit string: an album of 12 photos shows "(12", then the unit, then ")".
        album = this.albums.get(position);
        ((TextView)convertView.findViewById(R.id.album_name)).setText(album.getName());
        ((TextView)convertView.findViewById(R.id.album_photo_size)).setText("(" + album.getPhotos().size() + LibApplication.getStringRes(R.string.unit_ge) +")");
        return convertView;
    }
}

/*
 * Shows photo album names from an AlbumsData model, reading the count and the items from its
 * nested album list.
 */
package com.galrarel.android.hotchat.activity.friendscircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.publicaccount.AlbumsData;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

public class PhotoAlbumAdapter extends ScrollAwareAdapter
{
    private AlbumsData photoAlbums;

    public PhotoAlbumAdapter(Context context)
    {
        super(context);
    }

    /**
     * Gives zero rows while no model is held, so getView, which reads the model directly, is not
     * called then.
     */
    public int getCount()
    {
        return this.photoAlbums == null ? 0 : this.photoAlbums.getAlbums().getAlbumList().size();
    }

    public Object getItem(int position)
    {
        return this.photoAlbums == null ? Integer.valueOf(0) : this.photoAlbums.getAlbums().getAlbumList().get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The album is read before the row view is obtained; a recycled view is reused and only
        // its name text is reset.
        AlbumsData.AlbumList.AlbumSummary album = this.photoAlbums.getAlbums().getAlbumList().get(position);
        View view = convertView;

        if (view == null) {
            view = View.inflate(this.context, R.layout.photo_album_item, null);
        }

        ((TextView)view.findViewById(R.id.tv_photo_album_name)).setText(album.getName());
        return view;
    }
}

package com.galrarel.android.hotchat.activity.chat;

import android.content.Context;
import android.view.View;

import com.galrarel.android.hotchat.activity.friendscircle.local_photo.SelectablePhotoAdapter;
import com.galrarel.android.hotchat.lib.album.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of ChatLocalPhotoActivity: up to 9 photos can be picked, and every change of the
 * selection is reported to the screen.
 */
public class LocalPhotoAdapter extends SelectablePhotoAdapter implements SelectablePhotoAdapter.OnSelectionChangeListener {

    private static final int MAX_PHOTOS = 9;

    private OnPhotoSelectedListener photoSelectedListener;

    public LocalPhotoAdapter(Context context) {
        super(context, 0, MAX_PHOTOS, 0);
        setSelectionListener(this);
    }

    public void setOnPhotoSelectedListener(OnPhotoSelectedListener listener) {
        this.photoSelectedListener = listener;
    }

    /**
     * A new album starts with an empty selection.
     */
    @Override
    public void setPhotos(List<Photo> photos) {
        setPhotos(photos, new ArrayList<Photo>());
        if (photoSelectedListener != null) {
            photoSelectedListener.onPhotosSelected(new ArrayList<Photo>());
        }
    }

    @Override
    public void onSelectionChanged(List<Photo> selected, int position, Photo photo, View... views) {
        if (photoSelectedListener != null) {
            photoSelectedListener.onPhotosSelected(selected);
        }
    }

    public interface OnPhotoSelectedListener {
        void onPhotosSelected(List<Photo> photos);
    }
}

package com.galrarel.android.hotchat.activity.chat;

import android.content.Context;
import android.view.View;

import com.galrarel.android.hotchat.R;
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

    /**
     * Unlike the friends circle's grid, this one has no camera or header cells before the photos:
     * row r shows photos 3r to 3r + 2.
     */
    @Override
    public int getCount() {
        return photos == null ? 0 : (photos.size() + 2) / 3;
    }

    @Override
    protected void bindRow(int position, View convertView, GridViewHolder holder) {
        for (int i = 0; i < 3; i++) {
            View frame = convertView.findViewById(CELLS[i][0]);
            frame.setVisibility(position * 3 + i < photos.size() ? View.VISIBLE : View.INVISIBLE);
            if (position * 3 + i < photos.size()) {
                bindItem(position * 3 + i, frame, convertView.findViewById(CELLS[i][1]),
                        convertView.findViewById(CELLS[i][2]));
            }
        }
    }

    private static final int[][] CELLS = {{R.id.frame_left, R.id.left_img, R.id.left_select},
            {R.id.frame_center, R.id.center_img, R.id.center_select},
            {R.id.frame_right, R.id.right_img, R.id.right_select}};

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

package com.galrarel.android.hotchat.activity.friendscircle.local_photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.album.Photo;

import java.util.List;

/**
 * Picks one photo for a comment, on the photo grid of BlogPhotoMoreActivity. The caller gets its
 * path back as selected_photo_path with RESULT_OK; a photo taken with the camera tile is returned
 * the same way.
 */
public class ReviewPhotoActivity extends BlogPhotoMoreActivity implements PhotoGridAdapter.OnPhotoClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.photo_send).setVisibility(View.GONE);
        headerView.findViewById(R.id.center_select).setVisibility(View.GONE);
        headerView.findViewById(R.id.right_select).setVisibility(View.GONE);
    }

    /** A plain grid: a tap picks the photo. */
    @Override
    protected PhotoGridAdapter createAdapter() {
        PhotoGridAdapter adapter = new PhotoGridAdapter(this, 0);
        adapter.setClickListener(this);
        return adapter;
    }

    @Override
    protected void setAdapterPhotos(List<Photo> photos) {
        photoAdapter.setPhotos(photos);
    }

    @Override
    public void onPhotoClick(int position, Photo photo, View... views) {
        returnPhoto(photo.getPath());
    }

    private void returnPhoto(String path) {
        Intent data = new Intent();
        data.putExtra("selected_photo_path", path);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected boolean shouldCutPhoto(Uri sourceUri) {
        returnPhoto(sourceUri.getPath());
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_tile) {
            capturePicture();
        } else {
            super.onClick(v);
        }
    }
}

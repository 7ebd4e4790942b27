package com.galrarel.android.hotchat.activity.friendscircle.local_photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ui.LocalPhotoAlbumPopup;
import com.galrarel.android.hotchat.lib.album.Album;
import com.galrarel.android.hotchat.lib.album.AlbumCallback;
import com.galrarel.android.hotchat.lib.album.AlbumLoader;
import com.galrarel.android.hotchat.lib.album.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one photo for a comment. The caller gets its path back as selected_photo_path with
 * RESULT_OK; a photo taken with the camera tile is returned the same way.
 */
public class ReviewPhotoActivity extends BaseActivity implements View.OnClickListener, AlbumCallback,
        LocalPhotoAlbumPopup.LocalAlbumSelectListener, PhotoGridAdapter.OnPhotoClickListener {

    private PhotoGridAdapter photoAdapter;
    private View headerView;
    private List<Album> albums;
    private List<Photo> photos = new ArrayList<Photo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_photo_more_activity);
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.local_photo_title).setOnClickListener(this);
        findViewById(R.id.photo_pop).setOnClickListener(this);
        findViewById(R.id.photo_send).setVisibility(View.GONE);

        ListView listView = (ListView) findViewById(R.id.local_photo_grid);
        headerView = LayoutInflater.from(this).inflate(R.layout.blog_photo_more_head, null);
        headerView.findViewById(R.id.camera_tile).setOnClickListener(this);
        headerView.findViewById(R.id.center_select).setVisibility(View.GONE);
        headerView.findViewById(R.id.right_select).setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        photoAdapter = new PhotoGridAdapter(this, 0);
        photoAdapter.setClickListener(this);
        photoAdapter.setPhotos(photos);
        listView.setAdapter(photoAdapter);
        bindHeader();

        AlbumLoader loader = new AlbumLoader(this);
        loader.setCallback(this);
        loader.start2();
    }

    @Override
    public void onAlbumsLoaded(List<Album> albums) {
        this.albums = albums;
        if (albums != null && albums.size() > 0) {
            onAlbumSelected(0, albums.get(0));
        }
    }

    @Override
    public void onAlbumSelected(int position, Album album) {
        ((TextView) findViewById(R.id.local_photo_title)).setText(album.getName());
        photos = album.getPhotos();
        photoAdapter.setPhotos(photos);
        bindHeader();
    }

    // The header shows photos 0 and 1, which the grid rows leave out.
    private void bindHeader() {
        bindHeaderCell(0, R.id.frame_center, R.id.center_img);
        bindHeaderCell(1, R.id.frame_right, R.id.right_img);
    }

    private void bindHeaderCell(int position, int frameId, int imageId) {
        View frame = headerView.findViewById(frameId);
        if (position < photos.size()) {
            frame.setVisibility(View.VISIBLE);
            photoAdapter.bindItem(position, frame, (ImageView) headerView.findViewById(imageId));
        } else {
            frame.setVisibility(View.INVISIBLE);
        }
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

    private void showAlbumPopup() {
        if (albums == null || albums.size() == 0) {
            return;
        }
        ((ImageView) findViewById(R.id.photo_pop)).setImageResource(R.drawable.all_photo_up);
        LocalPhotoAlbumPopup popup = new LocalPhotoAlbumPopup(this, albums, this);
        popup.showAsDropDown(findViewById(R.id.layout_title));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((ImageView) findViewById(R.id.photo_pop)).setImageResource(R.drawable.all_photo_down);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.local_photo_title:
            case R.id.photo_pop:
                showAlbumPopup();
                break;
            case R.id.camera_tile:
                capturePicture();
                break;
        }
    }
}

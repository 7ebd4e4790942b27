/*
 * onCreate starts an AlbumLoader; its callback stores the albums and shows the first one, and
 * picking another album in the popup replaces the photo list. The adapter from createAdapter and
 * the two header cells bind photos from the same list, and the adapter is given selectedPhotos
 * again with every new photo list. Each change of selection refreshes the count on the send
 * button. Sending turns the selection into PicEditInfo items, while a camera shot goes to the
 * editor on its own; both start BlogEditActivity, reusing an instance already in the back stack,
 * and finish this screen.
 */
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
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.BlogEditActivity;
import com.galrarel.android.hotchat.activity.friendscircle.edit_blog.PicEditInfo;
import com.galrarel.android.hotchat.activity.friendscircle.ui.LocalPhotoAlbumPopup;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.album.Album;
import com.galrarel.android.hotchat.lib.album.AlbumCallback;
import com.galrarel.android.hotchat.lib.album.AlbumLoader;
import com.galrarel.android.hotchat.lib.album.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to nine photos of the device's albums for a post (extra now_count: photos the post
 * already has) and hands them to BlogEditActivity as pic_data_list. The header row holds the
 * camera tile and the album's first two photos; the grid below shows the rest.
 */
public class BlogPhotoMoreActivity extends BaseActivity implements View.OnClickListener, AlbumCallback,
        LocalPhotoAlbumPopup.LocalAlbumSelectListener, SelectablePhotoAdapter.OnSelectionChangeListener {
    private static final int MAX_PHOTOS = 9;

    /**
     * createAdapter and setAdapterPhotos are protected so a subclass can supply another grid;
     * setAdapterPhotos must then be overridden too, because it casts to SelectablePhotoAdapter.
     */
    protected PhotoGridAdapter photoAdapter;
    protected View headerView;
    private List<Album> albums;
    /**
     * Starts empty so that the grid and the header can be bound before the albums arrive.
     */
    private List<Photo> photos = new ArrayList<Photo>();
    /**
     * Given to the adapter with every photo list, and read by refreshSendButton and sendSelection.
     */
    private List<Photo> selectedPhotos = new ArrayList<Photo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_photo_more_activity);
        findViewById(R.id.layout_back).setOnClickListener(this);
        findViewById(R.id.local_photo_title).setOnClickListener(this);
        findViewById(R.id.photo_pop).setOnClickListener(this);
        findViewById(R.id.photo_send).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.local_photo_grid);
        headerView = LayoutInflater.from(this).inflate(R.layout.blog_photo_more_head, null);
        headerView.findViewById(R.id.camera_tile).setOnClickListener(this);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        photoAdapter = createAdapter();
        setAdapterPhotos(photos);
        listView.setAdapter(photoAdapter);
        // With no photos yet, both header cells are hidden and the send button shows a count of 0
        // and is disabled.
        bindHeader();
        refreshSendButton();

        AlbumLoader loader = new AlbumLoader(this);
        loader.setCallback(this);
        // The albums arrive later through onAlbumsLoaded.
        loader.start();
    }

    @Override
    public void onAlbumsLoaded(List<Album> albums) {
        this.albums = albums;
        // A null or empty result leaves the grid empty, and the album popup then never opens.
        if (albums != null && albums.size() > 0) {
            onAlbumSelected(0, albums.get(0));
        }
    }

    @Override
    public void onAlbumSelected(int position, Album album) {
        ((TextView) findViewById(R.id.local_photo_title)).setText(album.getName());
        // photos is replaced rather than filled, so bindHeader reads the new album's photos.
        photos = album.getPhotos();
        setAdapterPhotos(photos);
        bindHeader();
    }

    /** The grid of a post: a tap toggles a photo, up to nine with those the post already has. */
    protected PhotoGridAdapter createAdapter() {
        SelectablePhotoAdapter adapter = new SelectablePhotoAdapter(this, 0, MAX_PHOTOS,
                getIntent().getIntExtra("now_count", 0));
        adapter.setSelectionListener(this);
        return adapter;
    }

    protected void setAdapterPhotos(List<Photo> photos) {
        ((SelectablePhotoAdapter) photoAdapter).setPhotos(photos, selectedPhotos);
    }

    // The header shows photos 0 and 1, which the grid rows leave out.
    private void bindHeader() {
        bindHeaderCell(0, R.id.frame_center, R.id.center_img, R.id.center_select);
        bindHeaderCell(1, R.id.frame_right, R.id.right_img, R.id.right_select);
    }

    private void bindHeaderCell(int position, int frameId, int imageId, int selectId) {
        View frame = headerView.findViewById(frameId);
        // An album with one photo hides the right cell; an empty album hides both.
        if (position < photos.size()) {
            frame.setVisibility(View.VISIBLE);
            photoAdapter.bindItem(position, frame, (ImageView) headerView.findViewById(imageId),
                    headerView.findViewById(selectId));
        } else {
            frame.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSelectionChanged(List<Photo> selected, int position, Photo photo, View... views) {
        // The other arguments are not needed, because the count is read from selectedPhotos.
        refreshSendButton();
    }

    private void refreshSendButton() {
        TextView sendView = (TextView) findViewById(R.id.photo_send);
        // With three photos chosen, the label is the send text followed by (3).
        sendView.setText(LibApplication.getStringRes(R.string.send) + "(" + selectedPhotos.size() + ")");
        sendView.setEnabled(selectedPhotos.size() > 0);
    }

    private void showAlbumPopup() {
        // No popup opens before the albums have loaded, or when there are none.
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

    /**
     * The chosen photos go to the post editor. They stay the user's own files, so they are marked
     * edited: the upload queue then works on a copy and never deletes them.
     */
    private void sendSelection() {
        ArrayList<PicEditInfo> list = new ArrayList<PicEditInfo>();
        for (Photo photo : selectedPhotos) {
            PicEditInfo pic = new PicEditInfo();
            pic.sourcePath = photo.getPath();
            pic.edited = true;
            list.add(pic);
        }
        Intent intent = new Intent(this, BlogEditActivity.class);
        intent.putExtra("pic_data_list", list);
        // CLEAR_TOP with SINGLE_TOP returns to an editor already in the back stack and closes the
        // screens above it, instead of starting another editor.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * A photo taken with the camera tile goes to the post editor as it is, like the title camera
     * of the friends circle.
     */
    @Override
    protected boolean shouldCutPhotoWithExtra(Uri sourceUri, Object extraData) {
        PicEditInfo pic = new PicEditInfo();
        pic.edited = false;
        // The uri's path is used as a file path, so this expects a file uri.
        pic.sourcePath = sourceUri.getPath();
        Intent intent = new Intent(this, BlogEditActivity.class);
        intent.putExtra("pic_data", pic);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        return false;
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
                capturePicture("friend_news");
                break;
            case R.id.photo_send:
                sendSelection();
                break;
        }
    }
}

/*
 * Shows an album list under a header and returns the chosen album's name and id as the result, or
 * RESULT_CANCELED when the back button is used. The activity only turns a tap on an adapter row
 * into a result, with the position shifted by one for the header.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.PhotoAlbumAdapter;
import com.galrarel.android.hotchat.core.model.publicaccount.AlbumsData;

public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView albumList;
    private PhotoAlbumAdapter albumAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo_album_back:
                // An explicit RESULT_CANCELED tells the caller that no album was chosen.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album_activity);
        findViewById(R.id.iv_photo_album_back).setOnClickListener(this);

        albumList = (ListView) findViewById(R.id.lv_photo_album);

        View listHeader = View.inflate(this, R.layout.photo_album_list_header, null);
        listHeader.findViewById(R.id.photo_manager).setOnClickListener(this);
        // Added before setAdapter so the header counts as position 0 in onItemClick.
        albumList.addHeaderView(listHeader);

        albumAdapter = new PhotoAlbumAdapter(this);
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position 0 is the list header, so adapter items start at position 1
        if (position != 0) {
            // The shift by one maps list position 1 to the adapter's first album.
            AlbumsData.AlbumList.AlbumSummary album = (AlbumsData.AlbumList.AlbumSummary) albumAdapter.getItem(position - 1);
            Intent intent = new Intent();
            intent.putExtra("photo_album_name", album.getName());
            intent.putExtra("photo_album_id", album.getAlbumId());
            // The caller reads photo_album_name and photo_album_id from this intent.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}

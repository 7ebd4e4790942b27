package com.galrarel.android.hotchat.activity.friendscircle.local_photo;

import android.content.Intent;
import android.net.Uri;

import com.galrarel.android.hotchat.lib.album.Photo;

import java.util.ArrayList;

/**
 * The photo picker of a chat: the same screen as BlogPhotoMoreActivity, but the chosen photos
 * (or the one taken with the camera tile) go back to the chat as photo_list with RESULT_OK.
 */
public class ChatPhotoMoreActivity extends BlogPhotoMoreActivity {

    @Override
    protected void sendSelection() {
        returnPhotos(new ArrayList<Photo>(selectedPhotos));
    }

    @Override
    protected boolean shouldCutPhotoWithExtra(Uri sourceUri, Object extraData) {
        Photo photo = new Photo();
        photo.setPath(sourceUri.getPath());
        ArrayList<Photo> photos = new ArrayList<Photo>();
        photos.add(photo);
        returnPhotos(photos);
        return false;
    }

    private void returnPhotos(ArrayList<Photo> photos) {
        Intent data = new Intent();
        data.putExtra("photo_list", photos);
        setResult(RESULT_OK, data);
        finish();
    }
}

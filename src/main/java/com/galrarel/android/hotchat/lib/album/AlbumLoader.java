/*
 * Scans the device's external image store on a background thread and groups existing JPEG, PNG and
 * WebP files into albums by bucket name, newest first. start() runs run() on a new thread. run()
 * fills the shared albums list, puts an album holding every photo at the front, then posts the
 * result through a Handler bound to the thread that built the loader. The callback is read only at
 * delivery, so setCallback must happen before that post runs.
 */
package com.galrarel.android.hotchat.lib.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumLoader implements Runnable {

    private ContentResolver resolver;
    /**
     * Handler() binds to the constructing thread's Looper, so the loader must be constructed on a
     * thread that has one.
     */
    private Handler handler;
    /**
     * Built up by run() and handed to the callback itself, not a copy.
     */
    private List<Album> albums = new ArrayList<>();
    private AlbumCallback callback;

    public AlbumLoader(Context context) {
        this.resolver = context.getContentResolver();
        this.handler = new Handler();
    }

    public void start(){
        new Thread(this).start();
    }

    public void setCallback(AlbumCallback callback) {
        // A null callback is ignored, leaving any earlier one in place.
        if(callback != null) {
            this.callback = callback;
        }
    }

    @Override
    public void run() {

        // Sorted by modification time, newest first. Photos inside each album follow recency, and
        // albums are ordered by when their newest photo first appears.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        if (cursor != null) {
            HashMap<String, Album> albumMap = new HashMap<>();
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                // Rows with no path, or whose file no longer exists on disk, are dropped.
                if(StringUtils.isEmpty(path) || !FileUtils.fileExists(path)) {
                    continue;
                }
                // Lower-cased only for the extension check; the original path is what gets stored,
                // so "IMG.JPG" is kept with its capitals.
                String fileName = path.toLowerCase();
                if(fileName.endsWith(".jpeg") || fileName.endsWith(".jpg") || fileName.endsWith(".png") ||
                        fileName.endsWith(".webp")) {
                    String albumName = cursor.getString(bucketColumn);

                    Photo photo = new Photo();
                    photo.setPath(path);

                    // The map finds an existing album by bucket name while the albums list keeps
                    // creation order; a null bucket name is a valid HashMap key and groups such
                    // photos together.
                    Album album = albumMap.get(albumName);
                    if(album == null) {
                        album = new Album();
                        album.setName(albumName);
                        List<Photo> photos = new ArrayList<>();
                        photos.add(photo);
                        album.setPhotos(photos);

                        albumMap.put(albumName, album);
                        albums.add(album);
                    }
                    else {
                        album.getPhotos().add(photo);
                    }
                }
            }
            cursor.close();
        }

        // Runs even when the query returned null, so the callback then gets a single empty
        // all-photos album.
        List<Photo> photos = new ArrayList<>();
        for (Album album : albums) {
            photos.addAll(album.getPhotos());
        }

        Album allPhotoAlbum = new Album();
        allPhotoAlbum.setPhotos(photos);
        allPhotoAlbum.setName(LibApplication.getStringRes(R.string.all_photos));

        // Index 0 is the combined album, named from a string resource; the per-bucket albums
        // follow.
        albums.add(0, allPhotoAlbum);

        // Delivery happens on the Handler's thread, so the callback may touch views when that is
        // the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onAlbumsLoaded(albums);
                }
            }
        });
    }

}

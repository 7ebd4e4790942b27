/*
 * Popup that lists local photo albums through LocalAlbumAdapter and reports the tapped one. The
 * constructor builds the list and sizes the window to the screen width, with a height 30dp less
 * than that. A row tap dismisses the popup, then passes the row position and the album at that
 * index to LocalAlbumSelectListener.
 */
package com.galrarel.android.hotchat.activity.friendscircle.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.LocalAlbumAdapter;
import com.galrarel.android.hotchat.lib.album.Album;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

import java.util.List;

public class LocalPhotoAlbumPopup extends BasePopupWindow implements AdapterView.OnItemClickListener {

	private LocalAlbumSelectListener listener;
	private Context context;
	private List<Album> albums;
	public LocalPhotoAlbumPopup(Context context, List<Album> albums, LocalAlbumSelectListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		this.albums = albums;

		//init view
		View contentView = LayoutInflater.from(context).inflate(R.layout.local_photo_album_pop, null);
		ListView listView = (ListView) contentView.findViewById(R.id.local_album_list);
		LocalAlbumAdapter albumsAdapter = new LocalAlbumAdapter(context, albums);
		listView.setAdapter(albumsAdapter);
		listView.setOnItemClickListener(this);
		
		setContentView(contentView);
		setWidth(ScreenUtils.getScreenWidth());
		setHeight(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(30.0F));

		setTouchable(true);
		setFocusable(true);
		// A bitmap drawable with no bitmap draws nothing but still gives the window a background.
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored when there is no listener or album list. The position indexes albums
		// directly, so the list rows must follow the list's order.
		if (listener != null && albums != null) {
			dismiss();
			Album album = albums.get(position);
			listener.onAlbumSelected(position, album);
		}		
	}

	public interface LocalAlbumSelectListener {
		public void onAlbumSelected(int position, Album album);
	}

}

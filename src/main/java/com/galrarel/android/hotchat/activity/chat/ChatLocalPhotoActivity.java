/*
 * Lets the user pick photos from local albums and return them to the calling screen. On opening,
 * an AlbumLoader reports back through onAlbumsLoaded, which fills the list with the last-used
 * album or else the first one. An album popup switches the list. The adapter reports each new
 * selection, which updates the counters on the send and preview buttons. Send returns the
 * selection as the activity result, and preview opens ChatPhotoPreviewActivity on it.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ui.LocalPhotoAlbumPopup;
import com.galrarel.android.hotchat.core.storage.AppPreferences;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.album.AlbumCallback;
import com.galrarel.android.hotchat.lib.album.Album;
import com.galrarel.android.hotchat.lib.album.AlbumLoader;
import com.galrarel.android.hotchat.lib.album.Photo;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatLocalPhotoActivity extends BaseActivity implements View.OnClickListener, LocalPhotoAdapter.OnPhotoSelectedListener, LocalPhotoAlbumPopup.LocalAlbumSelectListener, AlbumCallback {

	private LocalPhotoAdapter photoAdapter;

	private TextView sendView,albumView,previewView;

	/**
	 * The adapter callback replaces this whole list each time; it starts empty so send and preview
	 * work before any pick.
	 */
	private List<Photo> selectedPhotos = new ArrayList<Photo>();

	/**
	 * Stays null until the loader reports, which keeps the album popup from opening before then.
	 */
	private List<Album> albums;

	private void initViews() {
		sendView = (TextView)findViewById(R.id.photo_send);
		albumView = (TextView)findViewById(R.id.photo_album);
		previewView = (TextView)findViewById(R.id.preview_text);

		ListView listView = (ListView) findViewById(R.id.local_photo_list);
		photoAdapter = new LocalPhotoAdapter(this);
		listView.setAdapter(photoAdapter);
		photoAdapter.setOnPhotoSelectedListener(this);

		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.photo_pop).setOnClickListener(this);
		sendView.setOnClickListener(this);
		albumView.setOnClickListener(this);
		previewView.setOnClickListener(this);
		//加载数据
		ToastUtils.showProgressDialogRes(this, R.string.wait_for_find_pic, true, true);
		// The progress dialog shown just above stays up until onAlbumsLoaded dismisses it.
		AlbumLoader loader = new AlbumLoader(this);
		loader.setCallback(this);
		loader.start();
	}

	@Override
	public void onAlbumSelected(int position, Album album) {
		//保存最后选择的相册名
		AppPreferences.setLastAlbumName(album.getName());
		albumView.setText(album.getName());
		photoAdapter.setPhotos(album.getPhotos());
	}

	@Override
	public void onAlbumsLoaded(List<Album> albums) {
		ToastUtils.dismissProgressDialog();
		// With no albums the list stays empty and the label keeps its layout text, but albums is
		// still stored below.
		if(albums != null && albums.size() > 0) {
			//取本地最后一次选择的相册
			String lastAlbumName = AppPreferences.getLastAlbumName();
			Album selectedAlbum = null;
			// Looks for an album whose name equals the saved one, else falls back to the first;
			// e.g. a saved "Camera" with albums "Screenshots" and "Download" shows "Screenshots".
			if(!StringUtils.isEmpty(lastAlbumName)) {
				for(Album album : albums) {
					if(StringUtils.isEqual(lastAlbumName, album.getName())) {
						selectedAlbum = album;
						break;
					}
				}
			}
			if(selectedAlbum == null) {
				selectedAlbum = albums.get(0);
			}
			albumView.setText(selectedAlbum.getName());
			photoAdapter.setPhotos(selectedAlbum.getPhotos());
		}
		this.albums = albums;
	}

	@Override
	public void onPhotosSelected(List<Photo> photos) {
		selectedPhotos = photos;
		// The counters show the count against a fixed 9, so three picks read as the send text
		// followed by "(3/9)"; with none, the button is deselected and the plain labels return.
		if(photos.size() > 0) {
			sendView.setSelected(true);
			sendView.setText(LibApplication.getStringRes(R.string.send) + "(" + photos.size() + "/" + 9 + ")");
			previewView.setText(LibApplication.getStringRes(R.string.preview) + "(" + photos.size() + "/" + 9  + ")");
		} else {
			sendView.setSelected(false);
			sendView.setText(LibApplication.getStringRes(R.string.send));
			previewView.setText(LibApplication.getStringRes(R.string.preview));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_back :
			finish();
			break;
		case R.id.photo_send :
			Intent intent = new Intent();
			// The list goes out even when empty, so the caller gets RESULT_OK with zero photos if
			// nothing was picked.
			intent.putExtra("send_photo_list", (Serializable)selectedPhotos);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.preview_text:
			// No "photo_position" extra is sent, so the preview opens on the first selected photo.
			if(selectedPhotos.size()>0){
				Intent itp = new Intent(this,ChatPhotoPreviewActivity.class);
				itp.putExtra("photo_info_list",(Serializable)selectedPhotos);
				startActivity(itp);
			}
			break;
			//弹出相册列表，选择相册分组
		case R.id.photo_pop :
		case R.id.photo_album :
			// Until the albums load, taps on the arrow or the label do nothing.
			if(albums == null) {
				break;
			}
			((ImageView)findViewById(R.id.photo_pop)).setImageResource(R.drawable.all_photo_up);
			// Both the arrow and the label reach here; the arrow icon points up while the popup
			// shows and back down once it is dismissed.
			LocalPhotoAlbumPopup dialog = new LocalPhotoAlbumPopup(this,albums,this);
			dialog.showAsDropDown(findViewById(R.id.layout_title));
			dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					((ImageView)findViewById(R.id.photo_pop)).setImageResource(R.drawable.all_photo_down);

				}
			});
			break;
		default:break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_local_photo_activity);
		initViews();
	}

}

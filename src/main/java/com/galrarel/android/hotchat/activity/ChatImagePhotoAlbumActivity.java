/*
 * Builds a date-grouped grid of chat photos from the ChatMessage list passed as "image_info". Each
 * message becomes a PhotoAlbum holding its detail, short date and packet id. assignAlbumIndices
 * gives photos with the same date the same section index. Tapping a photo opens
 * ChatImageShowActivity with the full list and the tapped index.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.PhotoAlbumAdapter;
import com.galrarel.android.hotchat.core.chat.db.ChatMessage;
import com.galrarel.android.hotchat.core.message.typed.Type102Message;
import com.galrarel.android.hotchat.core.model.PhotoAlbum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 聊天照片相册ACTIVITY
 * 
 */
public class ChatImagePhotoAlbumActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The counter is static, so it is shared by every instance and never reset, while indexByName
	 * belongs to one screen. For example, a first opening with dates A, A, B gives 1, 1, 2, and a
	 * second opening starts its first date at 3.
	 */
	private static int nextAlbumIndex = 1;
	private ArrayList<ChatMessage> imageInfo;

	private List<PhotoAlbum> albumItems = new ArrayList<PhotoAlbum>();
	private PhotoAlbumAdapter albumAdapter;
	private GridView albumGrid;
	private Map<String, Integer> indexByName = new HashMap<String, Integer>();

	// Items sharing the same date key get the same section index
	private void assignAlbumIndices() {
		ListIterator<PhotoAlbum> iterator = albumItems.listIterator();

		while (iterator.hasNext()) {
			PhotoAlbum album = iterator.next();
			String albumName = album.getDate();

			// A date seen for the first time takes the next counter value; a repeated date reuses
			// the stored value.
			if (!indexByName.containsKey(albumName)) {
				album.setSectionIndex(nextAlbumIndex);
				indexByName.put(albumName, nextAlbumIndex);
				nextAlbumIndex++;
			} else {
				album.setSectionIndex(indexByName.get(albumName).intValue());
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_image_photo_album_activity);

		// Without the extra the activity finishes and returns before any views are wired.
		imageInfo = (ArrayList<ChatMessage>) getIntent().getSerializableExtra("image_info");
		if (imageInfo == null) {
			finish();
			return;
		}
		findViewById(R.id.back).setOnClickListener(this);
		albumGrid = (GridView) findViewById(R.id.grad_view_album);
		for (int i = 0; i < imageInfo.size(); i++) {
			// Each message is cast to Type102Message, so a message of another type throws here.
			// albumItems is built one-to-one in imageInfo's order.
			PhotoAlbum photoAlbum = new PhotoAlbum(((Type102Message) imageInfo.get(i).getMessage()).getDetail(), imageInfo
					.get(i).getTimestamp().getShortDate(), imageInfo.get(i).getPacketId());
			albumItems.add(photoAlbum);

		}
		assignAlbumIndices();
		albumAdapter = new PhotoAlbumAdapter(this, albumItems, albumGrid);
		albumAdapter.setOnPhotoClickListener(new PhotoAlbumAdapter.OnPhotoClickListener() {
			@Override
			public void onPhotoClick(int i) {
				Intent intent = new Intent(ChatImagePhotoAlbumActivity.this, ChatImageShowActivity.class);
				// The whole message list is passed along with the index, and the viewer reopens at
				// that photo.
				intent.putExtra("chat_list", imageInfo);
				intent.putExtra("position", i);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		albumGrid.setAdapter(albumAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}

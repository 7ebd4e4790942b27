/*
 * Shows a chat room's title, member icon, member count and a QR code that encodes "hot_chat_room:"
 * followed by the room rid. The more button opens a ChatRoomCodePopup with two actions.
 * Send-to-friend captures the whole code card, uploads it through UploadImageTask, and on success
 * opens SelectedFriendActivity with the returned value and the image size. Save-to-album writes
 * the card as a jpg in the app image directory and asks the media scanner to index it. imageName,
 * imageWidth and imageHeight are set in onSendToFriend before the upload starts, and shareListener
 * reads them when it finishes, so that order matters.
 */
package com.galrarel.android.hotchat.activity.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.activity.TextCallback;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chatroom.db.MessageCache;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.ui.GroupChatIcon2;
import com.galrarel.android.hotchat.zxing.encoding.QrCodeEncoder;

import java.util.List;

public class ChatRoomCodeActivity extends BaseActivity implements View.OnClickListener {
	private ChatRoomCodePopup popupWindow;
	String roomRid;
	String roomName;
	/**
	 * Holds the value from ImageLoader.getCacheDir(). It is both where the captured card is
	 * written and what UploadImageTask is given, and it is set only in onSendToFriend.
	 */
	String imageName;
	/**
	 * The card's width and height as decimal strings, forwarded as the width and height extras to
	 * SelectedFriendActivity.
	 */
	String imageWidth;
	String imageHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_room_code_activity);
		roomName = getIntent().getStringExtra("chat_room_name");
		roomRid = getIntent().getStringExtra("room_rid");
		String adminJid = getIntent().getStringExtra("admin_jid");
		// The same list feeds the group icon and the count text below; for example, 5 members
		// shows "5" followed by the person string.
		List<RoomMember> list = MessageCache.getInstance().getMembers(roomRid);
		// When no room name is passed, the member names joined by MessageCache are used as the
		// title.
		if(TextUtils.isEmpty(roomName)){
			String memberNames = MessageCache.getInstance().getMemberNames(roomRid);
			((TextView)findViewById(R.id.room_user_name)).setText(memberNames);
		}else{
			((TextView)findViewById(R.id.room_user_name)).setText(roomName);
		}
		((GroupChatIcon2)findViewById(R.id.room_pic)).setSizes(50, 1F, 8);
		((GroupChatIcon2)findViewById(R.id.room_pic)).setMembers(list,adminJid);
		((TextView)findViewById(R.id.person_num)).setText(list.size()+LibApplication.getStringRes(R.string.person));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		// Called after the views are bound, so iv_qr_image already exists.
		showQrCode();
	}
	
	private void showQrCode() {
		try {	
			// The payload reads room_rid from the intent again; the prefix lets a scanner tell
			// room codes apart from the hot_chat_user: codes made by MyCodeCardActivity.
			String jidKey = "hot_chat_room:"+getIntent().getStringExtra("room_rid");
			// 600 is the size argument for the code; a null bitmap leaves the image view
			// unchanged.
			Bitmap bitmap = QrCodeEncoder.createQrCode(jidKey, 600);	
			if (bitmap != null) {
				Bitmap myBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
				Canvas canvas = new Canvas(myBitmap);
				canvas.drawBitmap(bitmap, 0, 0, null);
				((ImageView)findViewById(R.id.iv_qr_image)).setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_more:
			// A new popup is built on each press; the field keeps the latest one so that both
			// callbacks can dismiss it.
			popupWindow = new ChatRoomCodePopup(this, new ChatRoomCodePopup.CodeActionListener() {
				
				@Override
				public void onSendToFriend() {
					imageName = ImageLoader.getCacheDir();
					// The whole code card layout is captured, not just the QR image, so the shared
					// picture also carries the name, icon and count.
					Bitmap bitmap = BitmapUtils.captureView(findViewById(R.id.chat_room_code_layout));
					BitmapUtils.saveBitmap(bitmap,imageName);
					// The size is stored before shareToFriend because shareListener reads it only
					// after the upload returns.
					imageWidth = String.valueOf(bitmap.getWidth());
					imageHeight = String.valueOf(bitmap.getHeight());
					shareToFriend();
					popupWindow.dismiss();
				}
				
				@Override
				public void onSaveToAlbum() {
					// The file name is the MD5 of the rid, so saving the same room again writes to
					// the same path.
					String filePath =LibApplication.getInstance().getImageDir()+FileUtils.getMd5(roomRid)+".jpg";
					BitmapUtils.saveView(findViewById(R.id.chat_room_code_layout), filePath);
					// refresh gallery picture		
					MediaScannerConnection.scanFile(LibApplication.getInstance(), new String[]{filePath}, null, null);
					ToastUtils.showToastText(filePath+LibApplication.getStringRes(R.string.save_successful));
					popupWindow.dismiss();
				}
			});
			popupWindow.showFullWidthDropDown(getContentView());
			break;
		default:
			break;
		}
	}
	private void shareToFriend() {
		// When offline, only a toast is shown and no upload starts; the popup is still dismissed
		// by onSendToFriend.
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtils.showToast(R.string.check_network);
			return;
		}
		// The upload runs on an AsyncTask, and its outcome arrives in shareListener on the main
		// thread.
		new UploadImageTask(shareListener,imageName).execute();
	}
	/**
	 * onResult gets the text from UploadImageTask and opens the friend picker with it, the current
	 * user's hotchat id and the stored size; onDone runs when the upload yielded nothing.
	 */
	TextCallback.TextCallbackAdapter shareListener = new TextCallback.TextCallbackAdapter() {

		@Override
		public void onResult(String text) {
			ImageLoader.isImageCached(text, imageName);
			Intent intent = new Intent(ChatRoomCodeActivity.this, SelectedFriendActivity.class);
			intent.putExtra("image", text);
			intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getHotchatId());
			intent.putExtra("width", imageWidth);
			intent.putExtra("height", imageHeight);
			// SINGLE_TOP reuses a SelectedFriendActivity already at the top of the stack instead
			// of stacking a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}

		@Override
		public void onDone() {
			ToastUtils.showToast(R.string.Send_to_friend_fail);
		}
	};
}

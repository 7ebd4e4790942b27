/*
 * Shows the current user's card: avatar, nickname, province name and a QR code encoding
 * "hot_chat_user:" followed by the hotchat id. The more button reuses ChatRoomCodePopup.
 * Send-to-friend captures my_code_layout, uploads it with UploadImageTask and opens
 * SelectedFriendActivity with the returned value. Save-to-album writes the layout as a jpg and
 * asks the media scanner to index it. The bottom text starts CaptureActivity with request code
 * 1000, and a scan returned with RESULT_OK is handed to UrlHandler. imageName and the size fields
 * are written before the upload and read by shareListener after it.
 */
package com.galrarel.android.hotchat.activity.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.SelectedFriendActivity;
import com.galrarel.android.hotchat.activity.TextCallback;
import com.galrarel.android.hotchat.helper.ProvinceHelper;
import com.galrarel.android.hotchat.helper.UrlHandler;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.core.zxing.activity.CaptureActivity;
import com.galrarel.android.hotchat.zxing.encoding.QrCodeEncoder;

public class MyCodeCardActivity extends BaseActivity implements View.OnClickListener {
	private ChatRoomCodePopup popupWindow;
	/**
	 * The ImageLoader.getCacheDir() value where the captured card is written and which is then
	 * uploaded.
	 */
	String imageName;
	String imageWidth;
	String imageHeight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_code_card);
		showUserInfo();
	}
	@Override
	protected int getTitleViewId() {
		return R.id.head;
	}
	
	private void showUserInfo() {
		// The avatar is requested at 50dp in pixels. The placeholder is the women icon when gender
		// is "1" and the man icon for any other value, including null.
		CurrentUserManager.loadCurrentUserAvatar((ImageView)findViewById(R.id.user_pic), ScreenUtils.dpToPx(50), 
				"1".equals(CurrentUserManager.getCurrentUser().getGender()) ? R.drawable.icon_women_default : R.drawable.icon_man_default);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.bottom_tv).setOnClickListener(this);
		((TextView)findViewById(R.id.user_name)).setText(CurrentUserManager.getCurrentUser().getNickname());
		// Looks up the display name by province code; a code missing from the map yields null,
		// shown as empty text.
		String pronvinceNames = ProvinceHelper.provinceNames.get(CurrentUserManager.getCurrentUser().getProvinceCode());
		((TextView)findViewById(R.id.city_info)).setText(pronvinceNames);
		generateQrCode();
	}
	private void generateQrCode() {
		try {
			// The hot_chat_user: prefix separates user codes from the hot_chat_room: codes made in
			// ChatRoomCodeActivity.
			String jidKey = "hot_chat_user:"+CurrentUserManager.getCurrentUser().getHotchatId();
			Bitmap bitmap = QrCodeEncoder.createQrCode(jidKey, 600);	
			if (bitmap != null) {
				((ImageView)findViewById(R.id.iv_qr_image)).setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/** On click events */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_more:
			popupWindow = new ChatRoomCodePopup(this, new ChatRoomCodePopup.CodeActionListener() {
				
				@Override
				public void onSendToFriend() {
					imageName = ImageLoader.getCacheDir();
					// Captures the whole card layout, so the shared image includes the avatar,
					// name and province as well as the code.
					Bitmap bitmap = BitmapUtils.captureView(findViewById(R.id.my_code_layout));
					BitmapUtils.saveBitmap(bitmap,imageName);
					// The size is kept in fields because shareListener reads it only after the
					// asynchronous upload.
					imageWidth = String.valueOf(bitmap.getWidth());
					imageHeight = String.valueOf(bitmap.getHeight());
					uploadAndShare();
					popupWindow.dismiss();
				}
				
				@Override
				public void onSaveToAlbum() {
					
					// The name is the MD5 of the sanitized jid, so repeated saves overwrite one
					// file per user.
					String filePath =LibApplication.getInstance().getImageDir()+FileUtils.getMd5(FileUtils.sanitizeFileName(CurrentUserManager.getCurrentUser().getJid()))+".jpg";
					BitmapUtils.saveView(findViewById(R.id.my_code_layout), filePath);
					// refresh gallery picture		
					MediaScannerConnection.scanFile(LibApplication.getInstance(), new String[]{filePath}, null, null);
					ToastUtils.showToastText(filePath+LibApplication.getStringRes(R.string.save_successful));
					popupWindow.dismiss();
				}
			});
			popupWindow.showFullWidthDropDown(getContentView());
			break;
		case R.id.bottom_tv:
			// CLEAR_TOP with SINGLE_TOP reuses a CaptureActivity already in the task and removes
			// activities above it, rather than starting another.
			Intent intent = new Intent(MyCodeCardActivity.this,
					CaptureActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// 1000 is the request code matched in onActivityResult.
			startActivityForResult(intent, 1000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled scans are ignored; only RESULT_OK with request code 1000 is acted on.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1000:
				Bundle b = data.getExtras();
				// The scanner hands back its decoded text in the result extra, and UrlHandler
				// decides what to do with it.
				String result = b.getString("result");
				UrlHandler.handleUrl(result,MyCodeCardActivity.this);
				break;

			default:
				break;
			}
		}
	}
	private void uploadAndShare() {
		// When offline, only a toast is shown and the upload is skipped.
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtils.showToast(R.string.check_network);
			return;
		}
		new UploadImageTask(shareListener,imageName).execute();
	}
	/**
	 * onResult opens the friend picker with the uploaded value, the hotchat id and the stored
	 * size; onDone shows a failure toast.
	 */
	private TextCallback.TextCallbackAdapter shareListener = new TextCallback.TextCallbackAdapter() {

		@Override
		public void onResult(String text) {
			ImageLoader.isImageCached(text, imageName);
			Intent intent = new Intent(MyCodeCardActivity.this, SelectedFriendActivity.class);
			intent.putExtra("image", text);
			intent.putExtra("hotchat", CurrentUserManager.getCurrentUser().getHotchatId());
			intent.putExtra("width", imageWidth);
			intent.putExtra("height", imageHeight);
			startActivity(intent);
		}

		@Override
		public void onDone() {
			ToastUtils.showToast(R.string.Send_to_friend_fail);
		}
	};

}

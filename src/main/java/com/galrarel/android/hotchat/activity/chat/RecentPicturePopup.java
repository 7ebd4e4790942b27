/*
 * Offers the newest device image as a small tappable popup, but only when that image was added
 * within the last 20 seconds and differs from the one last offered. loadRecentPicture queries
 * MediaStore, makes that decision and, on success, starts a countdown through MessageHandler.
 * handleMessage advances the countdown once a second and dismisses the popup when it runs out.
 * Tapping the picture passes its path to the RecentPictureListener and dismisses. lastShownPicture
 * is static, so the repeat check spans every instance.
 */
package com.galrarel.android.hotchat.activity.chat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

public class RecentPicturePopup extends BasePopupWindow implements View.OnClickListener ,MessageHandler.HandlerCallback{
	
	// "1" means no picture has been shown yet
	private static String lastShownPicture = "1";
	
	private RecentPictureListener listener;
	
	private MessageHandler handler;
	
	private ImageView pictureView;
	
	/**
	 * Opened in loadRecentPicture and closed on each of its return paths.
	 */
	private Cursor cursor;
	
	/**
	 * Column indexes, looked up from the cursor on each load.
	 */
	private int dateAddedColumn;
	private int dataColumn;
	private int sizeColumn;
	private int displayNameColumn;
	private String picturePath;

	/**
	 * Seconds left before auto-dismiss; never reset, so each instance runs one countdown.
	 */
	private int countdown = 5;
	
	private Context context;
	
	public RecentPicturePopup(Context context, RecentPictureListener l){
		this.context = context;
		handler = new MessageHandler(this);
		this.listener = l;
		View container = LayoutInflater.from(context).inflate(R.layout.send_recent_picture_popup, null);
		pictureView = (ImageView) container.findViewById(R.id.iv_recent_picture);
		pictureView.setOnClickListener(this);
		setContentView(container);
		setWidth(ScreenUtils.dpToPx(115.0F));
		setHeight(ScreenUtils.dpToPx(130.0F));
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			// Trace: the first message arrives at once and takes 5 to 4, and each later tick, one
			// second apart, lowers it by one; the fifth delayed tick finds 0 and dismisses, about
			// 5 seconds after the load.
			if (countdown > 0) {
				countdown--;
				handler.sendEmptyMessageDelayed(0, 1000L);
			}else {
				dismiss();
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Returns true and starts the countdown only when a picture is offered; it loads the image
	 * into pictureView but does not show the window itself.
	 */
	public boolean loadRecentPicture() {
		final String[] mImageThumbColumns = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED};
		
		// 通过ContentResoler查询数据库中的图           
		cursor = context.getContentResolver()
		                   .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
		                          mImageThumbColumns, 
		                          null, 
		                          null, 
		                          MediaStore.Images.Media.DATE_MODIFIED);
		
		// The query sorts by DATE_MODIFIED ascending, so moveToLast below picks the most recently
		// modified image.
		dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);        
		displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
		sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);        
		dateAddedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED);
		// If the cursor has no rows, dateAdded stays "0", so the elapsed time below covers the
		// whole span since the epoch and the method returns false.
		String dateAdded = "0";
		if (cursor.moveToLast()){
			dateAdded = cursor.getString(dateAddedColumn);
			picturePath = cursor.getString(dataColumn);
		}
		
		long seconds = Long.parseLong(dateAdded);
		
		// DATE_ADDED is in seconds, so it is scaled to milliseconds before subtracting and the
		// result is divided back to whole seconds; for example, added at 1000 s with the clock at
		// 1,015,500 ms gives 15, which is within the 20-second limit.
		long surpassTime = (long) Math.ceil(((System.currentTimeMillis() - seconds * 1000L) / 1000L));
		
		if (surpassTime > 20) {
			cursor.close();
			return false;
		}else {//图片达标
			// Rejects a picture whose path equals the one offered last; the "1" sentinel lets the
			// first call through.
			if (!lastShownPicture.equals("1") && //非首次显示
					lastShownPicture.equals(picturePath)) {
				cursor.close();
				return false;
			}
		}
		lastShownPicture = picturePath;
		cursor.close();
		// Starts the auto-dismiss countdown.
		handler.sendEmptyMessage(0);
		ImageLoader.showImage3(pictureView, picturePath, ScreenUtils.dpToPx(90.0F), ScreenUtils.dpToPx(80.0F), Color.parseColor(ColorPalette.nextColor()), true);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_recent_picture:
			listener.onPictureSelected(picturePath);
			dismiss();
			break;
		default:
			break;
		}
	}
	
	public interface RecentPictureListener{
		public void onPictureSelected(String pictuerPath);
	}
	
}

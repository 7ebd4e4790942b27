/*
 * A header view for a user's home page that turns taps into actions. Three tabs report page index
 * 0, 1 or 2 to the registered OnSwitchPageListener, while the fans, follow, collect and avatar
 * buttons start other activities. The owner sets the user number, the own-page flag, sex and photo
 * through the setters before those buttons are used, because the intents read these fields. After
 * every tap the clicked view is marked selected and the three tabs are cleared; the first tab is
 * selected when inflation finishes.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.ImageShowActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

public class HomePageTitleView extends LinearLayout implements View.OnClickListener {
	private OnSwitchPageListener switchListener;
	private boolean isMine;
	private String userNumber;
	private String sex;
	private String photo;

	/**
	 * Receives the tab index: 0 for picture folder, 1 for new status, 2 for circle people.
	 */
	public interface OnSwitchPageListener {
		public void onSwitchPage(int pageIndex);
	}

	public HomePageTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.picture_folder:
			if (switchListener != null) {
				switchListener.onSwitchPage(0);
			}
			break;
		case R.id.new_status:
			if (switchListener != null) {
				switchListener.onSwitchPage(1);
			}
			break;
		case R.id.circle_people:
			if (switchListener != null) {
				switchListener.onSwitchPage(2);
			}
			break;
		case R.id.fans:// 粉丝列表
			Intent intent = new Intent();
			intent.setClass(getContext(), FansActivity.class);
			// Both list screens receive the viewed user's number under "ayaNumber" and compare it
			// with the signed-in user's number to decide whether to use their cache.
			intent.putExtra("ayaNumber", userNumber);
			getContext().startActivity(intent);
			break;
		case R.id.attention:
			Intent intent1 = new Intent();
			intent1.setClass(getContext(), FollowActivity.class);
			intent1.putExtra("ayaNumber", userNumber);
			getContext().startActivity(intent1);
			break;
		case R.id.collect:
			// Collect responds only on the user's own page; on other pages the tap only changes
			// the selection.
			if (isMine) {
				findViewById(R.id.collect).setBackgroundResource(
						R.drawable.list_view_down_bg);
				Intent intent2 = new Intent();
				intent2.setClass(getContext(), StoreActivity.class);
				intent2.putExtra("ayaNumber", userNumber);
				getContext().startActivity(intent2);
			}
			break;
		case R.id.more_pop_icon:
			Intent intent3 = new Intent(getContext(), ImageShowActivity.class);
			String pic_url = "";
			// On the signed-in user's own page the avatar and sex come from CurrentUserManager; on
			// other pages they come from the values given through setPhoto and setSex.
			if (userNumber.equals(CurrentUserManager.getCurrentUser().getAya())) {
				pic_url = UploadResponse.buildUrl(CurrentUserManager
						.getCurrentUser().getPhoto());
				intent3.putExtra("sex", CurrentUserManager
						.getCurrentUser().getSex());
			} else {
				pic_url = UploadResponse.buildUrl(photo);
				intent3.putExtra("sex", sex);
			}
			intent3.putExtra("pic_url", pic_url);
			getContext().startActivity(intent3);
			break;
		}
		// This runs after every case, so a tap on fans or collect also leaves the three tabs
		// unselected.
		setSelectedView(view);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Listeners are attached here because the child views exist only once inflation has
		// finished.
		findViewById(R.id.picture_folder).setOnClickListener(this);
		findViewById(R.id.new_status).setOnClickListener(this);
		findViewById(R.id.circle_people).setOnClickListener(this);
		findViewById(R.id.fans).setOnClickListener(this);
		findViewById(R.id.attention).setOnClickListener(this);
		findViewById(R.id.collect).setOnClickListener(this);
		findViewById(R.id.more_pop_icon).setOnClickListener(this);
		setSelectedView(findViewById(R.id.picture_folder));
	}

	public void setIsMine(boolean isMine) {
		this.isMine = isMine;
	}

	public void setIyaNumber(String number) {
		this.userNumber = number;
	}

	public void setOnSwitchPageRequestListener(OnSwitchPageListener listener) {
		this.switchListener = listener;
	}

	/**
	 * Keeps at most one of the three tabs selected by clearing all of them before marking the
	 * clicked view.
	 */
	private void setSelectedView(View view) {
		findViewById(R.id.picture_folder).setSelected(false);
		findViewById(R.id.new_status).setSelected(false);
		findViewById(R.id.circle_people).setSelected(false);
		view.setSelected(true);
	}

	/**
	 * Loads the image as a square the width of the screen. A bitmap returned right away is applied
	 * at once, and the callback applies one whenever the loader delivers it. A null or empty photo
	 * leaves the header image as it is.
	 */
	public void setTitleBackground(String photo) {
		if (!TextUtils.isEmpty(photo)) {
			int size = ScreenUtils.getScreenWidth();
			BitmapUtils.DecodedBitmap bitmap = ImageLoader.loadBitmap(photo, size, size,
					new ImageLoader.BitmapCallback() {
						@Override
						public void onBitmapReady(String url,
								BitmapUtils.ImageSize originImageSize, int loadedFrom,
								Bitmap bitmap) {
							setTitleBackgroundBitmap(bitmap);

						}
					});
			if (bitmap != null) {
				setTitleBackgroundBitmap(bitmap.getBitmap());
			}
		}
	}

	/**
	 * Ignores null bitmaps, so a failed load keeps the current image.
	 */
	private void setTitleBackgroundBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			((ImageView) this.findViewById(R.id.title_head_portrait))
					.setImageBitmap(bitmap);
		}
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}

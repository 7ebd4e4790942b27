/*
 * Edits one photo opened from the photo grid: it shows the image, takes a description through
 * PhotoDescribeView and returns the result. The PicEditInfo arrives as the pic_data extra. Its
 * description is kept as an ImageEffectItem of type "2" in its marks list, found in onCreate or
 * created on the first edit. Return and image taps send the photo back with photo_state 1, and
 * delete sends photo_state 2. The effect button moves on to PhotoCutEffectActivity with the same
 * photo and index.
 */
package com.galrarel.android.hotchat.activity.friendscircle.edit_blog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.image_effect.ImageEffectItem;
import com.galrarel.android.hotchat.activity.friendscircle.image_effect.PhotoCutEffectActivity;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.lib.util.BitmapUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.MaxHeightScrollView;

/**
 * 发表新鲜事时的添加照片影集界面
 */
public class PhotographsActivity extends BaseActivity implements View.OnClickListener, PhotoDescribeView.OnSendClickListener {

	private PhotoDescribeView describeView;
	private TextView descriptionView;
	private MaxHeightScrollView scrollView;
	private PicEditInfo photoItem;
	private ImageEffectItem effectItem;

	/**
	 * Reuses the mark found in onCreate when there is one, so edits change it in place inside
	 * photoItem.marks; otherwise a new mark is created and appended.
	 */
	private void updateDescription(String s) {
		if (effectItem == null) {
			effectItem = new ImageEffectItem();
			effectItem.type = "2";
			photoItem.marks.add(effectItem);
		}
		effectItem.description = s;
	}

	private void saveAndOpenEffect(String s) {
		updateDescription(s);
		if (effectItem != null) {
			// A blank or whitespace-only description leaves no mark on the photo that is passed
			// on.
			if (TextUtils.isEmpty(effectItem.description) || TextUtils.isEmpty(effectItem.description.trim())) {
				photoItem.marks.remove(effectItem);
			}
		}
		Intent it = new Intent(this, PhotoCutEffectActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("pic_data", photoItem);
		// Forwards the grid position received from EditPhotoView, or -1 if none came in.
		it.putExtra("index", getIntent().getIntExtra("index", -1));
		startActivity(it);
	}

	@Override
	public void onSend(View v, String text) {
		updateDescription(text);
		descriptionView.setText(text);
		describeView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
			case R.id.photo_graphs_return:
				saveAndOpenEffect(descriptionView.getText().toString());
				break;

			case R.id.edit_return:
			case R.id.custom_image:
				// Reuses the launching intent, which still carries index, so the result returns
				// that index together with the edited photo.
				it = getIntent();
				it.putExtra("pic_data", photoItem);
				it.putExtra("photo_state", 1);
				setResult(RESULT_OK, it);
				finish();
				break;
				
			case R.id.delete_edit:
				it = getIntent();
				it.putExtra("photo_state", 2);
				setResult(RESULT_OK, it);
				finish();
				break;
			case R.id.photo_graphs_txt:
				describeView.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_graphs);
		descriptionView = (TextView) findViewById(R.id.photo_graphs_txt);
		describeView = (PhotoDescribeView) findViewById(R.id.layout_describe_edit);
		scrollView = (MaxHeightScrollView) findViewById(R.id.scrollView);
		// Caps the description area at five lines of 14sp text plus twice 12dp.
		scrollView.setMaxHeight(ScreenUtils.spToPx(14) * 5 + ScreenUtils.dpToPx(12) * 2);
		findViewById(R.id.photo_graphs_return).setOnClickListener(this);
		findViewById(R.id.edit_return).setOnClickListener(this);
		findViewById(R.id.delete_edit).setOnClickListener(this);
		descriptionView.setOnClickListener(this);
		describeView.setSendOnClickListener(this);
		describeView.setImageBottomEmptyView(findViewById(R.id.layout_input_bottom));
		photoItem = (PicEditInfo) getIntent().getSerializableExtra("pic_data");
		// Only the first type "2" mark is loaded into both the label and the editor.
		if (photoItem.marks != null) {
			for (int i = 0; i < photoItem.marks.size(); i++) {
				ImageEffectItem item = photoItem.marks.get(i);
				if ("2".equals(item.type)) {
					effectItem = item;
					descriptionView.setText(effectItem.description);
					describeView.setText(effectItem.description);
					break;
				}
			}
		}
		ImageView imageView = (ImageView) findViewById(R.id.custom_image);
		imageView.setOnClickListener(this);
		
		// The bitmap is decoded to fit the screen width and the screen height less 60dp, 30dp and
		// 4px; a null result only shows the memory_not_enough toast.
		int imageHeight = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(60) - ScreenUtils.dpToPx(30) - 4;
		BitmapUtils.DecodedBitmap decoded = ImageLoader.loadBitmap(photoItem.getImagePath(),
				ScreenUtils.getScreenWidth(), imageHeight, 3);
		if (decoded == null) {
			ToastUtils.showToast(R.string.memory_not_enough);
		} else {
			((ImageView) findViewById(R.id.custom_image)).setImageBitmap(decoded.getBitmap());
		}
	}
}

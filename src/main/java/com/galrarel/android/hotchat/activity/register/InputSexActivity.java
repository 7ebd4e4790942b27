/*
 * Lets the user pick a gender by tapping one of two images, stores the choice in RegisterData,
 * then moves on to AuthCodeActivity. The next button stays invisible until a choice is made. Only
 * one image is selected at a time, through their selected state. The back icon, the back view and
 * a finished swipe all close the screen.
 */
package com.galrarel.android.hotchat.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.lib.widget.LoginRegisterHeightChangeLinearLayout;
import com.galrarel.android.hotchat.lib.widget.SildingFinishLayout;

public class InputSexActivity extends BaseActivity implements View.OnClickListener {

	private ImageView manImageView;

	private ImageView womanImageView;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides this screen out to the right, with no entering animation for the screen below.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_next:
			// SINGLE_TOP avoids a second AuthCodeActivity when one is already on top. The gender
			// is already in RegisterData, so the intent carries nothing.
			startActivity(new Intent(this, AuthCodeActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		case R.id.img_select_man:
			// The next button appears only after a tap here, which is what allows moving forward.
			// Selection then switches so only this image is selected.
			findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
			womanImageView.setSelected(false);
			manImageView.setSelected(true);
			// The same value as RegisterData's default gender.
			RegisterData.setGender("2");
			break;
		case R.id.img_select_woman:
			findViewById(R.id.btn_next).setVisibility(View.VISIBLE);
			womanImageView.setSelected(true);
			manImageView.setSelected(false);
			RegisterData.setGender("1");
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_sex_activity);
		manImageView = (ImageView) findViewById(R.id.img_select_man);
		womanImageView = (ImageView) findViewById(R.id.img_select_woman);
		manImageView.setOnClickListener(this);
		womanImageView.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// INVISIBLE keeps the button's space in the layout, so the screen does not shift when the
		// button appears.
		findViewById(R.id.btn_next).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		SildingFinishLayout sildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		sildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {

			@Override
			public void onSlidingFinish() {
				finish();
			}
		});
		// Swipes that close the screen are read from layout_sex.
		sildingFinishLayout.setTouchView(findViewById(R.id.layout_sex));
		LoginRegisterHeightChangeLinearLayout layRoot = (LoginRegisterHeightChangeLinearLayout) findViewById(R.id.input_sex);
		layRoot.setHeightChangeListener(new LoginRegisterHeightChangeLinearLayout.HeightChangeListener() {
			@Override
			public void onHeightDecreased() {

			}

			@Override
			public void onHeightIncreased() {
			}
		});
	}
}

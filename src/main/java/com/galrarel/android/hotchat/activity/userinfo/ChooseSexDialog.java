/*
 * Dialog-style screen where the current user picks a sex, which is saved to the server and
 * returned to the caller. A button click stores "2" for the man button or "1" for the woman button
 * in selectedSex and calls submitSex. On success the local user is updated when the value changed,
 * and the activity finishes with RESULT_OK and a USER_SEX extra holding the girl or boy string. On
 * failure it stays open.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class ChooseSexDialog extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so the value outlives the activity and is shared by all instances; submitSex and its
	 * callback read it, so it must be set before submitSex runs.
	 */
	private static String selectedSex = null;

	/**
	 * Returns the display label, not the "1" or "2" code, to the activity that started this one.
	 */
	private void finishWithSex(String sex) {
		Intent data = new Intent();
		data.putExtra("USER_SEX", sex);
		setResult(RESULT_OK, data);
		this.finish();
	}
	
	private void bindSexButtons() {
		findViewById(R.id.user_info_btn_man).setOnClickListener(this);
		findViewById(R.id.user_info_btn_woman).setOnClickListener(this);
	}

	public void submitSex() {
		AccountApi2.updateItem(CurrentUserManager.getCurrentUser().getUserId(), "sex", selectedSex, CurrentUserManager.getCurrentUser().getToken())
				.execute(addCallback(new RequestCallback<BaseResponse>() {

					@Override
					public void onRequestSuccess(BaseResponse response) {
						removeCallback(this);
						ToastUtils.dismissProgressDialog();
						UserInfo user = CurrentUserManager.getCurrentUser();
						boolean modified = false;
						// Writes the user back only when the value differs: upsertUser stores it,
						// and setCurrentUser makes it the active user.
						if (!TextUtils.equals(selectedSex, user.getSex())) {
							modified = true;
							user.setSex(selectedSex);
						}
						if (modified) {
							CurrentUserManager.upsertUser(user);
							CurrentUserManager.setCurrentUser(user);
						}
						// Maps the code back to a label: "1", set by the woman button, becomes the
						// girl string, and "2" becomes the boy string.
						if (selectedSex.equals("1")) {
							finishWithSex(LibApplication.getStringRes(R.string.girl));
						}
						if (selectedSex.equals("2")) {
							finishWithSex(LibApplication.getStringRes(R.string.boy));
						}
					}

					@Override
					public void onRequestFailure(BaseResponse response) {
						removeCallback(this);
						ToastUtils.dismissProgressDialog();
					}
				}));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_btn_man: {
			ToastUtils.showToast(R.string.choose_to_male);
			selectedSex = "2";
			submitSex();
			break;
		}
		case R.id.user_info_btn_woman: {
			ToastUtils.showToast(R.string.choose_to_female);
			selectedSex = "1";
			submitSex();
			break;
		}
		default: {
			break;
		}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_sex_dialog);
		setTitle(LibApplication.getStringRes(R.string.infoSex));
		bindSexButtons();
	}
}

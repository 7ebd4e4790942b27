/*
 * Collects a phone number and a password, checks them, and asks AccountApi.genJid for a user id.
 * On success it stores the results in RegisterData and opens InputNicknameActivity. Two text
 * watchers keep the register button enabled only while both fields hold text. The country chosen
 * in CountryCodeActivity comes back through onActivityResult and goes into the views and into
 * RegisterData, where genJid reads its country code. Leaving by the back key or the back icon
 * first opens the phone-number login screen when this is the only activity on the stack.
 */
package com.galrarel.android.hotchat.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.UserPermitRules;
import com.galrarel.android.hotchat.activity.area.CountryCodeActivity;
import com.galrarel.android.hotchat.activity.login.LoginWithPhoneNumberActivity;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.api.AccountApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.JidResponse;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.PasswordValidator;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.lib.widget.LoginRegisterHeightChangeLinearLayout;
import com.galrarel.android.hotchat.lib.widget.SildingFinishLayout;
import com.galrarel.android.hotchat.server.LocationHelper;

public class InputPhoneNumActivity extends BaseActivity implements View.OnClickListener {

	private TextView countryNameView;

	private TextView countryCodeView;

	/**
	 * Stays true until the phone field has been reformatted once. After that the watcher stops
	 * reformatting, so later edits keep what the user types.
	 */
	private boolean phoneFormatPending = true;

	/**
	 * Checks run in this order: network, password, empty phone, then phone format. Each failure
	 * returns early, and a failed password check shows no toast from this method.
	 */
	private void submitRegistration() {
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtils.showToast(R.string.no_network);
			return;
		}

		final String password = ((EditText)findViewById(R.id.edit_password_num)).getText().toString();
		// Spaces are removed because formatPhoneNumber adds them for display, so "123 4567 8901"
		// is sent as "12345678901".
		final String phone = (((TextView) findViewById(R.id.edit_phone_num)).getText()).toString().replace(" ", "");

		if (!PasswordValidator.isValidPassword(password)) {
			return;
		}

		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast(R.string.input_phone);
			return;
		}

		if (!PhoneUtils.isPhoneNumber(phone)) {
			ToastUtils.showToast(R.string.input_phone_info);
			return;
		}

		// The country code comes from RegisterData, either set by onActivityResult or left at its
		// default. The callback goes through addCallback here and is later passed to
		// removeCallback.
		AccountApi.genJid(RegisterData.getCountryCode(), phone).execute(this.addCallback(new RequestCallback() {
			public void handleSuccess(JidResponse response) {
				// The server's jid becomes the user id, and setPassword stores only the MD5 hex
				// digest of the password.
				RegisterData.setUserId(response.getJid());
				RegisterData.setPhoneNumber(phone);
				RegisterData.setPassword(password);

				Intent i = new Intent(InputPhoneNumActivity.this, InputNicknameActivity.class);
				// SINGLE_TOP reuses a nickname screen that is already on top instead of starting a
				// second one.
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);

				removeCallback(this);
			}

			public void handleFailure(JidResponse response) {
				// An info value of "10001" shows phone_has_registered and keeps the callback
				// registered; any other failure shows request_failed and removes the callback.
				if (!TextUtils.isEmpty(response.getInfo()) && response.getInfo().equals("10001")) {
					ToastUtils.showToast(R.string.phone_has_registered);
				} else {
					ToastUtils.showToast(R.string.request_failed);
					removeCallback(this);
				}
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				handleFailure((JidResponse) response);
			}

			@Override
			public void onRequestSuccess(BaseResponse response) {
				handleSuccess((JidResponse) response);
			}
		}));
	}

	/**
	 * A stack of size one means this screen is alone, so the login screen is started before this
	 * one closes and the user lands there. CLEAR_TOP with SINGLE_TOP reuses an existing login
	 * instance.
	 */
	private void openLoginIfSingleAccount() {
		if (ActivityStack.getInstance().getActivities().size() == 1) {
			Intent i = new Intent(InputPhoneNumActivity.this, LoginWithPhoneNumberActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the country picker started from onClick. Results that are not
		// RESULT_OK are skipped, so the extras of a missing data intent are never read.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				String countryName = data.getStringExtra("country_name");
				String countryCode = data.getStringExtra("country_code");
				countryNameView.setText(countryName);
				// Shown with a plus sign, so "86" displays as "+86", but RegisterData stores it
				// without the sign.
				countryCodeView.setText("+" + countryCode);

				RegisterData.setCountryCode(countryCode);
				RegisterData.setCountryName(countryName);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Starts the login screen before the default back handling finishes this one.
		openLoginIfSingleAccount();
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			openLoginIfSingleAccount();
			finish();
			break;
		case R.id.btn_register:
			submitRegistration();
			break;
		case R.id.phone_clear:// phone
			((EditText) findViewById(R.id.edit_phone_num)).setText("");
			break;
		case R.id.input_phone:
			// input_phone is the root layout, so a tap on empty space hides the keyboard.
			KeyboardUtils.hideKeyboard(this);
			break;
		case R.id.password_clear:
			((EditText) findViewById(R.id.edit_password_num)).setText("");
			break;
		case R.id.country_english_name:
			startActivityForResult(new Intent(this, CountryCodeActivity.class), 0);
			break;
		case R.id.register_hint:
			startActivity(new Intent(this, UserPermitRules.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_phone_activity);
		// the region the account registers with comes from this fix (AuthCodeActivity)
		LocationHelper.requestLocation(0, null);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.input_phone).setOnClickListener(this);
		findViewById(R.id.phone_clear).setOnClickListener(this);
		findViewById(R.id.password_clear).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// Disabled until both fields have text; the watchers below turn it on and off.
		findViewById(R.id.btn_register).setEnabled(false);
		findViewById(R.id.register_hint).setOnClickListener(this);
		findViewById(R.id.country_english_name).setOnClickListener(this);

		countryNameView = (TextView) findViewById(R.id.country_english_name);
		countryCodeView = (TextView) findViewById(R.id.country_code);

		final String autoFillPhoneNumber = PhoneUtils.getPhoneNumber();
		final EditText phoneView = (EditText)findViewById(R.id.edit_phone_num);
		final EditText passwordView = (EditText)findViewById(R.id.edit_password_num);

		// The number from PhoneUtils is filled in before the watchers are attached. That setText
		// therefore neither enables the button nor triggers the one-time formatting.
		if (!TextUtils.isEmpty(autoFillPhoneNumber)) {
			phoneView.setText(autoFillPhoneNumber);
			ViewSizeUtils.moveCursorToEnd(phoneView);
		}

		LoginRegisterHeightChangeLinearLayout layRoot = (LoginRegisterHeightChangeLinearLayout) findViewById(R.id.input_phone);
		layRoot.setHeightChangeListener(new LoginRegisterHeightChangeLinearLayout.HeightChangeListener() {

			@Override
			public void onHeightDecreased() {

			}

			@Override
			public void onHeightIncreased() {
			}
		});

		SildingFinishLayout sildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		sildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {

			@Override
			public void onSlidingFinish() {
				finish();
			}
		});
		// Swipe gestures are read from layRoot. A finished swipe closes the activity without the
		// login check that the back paths make.
		sildingFinishLayout.setTouchView(layRoot);
		passwordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Enabling needs both fields to be non-empty. This watcher also sets the button
				// text to white when enabled and gray otherwise, while the phone watcher only
				// switches the enabled state.
				if (TextUtils.isEmpty(phoneView.getText()) || TextUtils.isEmpty(s.toString())) {
					findViewById(R.id.btn_register).setEnabled(false);
					((Button) findViewById(R.id.btn_register)).setTextColor(getResources().getColor(R.color.register_default_gray));
				} else {
					findViewById(R.id.btn_register).setEnabled(true);
					((Button) findViewById(R.id.btn_register)).setTextColor(getResources().getColor(R.color.white));
				}
				if (TextUtils.isEmpty(s.toString())) {
					findViewById(R.id.password_clear).setVisibility(View.GONE);
				} else {
					findViewById(R.id.password_clear).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		phoneView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(passwordView.getText()) || TextUtils.isEmpty(s.toString())) {
					findViewById(R.id.btn_register).setEnabled(false);
				} else {
					findViewById(R.id.btn_register).setEnabled(true);
				}
				// The first text that PhoneUtils accepts is rewritten in grouped form and the
				// cursor moves to the end. If an 11-digit entry such as "12345678901" is accepted,
				// it becomes "123 4567 8901".
				if (phoneFormatPending && PhoneUtils.isPhoneNumber(s.toString())) {
					phoneView.setText(RegisterData.formatPhoneNumber(s.toString()));
					ViewSizeUtils.moveCursorToEnd(phoneView);
					phoneFormatPending = false;
				}
				// The clear icon shows only while the field has text.
				if (TextUtils.isEmpty(s.toString())) {
					findViewById(R.id.phone_clear).setVisibility(View.GONE);
				} else {
					findViewById(R.id.phone_clear).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}

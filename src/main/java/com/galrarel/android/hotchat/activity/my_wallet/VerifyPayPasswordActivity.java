/*
 * Asks for the pay password and, once the server accepts it, continues one of three flows chosen
 * by the "veifypassword" extra. "1" adds a bank card, "2" unbinds the card given in
 * "bank_card_num", and "3" moves on to changing the pay password. PasswordEditText calls
 * onNextStep when entry is done, but the value checked comes from WalletInfo.getPayPasswordHash(),
 * not from the view. The verify response's sign is kept in bankSign, and is also encrypted
 * together with the card number into encryptedPassword for the follow-up request. Each callback is
 * registered with addCallback and removed with removeCallback when it fires.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.encrypt.WalletEncrypt;
import com.galrarel.android.hotchat.core.model.SignResponse;
import com.galrarel.android.hotchat.core.model.bankcard.UserInfoModel;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class VerifyPayPasswordActivity extends BaseActivity implements View.OnClickListener, PasswordEditText.NextStepListener {
	private PasswordEditText passwordEdit;
	private String bankCardNum;
	private String encryptedPassword;
	private String verifyType;
	private String bankSign;

	@Override
	public void onNextStep() {
		String password = WalletInfo.getPayPasswordHash();
		checkPayPassword(CurrentUserManager.getCurrentUser().getUserId(), password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_password);
		bankCardNum = getIntent().getStringExtra("bank_card_num");
		// This extra must be present, because verifyType.equals is called on it directly below.
		verifyType = getIntent().getStringExtra("veifypassword");
		passwordEdit = (PasswordEditText) findViewById(R.id.mEdt_num);
		passwordEdit.setNextFlag("no_need_next_step");
		passwordEdit.setNextStepListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		// Any value other than "1", "2" or "3" leaves the layout's own title and explanation text.
		if (verifyType.equals("1")) {
			((TextView) findViewById(R.id.set_title)).setText(R.string.add_bank_card_txt);
			((TextView) findViewById(R.id.txt_explain)).setText(R.string.fill_pay_pwd);
		} else if (verifyType.equals("2")) {
			((TextView) findViewById(R.id.set_title)).setText(R.string.unpinless_bank_card);
			((TextView) findViewById(R.id.txt_explain)).setText(R.string.unpinless_bank_card_pr);
		} else if (verifyType.equals("3")) {
			((TextView) findViewById(R.id.set_title)).setText(R.string.change_page_password);
			((TextView) findViewById(R.id.txt_explain)).setText(R.string.input_old_pay_password);
		}

	}

	private void checkPayPassword(String userId, String password) {
		// With no network, a toast is shown and nothing is sent. Otherwise the progress dialog
		// stays up until one of the callbacks dismisses it.
		if (!NetworkUtil.isNetworkAvailable()) {
			ToastUtils.showToast(R.string.no_network);
			return;
		} else {
			ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.request2), true, true);
		}

		// The callback is a raw RequestCallback, so onRequestSuccess and onRequestFailure cast the
		// response to SignResponse before handing it to the typed helpers.
		RequestFactory.verifyPayPassword(userId, password).execute(addCallback(new RequestCallback() {
			public void handleSuccess(SignResponse signResponse) {
				VerifyPayPasswordActivity.this.removeCallback(this);
				ToastUtils.dismissProgressDialog();
				// Example: card number "6222" with sign "ab" encrypts "6222ab". In flows 1 and 3
				// no card number may have been passed, and Java concatenation then uses the text
				// "null".
				encryptedPassword = WalletEncrypt.encrypt(bankCardNum + signResponse.getSign());
				bankSign = signResponse.getSign();
				if (verifyType.equals("1")) {
					openAddBankCard(CurrentUserManager.getCurrentUser().getUserId());
				} else if (verifyType.equals("2")) {
					deleteBankCard(CurrentUserManager.getCurrentUser().getUserId(), bankCardNum, encryptedPassword);
				} else if (verifyType.equals("3")) {
					// Flow 3 passes the sign on as "banksign" with "4" under
					// again_set_pay_password, and this activity stays open beneath it.
					Intent intent = new Intent(VerifyPayPasswordActivity.this, PayPasswordActivity.class);
					intent.putExtra("again_set_pay_password", "4");
					intent.putExtra("banksign", signResponse.getSign());
					startActivity(intent);
				}
			}

			public void handleFailure(SignResponse signResponse) {
				VerifyPayPasswordActivity.this.removeCallback(this);
				ToastUtils.dismissProgressDialog();
				ToastUtils.showToast(R.string.pwd_fail);
			}

			@Override
			public void onRequestSuccess(BaseResponse response) {
				handleSuccess((SignResponse) response);
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				handleFailure((SignResponse) response);
			}
		}));
	}

	/**
	 * On success, returns to BankCardActivity with FLAG_ACTIVITY_CLEAR_TOP. If that activity is
	 * already in the task, the ones above it are removed; this activity is then finished as well.
	 * On failure, only the callback is unregistered, with no message to the user.
	 */
	public void deleteBankCard(String selfId, String bankCardNo, String mCipherText) {
		RequestFactory.unbindBankCard(selfId, bankCardNo, mCipherText).execute(addCallback(new RequestCallback<BaseResponse>() {
			@Override
			public void onRequestSuccess(BaseResponse response) {
				VerifyPayPasswordActivity.this.removeCallback(this);
				ToastUtils.showToast(R.string.request_bankcard_delete);
				Intent intent = new Intent(VerifyPayPasswordActivity.this, BankCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("bank_card_num", bankCardNo);
				startActivity(intent);
				finish();
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				VerifyPayPasswordActivity.this.removeCallback(this);
			}
		}));
	}

	/**
	 * Runs only after a successful verify, so bankSign already holds the server's sign when it is
	 * forwarded. On success, opens AddBankCardActivity with the cardholder name, phone, that sign
	 * and "10" under jump_card_info_page. On failure, only the callback is unregistered.
	 */
	public void openAddBankCard(String userId) {
		RequestFactory.fetchUserIdentity(userId).execute(addCallback(new RequestCallback() {
			public void handleSuccess(UserInfoModel userInfoModel) {
				Intent intent = new Intent(VerifyPayPasswordActivity.this, AddBankCardActivity.class);
				intent.putExtra("cardholder_name", userInfoModel.getUserInfo().getCardName());
				intent.putExtra("phone", userInfoModel.getUserInfo().getPhone());
				intent.putExtra("banksign", bankSign);
				intent.putExtra("jump_card_info_page", "10");
				startActivity(intent);
				removeCallback(this);
			}

			public void handleFailure(UserInfoModel userInfoModel) {
				removeCallback(this);
			}

			@Override
			public void onRequestSuccess(BaseResponse response) {
				handleSuccess((UserInfoModel) response);
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				handleFailure((UserInfoModel) response);
			}
		}));
	}
}

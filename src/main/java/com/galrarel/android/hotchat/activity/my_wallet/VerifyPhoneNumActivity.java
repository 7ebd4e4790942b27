/*
 * Sends a verification code for binding a bank card and checks the code typed before binding.
 * onCreate masks the value from WalletInfo.getCardType() for display and requests a code at once.
 * The request uses flag "1" with the encrypted account id plus bank sign when
 * WalletInfo.isRealNameVerified(), or flag "0" with the encrypted account id alone. A successful
 * request stores the returned sign, prefills the input with the returned code and starts a
 * 60-second countdown. The countdown runs on MessageHandler messages with what 0. Next step checks
 * the code; on success it binds the card through one of two bindBankCard overloads, chosen by the
 * same real-name flag, and returns to BankCardActivity.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.encrypt.WalletEncrypt;
import com.galrarel.android.hotchat.core.model.bankcard.VerifyCodeModel;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class VerifyPhoneNumActivity extends BaseActivity implements View.OnClickListener, MessageHandler.HandlerCallback {
	/**
	 * Seconds left on the resend control. startCountdown resets it to 60, and each handled message
	 * lowers it by one.
	 */
	private int countdownSeconds;
	private MessageHandler messageHandler;
	private String userId;
	private EditText codeInput;
	private String authCode;
	/**
	 * Set from the code request's sign, or to the encrypted account id on resend. Used only to
	 * build the cipher on the unverified path in checkAuthCode.
	 */
	private String encryptedPhone;
	/**
	 * Starts as the "banksign" extra and is replaced by the sign from each successful code
	 * request.
	 */
	private String bankSign;
	/**
	 * Computed once in onCreate from the original banksign extra. Resends on the verified path
	 * reuse it, not the updated bankSign.
	 */
	private String encryptedSign;

	// init
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone_num);
		userId = CurrentUserManager.getCurrentUser().getUserId();
		bankSign = getIntent().getStringExtra("banksign");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.aude_coude_clear).setOnClickListener(this);
		findViewById(R.id.next_step_btn).setOnClickListener(this);
		findViewById(R.id.get_auth_code).setOnClickListener(this);
		findViewById(R.id.next_step_btn).setEnabled(false);
		messageHandler = new MessageHandler(this);
		String str = null;
		// The value must be at least 8 characters long, or the substring calls below throw.
		int length = WalletInfo.getCardType().length();
		// mask the middle digits of the number shown on screen
		if (length < 15) {
			// Example: the 11-character "13812345678" keeps its first 3 and last 4 characters and
			// becomes "138****5678".
			str = WalletInfo.getCardType().substring(0, length - 8) + "****" + WalletInfo.getCardType().substring(length - 4);
		} else {
			// At 15 characters or more, the first length-12 characters and the last 4 remain, so a
			// 16-character value shows as 4, then ****, then 4.
			str = WalletInfo.getCardType().substring(0, length - 12) + "****" + WalletInfo.getCardType().substring(length - 4);
		}
		((TextView) findViewById(R.id.phone_num)).setText(str);
		codeInput = (EditText) findViewById(R.id.input_auth_code);
		// Same view as codeInput, looked up again so the anonymous TextWatcher can capture a final
		// local.
		final EditText mEdit = (EditText) findViewById(R.id.input_auth_code);
		// This encrypted account id goes in as the fourth argument, while the raw account id goes
		// in as the third.
		String accountId = WalletEncrypt.encrypt(WalletInfo.getAccountId() + "");
		encryptedSign = WalletEncrypt.encrypt(WalletInfo.getAccountId() + bankSign);
		if (WalletInfo.isRealNameVerified()) {
			requestAuthCode(userId, WalletInfo.getCardType(), WalletInfo.getAccountId(), encryptedSign, "1");
		} else {
			requestAuthCode(userId, WalletInfo.getCardType(), WalletInfo.getAccountId(), accountId, "0");
		}
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Next step is enabled, with white text, only while the input is non-empty; the
				// clear icon shows and hides on the same condition.
				if (TextUtils.isEmpty(mEdit.getText())) {
					findViewById(R.id.next_step_btn).setEnabled(false);
					((Button) findViewById(R.id.next_step_btn)).setTextColor(getResources().getColor(R.color.register_default_gray));
				} else {
					findViewById(R.id.next_step_btn).setEnabled(true);
					((Button) findViewById(R.id.next_step_btn)).setTextColor(getResources().getColor(R.color.white));
				}
				if (TextUtils.isEmpty(s.toString())) {
					findViewById(R.id.aude_coude_clear).setVisibility(View.GONE);
				} else {
					findViewById(R.id.aude_coude_clear).setVisibility(View.VISIBLE);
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

	private void startCountdown() {
		// The message is sent at once, so 60 appears immediately. Each later message shows the
		// count, lowers it and reposts itself after 1000 ms, so the screen shows 60 down to 1. The
		// message that finds 0 restores the resend control.
		countdownSeconds = 60;
		messageHandler.sendEmptyMessage(0);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (countdownSeconds > 0) {
				((TextView) findViewById(R.id.time)).setText(LibApplication.getStringFormat(R.string.time, countdownSeconds));
				countdownSeconds--;
				messageHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				// The get-code control is disabled in requestAuthCode and enabled again only here
				// or when the request fails.
				findViewById(R.id.get_auth_code).setEnabled(true);
				findViewById(R.id.get_auth_code).setBackgroundResource(R.drawable.xml_btn_remove_friend);
				((TextView) findViewById(R.id.re_auth_code)).setText(LibApplication.getStringRes(R.string.again_get));
				((TextView) findViewById(R.id.time)).setText(LibApplication.getStringRes(R.string.code));
				((TextView) findViewById(R.id.re_auth_code)).setTextColor(getResources().getColor(R.color.white));
				((TextView) findViewById(R.id.time)).setTextColor(getResources().getColor(R.color.white));
			}
			break;
		default:
			break;
		}

	}

	public void checkAuthCode(String userId, String bankCardNo, String authCode) {
		RequestFactory.requestVerifyCode(userId, bankCardNo, authCode).execute(addCallback(new RequestCallback<BaseResponse>() {
			@Override
			public void onRequestSuccess(BaseResponse response) {
				removeCallback(this);
				findViewById(R.id.auth_code_string).setVisibility(View.INVISIBLE);
				// Verified users go through the 8-argument overload, with an empty bank-sign
				// argument and a cipher of the account id plus bankSign. Others go through the
				// 10-argument overload, with bank name, card type, pay password hash and a cipher
				// of the account id plus encryptedPhone.
				if (WalletInfo.isRealNameVerified()) {
					String accountBankSign = WalletEncrypt.encrypt(WalletInfo.getAccountId() + bankSign);
					bindBankCard(VerifyPhoneNumActivity.this.userId, WalletInfo.getAccountId(), WalletInfo.getRealName(), WalletInfo.getBankCardNumber(), WalletInfo.getMobile(),
							WalletInfo.getIdNumber(), "", accountBankSign);
				} else {
					String accountPayBankSign = WalletEncrypt.encrypt(WalletInfo.getAccountId() + encryptedPhone);
					bindBankCard(VerifyPhoneNumActivity.this.userId, WalletInfo.getAccountId(), WalletInfo.getRealName(), WalletInfo.getBankCardNumber(), WalletInfo.getMobile(),
							WalletInfo.getIdNumber(), WalletInfo.getBankName(), WalletInfo.getCardType(), WalletInfo.getPayPasswordHash(), accountPayBankSign);
				}
				ToastUtils.showDebugToastText(LibApplication.getStringRes(R.string.succeed));
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				removeCallback(this);
				// 验证失败弹
				ToastUtils.showToastText(LibApplication.getStringRes(R.string.verify_phone_fail));
				findViewById(R.id.auth_code_string).setVisibility(View.VISIBLE);
			}
		}));
	}

	public void requestAuthCode(String userId, String bankCardNo, String accountId, String phone, String flag) {
		// The phone parameter carries whichever encrypted string the caller picked, and flag "1"
		// or "0" follows the real-name state.
		ToastUtils.showProgressDialog(VerifyPhoneNumActivity.this, LibApplication.getStringRes(R.string.send_ver_code), true, true);
		findViewById(R.id.get_auth_code).setEnabled(false);
		RequestFactory.submitSscInfo(userId, bankCardNo, accountId, phone, flag).execute(addCallback(new RequestCallback() {
			public void handleSuccess(VerifyCodeModel verifyCodeModel) {
				removeCallback(this);
				ToastUtils.dismissProgressDialog();
				ToastUtils.showToastText(LibApplication.getStringRes(R.string.ver_code_sending_phone));
				// Both fields get the same sign. checkAuthCode later reads bankSign on the
				// verified path and encryptedPhone on the other path.
				encryptedPhone = verifyCodeModel.getSign();
				bankSign = verifyCodeModel.getSign();
				// Writing the returned code into the input fires the TextWatcher, which enables
				// next step.
				codeInput.setText(verifyCodeModel.getVerifyCode());
				startCountdown();
			}

			public void handleFailure(VerifyCodeModel verifyCodeModel) {
				removeCallback(this);
				ToastUtils.dismissProgressDialog();
				// 获取验证码失败，请求不了接口
				ToastUtils.showDebugToastText("验证码失败！");
				// On failure the control is re-enabled straight away, with no countdown.
				findViewById(R.id.get_auth_code).setEnabled(true);
			}

			@Override
			public void onRequestSuccess(BaseResponse response) {
				handleSuccess((VerifyCodeModel) response);
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				handleFailure((VerifyCodeModel) response);
			}
		}));
	}

	/**
	 * Both overloads send the user back to BankCardActivity with "1" under bank_card_num and
	 * FLAG_ACTIVITY_CLEAR_TOP, and show the server's info text on failure. This activity is not
	 * finished here.
	 */
	public void bindBankCard(String selfId, String accountId, String realName, String bankCardNo, String mobile, String idNumber, String bankSign, String mCipherText) {
		RequestFactory.bindSafeBankCard(selfId, accountId, realName, bankCardNo, mobile, idNumber, bankSign, mCipherText).execute(addCallback(new RequestCallback<BaseResponse>() {
			@Override
			public void onRequestSuccess(BaseResponse response) {
				removeCallback(this);
				// 绑定验证成功
				ToastUtils.showDebugToast(R.string.succeed);
				Intent intent = new Intent(VerifyPhoneNumActivity.this, BankCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("bank_card_num", "1");
				startActivity(intent);
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				removeCallback(this);
				ToastUtils.showToastText(response.getInfo());
			}
		}));
	}

	public void bindBankCard(String userId, String accountId, String realName, String cardType, String mobile, String idNumber, String bankName, String authInfo, String payPwdHash,
			String mCipherText) {
		RequestFactory.bindBankCard(userId, accountId, realName, cardType, mobile, idNumber, bankName, authInfo, payPwdHash, mCipherText).execute(addCallback(new RequestCallback<BaseResponse>() {
			@Override
			public void onRequestSuccess(BaseResponse response) {
				removeCallback(this);
				// 绑定验证成功
				ToastUtils.showDebugToast(R.string.succeed);
				Intent intent = new Intent(VerifyPhoneNumActivity.this, BankCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("bank_card_num", "1");
				startActivity(intent);
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				removeCallback(this);
				ToastUtils.showToastText(response.getInfo());
			}
		}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next_step_btn:
			authCode = codeInput.getText().toString();
			// For empty input the error label is shown, and checkAuthCode is still called with the
			// empty string.
			if (TextUtils.isEmpty(codeInput.getText())) {
				findViewById(R.id.auth_code_string).setVisibility(View.VISIBLE);
			}
			checkAuthCode(userId, WalletInfo.getCardType(), authCode);
			break;
		case R.id.get_auth_code:
			findViewById(R.id.auth_code_string).setVisibility(View.INVISIBLE);
			String accountId = WalletEncrypt.encrypt(WalletInfo.getAccountId() + "");
			// On resend, encryptedPhone first holds the encrypted account id; a successful
			// response then overwrites it with the new sign.
			encryptedPhone = accountId;
			if (WalletInfo.isRealNameVerified()) {
				requestAuthCode(userId, WalletInfo.getCardType(), WalletInfo.getAccountId(), encryptedSign, "1");
			} else {
				requestAuthCode(userId, WalletInfo.getCardType(), WalletInfo.getAccountId(), encryptedPhone, "0");
			}
			break;
		case R.id.aude_coude_clear:
			((TextView) findViewById(R.id.input_auth_code)).setText("");
			findViewById(R.id.auth_code_string).setVisibility(View.INVISIBLE);
			break;
		default:

			break;
		}

	}
}

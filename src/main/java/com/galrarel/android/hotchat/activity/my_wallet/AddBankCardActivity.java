/*
 * Collects a bank card number as the first step of adding a card, then hands it on to
 * FillBankCardInfoActivity. onCreate reads the entry context from intent extras. For entry pages
 * "8" and "11" it also fetches the user's real-name record through loadCardInfo, and that answer
 * can show or hide the cardholder row after WalletInfo.isRealNameVerified has already set it. A
 * TextWatcher enables the next-step button and swaps the clear and photo icons as the number is
 * typed. The next-step click writes the spaceless number and the cardholder name into WalletInfo,
 * then forwards either the real-name record and card number (page "8") or the card list and bank
 * sign (any other page).
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.helper.BankCardHelper;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardListModel.BankCardItem;
import com.galrarel.android.hotchat.core.model.bankcard.UserInfoModel;
import com.galrarel.android.hotchat.core.model.bankcard.UserInfoModel.RealNameInfo;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog.OnYesNoListener;

/**
 * 添加银行卡<br/>
 * 步骤1.输入银行卡号。
 */
public class AddBankCardActivity extends BaseActivity implements OnClickListener {

	private EditText input_card_num_et;
	/**
	 * Comes from the "phone" extra and is replaced by the phone from a successful identity lookup.
	 */
	private String phone;

	private String cardholderName;
	private BankCardItem bankCardInfo;
	private LinearLayout nameLayout;

	/**
	 * Compared with "8" and "11" in onCreate and with "8" in onClick, using equals on the extra,
	 * so every caller must supply this extra.
	 */
	private String jump_card_info_page; // 标记从哪个页面进入此页面
	private String bankCardList;
	private String bankSign;
	/**
	 * Starts as an empty RealNameInfo in onCreate, so the page "8" branch of onClick has an object
	 * to forward even when the lookup fails or finds no cardholder name.
	 */
	private RealNameInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
		info = new RealNameInfo();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.card_num_clear).setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		findViewById(R.id.next_step_btn).setOnClickListener(this);

		bankSign = getIntent().getStringExtra("banksign");
		jump_card_info_page = getIntent().getStringExtra("jump_card_info_page");
		bankCardInfo = (BankCardItem) getIntent().getSerializableExtra("bank_card_info");
		nameLayout = (LinearLayout) findViewById(R.id.nameLy);
		bankCardList = getIntent().getStringExtra("bank_card_list");
		cardholderName = getIntent().getStringExtra("cardholder_name");
		phone = getIntent().getStringExtra("phone");
		// Both entry pages trigger the same lookup. Its result arrives asynchronously and may
		// later override the row visibility chosen just below.
		if (jump_card_info_page.equals("8")) {
			loadCardInfo(CurrentUserManager.getCurrentUser().getUserId());
		} else if (jump_card_info_page.equals("11")) {
			loadCardInfo(CurrentUserManager.getCurrentUser().getUserId());
		}
		// Uses WalletInfo's shared flag to decide whether the cardholder row shows;
		// BankCardActivity clears the flag before opening this page when its card list is empty.
		if (WalletInfo.isRealNameVerified()) {
			nameLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.nameLy_line).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.cardholder)).setText(cardholderName);

		} else {
			findViewById(R.id.nameLy_line).setVisibility(View.GONE);
			nameLayout.setVisibility(View.GONE);
		}
		input_card_num_et = (EditText) findViewById(R.id.input_card_num_et);
		// Starts disabled; only the watcher below enables it.
		findViewById(R.id.next_step_btn).setEnabled(false);
		input_card_num_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// cardNum keeps the field text; the "8" path forwards it without spaces.
				cardNum = s.toString();
				// The length is taken from the raw field text, so any separator characters in it
				// count toward the 19. For example, 18 characters keep the button disabled and
				// grey, while 19 enable it with white text.
				if (input_card_num_et.getText().length() >= 19 && !TextUtils.isEmpty(input_card_num_et.getText())) {
					findViewById(R.id.next_step_btn).setEnabled(true);
					((Button) findViewById(R.id.next_step_btn)).setTextColor(getResources().getColor(R.color.white));
				} else {
					findViewById(R.id.next_step_btn).setEnabled(false);
					((Button) findViewById(R.id.next_step_btn)).setTextColor(getResources().getColor(R.color.register_default_gray));
				}
				// An empty field shows the photo button in place of the clear button, and any text
				// reverses that.
				if (TextUtils.isEmpty(s.toString())) {
					findViewById(R.id.card_num_clear).setVisibility(View.GONE);
					findViewById(R.id.photo).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.card_num_clear).setVisibility(View.VISIBLE);
					findViewById(R.id.photo).setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		BankCardHelper.addCardNumberFormatter(input_card_num_et);
	}

	/* 获取持卡人姓名和手机号 */
	public void loadCardInfo(String userid) {
		// The progress dialog stays up until one of the two handlers below dismisses it.
		ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.request2), true, true);
		RequestFactory.fetchUserIdentity(userid).execute(addCallback(new RequestCallback() {

			@Override
			public void onRequestSuccess(BaseResponse information) {
				handleSuccess((UserInfoModel) information);
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				handleFailure((UserInfoModel) response);
			}

			public void handleSuccess(UserInfoModel model) {
				// Unregisters the callback registered through addCallback before updating the
				// views.
				removeCallback(this);
				ToastUtils.dismissProgressDialog();
				// An empty card name hides the cardholder row even if isRealNameVerified showed
				// it. Otherwise the record, name and phone replace the values taken from the
				// intent extras.
				if (TextUtils.isEmpty(model.getUserInfo().getCardName())) {
					nameLayout.setVisibility(View.GONE);
					findViewById(R.id.nameLy_line).setVisibility(View.GONE);
				} else {
					info = model.getUserInfo();
					cardholderName = model.getUserInfo().getCardName();
					phone = model.getUserInfo().getPhone();
					nameLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.nameLy_line).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.cardholder)).setText(model.getUserInfo().getCardName());
				}
			}

			public void handleFailure(UserInfoModel information) {
				removeCallback(this);
				ToastUtils.dismissProgressDialog();
			}
		}));
	}

	/**
	 * Removes every space character, so "6222 0212 3456 7890" becomes "6222021234567890"; other
	 * separators are kept.
	 */
	public String stripSpaces(String unformattedText) {
		String delims = " ";
		return unformattedText.replace(delims, "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back asks for confirmation instead of finishing immediately.
			showBindDialog();
			break;
		case R.id.card_num_clear:
			((EditText) findViewById(R.id.input_card_num_et)).setText("");
			break;
		case R.id.next_step_btn:
			// The card number is stored without spaces as WalletInfo's account id, and the
			// cardholder name is stored under the id number. BankCardActivity.onNewIntent later
			// reads both back to build the new list entry.
			WalletInfo.setAccountId(stripSpaces((((EditText) findViewById(R.id.input_card_num_et)).getText().toString())));
			WalletInfo.setIdNumber(cardholderName);
			// Only page "8" sends the real-name record and the card number. Every other page,
			// including "11", sends the card list and bank sign and passes "1" as the entry page.
			if (jump_card_info_page.equals("8")) {
				Intent intent = new Intent(this, FillBankCardInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("jump_card_info_page", "8");
				intent.putExtra("reservation_info", info);
				intent.putExtra("card_num", stripSpaces(cardNum));
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, FillBankCardInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("jump_card_info_page", "1");
				intent.putExtra("bank_card_list", bankCardList);
				intent.putExtra("banksign", bankSign);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Written by the text watcher on each change and null until the field is first edited.
	 */
	private String cardNum;

	/**
	 * Confirming jumps to WalletActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities
	 * above an existing WalletActivity. Cancelling only dismisses the dialog and stays on this
	 * page.
	 */
	private void showBindDialog() {
		YesNoDialog dialog = new YesNoDialog(this);
		dialog.setTitle(getResources().getString(R.string.is_bind_bank_card));
		dialog.setListener(new OnYesNoListener() {

			@Override
			public void onConfirm(YesNoDialog dialog) {
				startActivity(new Intent(AddBankCardActivity.this, WalletActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}

			@Override
			public void onCancel(YesNoDialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}
}

/*
 * Shows the details of one bound card and starts its unbinding. onCreate reads the card number
 * from the "card_num" extra and fetches that card from the server. The success handler then fills
 * the number, bank and type, holder name and phone views. The settings button opens a
 * DeleteCardPopup whose delete action sends the user to pay-password verification with
 * "veifypassword" "2" and this card number.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.my_wallet.DeleteCardPopup.DeleteCardListener;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardModel;
import com.galrarel.android.hotchat.lib.LibApplication;

/**
 * 银行卡详情（可解绑该卡）
 * 
 */
public class BankCardInfoActivity extends BaseActivity implements OnClickListener {

	private String cardNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card_info_activity);
		cardNum = getIntent().getStringExtra("card_num");
		findViewById(R.id.back).setOnClickListener(this);
		loadCardInfo(CurrentUserManager.getCurrentUser().getUserId(), cardNum);
		findViewById(R.id.wallet_set).setOnClickListener(new OnClickListener() {

			// Holds the popup built by the latest click so the listener inside it can dismiss it;
			// each click builds a new popup.
			DeleteCardPopup popup;

			@Override
			public void onClick(View v) {
				popup = new DeleteCardPopup(BankCardInfoActivity.this, new DeleteCardListener() {

					@Override
					public void onDeleteCardClick() {
						Intent intent = new Intent(BankCardInfoActivity.this,
								VerifyPayPasswordActivity.class);
						intent.putExtra("veifypassword", "2");
						intent.putExtra("bank_card_num", cardNum);
						startActivity(intent);
						popup.dismiss();
					}

					@Override
					public void onCancelClick() {
						popup.dismiss();
					}
				});
				// The popup is anchored to the content view at full width.
				popup.showFullWidthDropDown(getContentView());
			}
		});
	}

	public void loadCardInfo(String userId, String cardNum) {
		RequestFactory.fetchCardInfo(userId, cardNum).execute(addCallback(new RequestCallback() {
			@Override
			public void onRequestSuccess(BaseResponse information) {
				handleSuccess((BankCardModel) information);
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				handleFailure((BankCardModel) response);
			}

			public void handleSuccess(BankCardModel information) {
				BankCardModel model = information;
				removeCallback(this);
				String cardType = LibApplication.getStringRes(R.string.deposit_card);
				// Card type "0" is shown as a deposit card and any other value as a credit card,
				// so the initial assignment is always replaced.
				if (model.getCardInfo().getCardType().equals("0")) {
					cardType = LibApplication.getStringRes(R.string.deposit_card);
				} else {
					cardType = LibApplication.getStringRes(R.string.credit_card);
				}
				String bankCard = model.getCardInfo().getBankName() + " " + cardType;
				// Builds the displayed number from all but the last twelve characters, then eight
				// asterisks, then the last four. For example, a 16-digit "6222021234567890"
				// becomes "6222********7890". The number must have at least twelve characters.
				int length = model.getCardInfo().getCardNum().length();
				String lastFour = model.getCardInfo().getCardNum()
						.substring(0, length - 12);
				lastFour = lastFour
						+ "********"
						+ model.getCardInfo().getCardNum()
								.substring(length - 4);
				((TextView) findViewById(R.id.card_num_txt)).setText(WalletInfo
						.formatMobile(lastFour));
				((TextView) findViewById(R.id.select_card_type_txt)).setText(bankCard);
				((TextView) findViewById(R.id.card_name)).setText(model.getCardInfo().getCardName());
				((TextView) findViewById(R.id.mobile_phone)).setText(model.getCardInfo()
						.getPhone());
			}

			public void handleFailure(BankCardModel information) {
				// Failure only unregisters the callback, so the views keep their layout defaults.
				removeCallback(this);
			}
		}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Finishes without setting a result, so BankCardActivity's onActivityResult ignores
			// the return when it started this page.
			finish();
			break;
		default:
			break;
		}
	}

}

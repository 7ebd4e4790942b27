/*
 * Lists the user's bound bank cards and keeps that list in step with the other wallet pages.
 * onCreate wires the list with an empty view and loads the cards from the server. Tapping a card
 * opens BankCardInfoActivity for a result, and a returned card number removes that card.
 * onNewIntent either removes a card by number or, for the marker "1", appends a card built from
 * values AddBankCardActivity left in WalletInfo. The add buttons route by whether any card exists:
 * with none they open AddBankCardActivity, otherwise pay-password verification comes first.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.my_wallet.adapter.BankCardAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardListModel;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardListModel.BankCardItem;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡管理界面
 * 
 */
public class BankCardActivity extends BaseActivity implements OnClickListener {

	private ListView bankCardListView;
	private BankCardAdapter bankCardAdapter;
	private BankCardItem selectedBankCard;
	/**
	 * Null until a load succeeds or onNewIntent creates it; onClick treats null the same as an
	 * empty list.
	 */
	private List<BankCardItem> bankCards;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card);
		String userId = CurrentUserManager.getCurrentUser().getUserId();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.add_bank_card).setOnClickListener(this);
		bankCardListView = (ListView) findViewById(R.id.bank_card_list);
		bankCardAdapter = new BankCardAdapter(this);
		bankCardListView.setAdapter(bankCardAdapter);
		LinearLayout bankCardDefaultView = (LinearLayout) findViewById(R.id.bank_card_default_view);
		// The default layout shows whenever the adapter reports no cards.
		bankCardListView.setEmptyView(bankCardDefaultView);
		bankCardListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedBankCard = bankCardAdapter.getCard(position);
				Intent intent = new Intent(BankCardActivity.this, BankCardInfoActivity.class);
				intent.putExtra("card_num", selectedBankCard.getCardNum());
				// Request code 1100 ties this launch to the check in onActivityResult.
				BankCardActivity.this.startActivityForResult(intent, 1100);
			}
		});
		loadBankCards(userId);
	}

	public void loadBankCards(String userId) {
		ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.request2),
				true, true);
		RequestFactory.fetchBoundBankCards(userId).execute(addCallback(new RequestCallback() {

			@Override
			public void onRequestSuccess(BaseResponse information) {
				handleSuccess((BankCardListModel) information);
			}

			@Override
			public void onRequestFailure(BaseResponse response) {
				handleFailure((BankCardListModel) response);
			}

			public void handleSuccess(BankCardListModel model) {
				removeCallback(this);
				ToastUtils.dismissProgressDialog();
				// A null model leaves bankCards and the adapter untouched.
				if (model != null) {
					bankCards = model.getCardList();
					bankCardAdapter.addCards(bankCards);
					bankCardAdapter.notifyDataSetChanged();
				}
			}

			public void handleFailure(BankCardListModel information) {
				removeCallback(this);
				ToastUtils.dismissProgressDialog();
			}
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 1100 is handled. The first card whose number equals the
		// returned "bank_card_num" is removed, and nothing is removed if no card matches.
		if (resultCode == RESULT_OK && requestCode == 1100) {
			String newcard = data.getStringExtra("bank_card_num");
			for (int i = 0; i < bankCards.size(); i++) {
				if (bankCards.get(i).getCardNum().equals(newcard)) {
					bankCards.remove(i);
					break;
				}
			}
			bankCardAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String cardnum = intent.getStringExtra("bank_card_num");
		// Creates the list if no load has filled it yet, so the remove or add below has a list to
		// work on.
		if (bankCards == null) {
			bankCards = new ArrayList<BankCardItem>();
			bankCardAdapter.addCards(bankCards);
		}
		// "1" is a marker for a newly added card, not a card number; any other value names a card
		// to remove.
		if (!"1".equals(cardnum)) {
			for (int i = 0; i < bankCards.size(); i++) {
				if (cardnum.equals(bankCards.get(i).getCardNum())) {
					bankCards.remove(i);
					break;
				}
			}
		} else {
			BankCardItem item = new BankCardItem();
			String accountId = WalletInfo.getAccountId();
			// The last four characters of the account id become lastNum, so "6222021234567890"
			// gives "7890". The account id must have at least four characters.
			int num = accountId.length();
			String lastNum = accountId.substring(num - 4, num);
			// Each field of the new item is copied from the WalletInfo getter shown, without
			// reloading from the server.
			item.setBankName(WalletInfo.getBankCardNumber());
			item.setBankCode(WalletInfo.getMobile());
			item.setCardName(WalletInfo.getIdNumber());
			item.setCardNum(WalletInfo.getAccountId());
			item.setCardType(WalletInfo.getRealName());
			item.setLastNum(lastNum);
			bankCards.add(item);
		}
		bankCardAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			// Back returns to WalletActivity with FLAG_ACTIVITY_CLEAR_TOP instead of finishing.
			startActivity(new Intent(BankCardActivity.this, WalletActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.add:
		case R.id.add_bank_card:
			// An empty or unloaded list clears the real-name flag, so AddBankCardActivity opens as
			// page "9" with the cardholder row hidden. Otherwise the flag is set and pay-password
			// verification runs with "veifypassword" "1" before a card can be added.
			if (bankCards == null || bankCards.size() <= 0) {
				WalletInfo.setRealNameVerified(false);
				Intent intent1 = new Intent(this, AddBankCardActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent1.putExtra("jump_card_info_page", "9");
				startActivity(intent1);
			} else {
				WalletInfo.setRealNameVerified(true);
				intent = new Intent(this, VerifyPayPasswordActivity.class);
				intent.putExtra("veifypassword", "1");
				startActivity(intent);
			}
			break;
		}
	}
}

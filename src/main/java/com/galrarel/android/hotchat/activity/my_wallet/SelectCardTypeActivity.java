/*
 * Lets the user choose a card type (deposit or credit) and then a bank from a list, and hands the
 * choice back to the calling activity as a result. Tapping a type reloads the bank list from
 * BankCardHelper into the adapter and records the type in WalletInfo. Tapping a row records that
 * bank's name and code and shows the confirm control. Confirm returns bank_name, card_type and
 * bank_id and finishes. The three String fields carry state between these handlers and stay null
 * until the matching tap.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.BankCardAdapter;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.helper.BankCardHelper;
import com.galrarel.android.hotchat.lib.LibApplication;

public class SelectCardTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private String cardType;
	private BankCardAdapter cardAdapter;
	private String bankName;
	private String bankId;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The explicit class in this Intent starts nothing; the Intent only carries the extras
		// back through setResult to the activity that started this one.
		case R.id.complain:
			Intent intent = new Intent(SelectCardTypeActivity.this, FillBankCardInfoActivity.class);
			intent.putExtra("bank_name", bankName);
			intent.putExtra("card_type", cardType);
			intent.putExtra("bank_id", bankId);
			setResult(RESULT_OK, intent);
			finish();
			break;
		// The deposit and credit branches differ only in which check image shows, the localized
		// type label, and the flag given to WalletInfo.setRealName: "0" for deposit, "1" for
		// credit.
		case R.id.deposit_card:
			findViewById(R.id.deposit_card_img).setVisibility(View.VISIBLE);
			findViewById(R.id.credit_card_img).setVisibility(View.GONE);
			// loadCards fills the static BankCardHelper.cards list. Both the adapter and
			// onItemClick read that list, so a row position maps to the same entry in each.
			BankCardHelper.loadCards(this);
			cardAdapter.setCards(BankCardHelper.cards);
			// Without notifyDataSetChanged the ListView would keep drawing the old rows.
			cardAdapter.notifyDataSetChanged();
			cardType = LibApplication.getStringRes(R.string.deposit_card);
			WalletInfo.setRealName("0");
			break;
		case R.id.credit_card:
			findViewById(R.id.deposit_card_img).setVisibility(View.GONE);
			findViewById(R.id.credit_card_img).setVisibility(View.VISIBLE);
			BankCardHelper.loadCards(this);
			cardAdapter.setCards(BankCardHelper.cards);
			cardAdapter.notifyDataSetChanged();
			cardType = LibApplication.getStringRes(R.string.credit_card);
			WalletInfo.setRealName("1");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_card_type);
		findViewById(R.id.deposit_card).setOnClickListener(this);
		findViewById(R.id.credit_card).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.complain).setOnClickListener(this);
		cardAdapter = new BankCardAdapter(this);
		ListView list = (ListView) findViewById(R.id.card_list);
		list.setAdapter(cardAdapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long arg3) {
		// setSelectedIndex lets the adapter mark the chosen row. Confirm is made visible here,
		// once a bank has been picked.
		cardAdapter.setSelectedIndex(index);
		findViewById(R.id.complain).setVisibility(View.VISIBLE);
		BankCardHelper.CardBase cardBase = BankCardHelper.cards.get(index);
		bankName = cardBase.name;
		bankId = cardBase.code;
		// The bank's name, not a card number, is what goes into WalletInfo through
		// setBankCardNumber.
		WalletInfo.setBankCardNumber(cardBase.name);

	}
}

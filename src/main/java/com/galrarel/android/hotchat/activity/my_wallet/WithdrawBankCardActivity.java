/*
 * Lists the user's bound bank cards and hands the tapped card back to the screen that started this
 * activity. onCreate attaches a BankCardAdapter with an empty-state view and calls loadBankCards.
 * The success handler fills both the adapter and the bankCards field, and the click listener reads
 * card fields from bankCards by position, packs them into a result intent and finishes.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.List;

public class WithdrawBankCardActivity extends BaseActivity implements View.OnClickListener {
    private ListView bankCardList;
    private BankCardAdapter bankCardAdapter;
    /**
     * Holds the same card list that is given to the adapter, and item clicks index into it by
     * position; it stays null until a load succeeds.
     */
    private List<BankCardListModel.BankCardItem> bankCards;

    public void loadBankCards(final String accountId) {
        // The progress dialog is shown before the request and dismissed in both handlers.
        ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.request2), true, true);
        RequestFactory.fetchBoundBankCards(accountId)
                .execute(addCallback(new RequestCallback() {

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        handleSuccess((BankCardListModel) response);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        handleFailure((BankCardListModel) response);
                    }

                    /**
                     * 处理银行卡信息
                     */
                    public void handleSuccess(BankCardListModel response) {
                        removeCallback(this);
                        ToastUtils.dismissProgressDialog();
                        if (null != response) {
                            // 获取银行卡信息
                            bankCards = response.getCardList();
                            // The cards are handed to the adapter and the list is redrawn; a null
                            // response leaves both the adapter and bankCards unchanged.
                            bankCardAdapter.addCards(response.getCardList());
                            bankCardAdapter.notifyDataSetChanged();
                        }
                    }
                    public void handleFailure(BankCardListModel response) {
                        removeCallback(this);
                        // A failure only closes the dialog, so the list stays as it was, and with
                        // no items the empty view stays visible.
                        ToastUtils.dismissProgressDialog();
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_bank_card);

        final String accountId = CurrentUserManager.getCurrentUser().getAccountId();
        findViewById(R.id.back).setOnClickListener(this);

        bankCardList = (ListView) findViewById(R.id.withdraw_bank_card_list);
        bankCardAdapter = new BankCardAdapter(this);
        bankCardList.setAdapter(bankCardAdapter);
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.bank_card_default_view);
        // The empty view is shown whenever the adapter has no items: before the load finishes,
        // after a failure, or when no cards are bound.
        bankCardList.setEmptyView(emptyView);

        loadBankCards(accountId);
        //返回银行卡信息
        bankCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent is only handed to setResult, so WithdrawDepositActivity is not
                // started here; it just carries the card fields back to a caller that started this
                // screen for a result.
                Intent intent = new Intent(WithdrawBankCardActivity.this, WithdrawDepositActivity.class);
                intent.putExtra("bank_name", bankCards.get(position).getBankName());
                intent.putExtra("card_type", bankCards.get(position).getCardType());
                // The bank code travels under the "bank_id" key.
                intent.putExtra("bank_id", bankCards.get(position).getBankCode());
                intent.putExtra("last_num", bankCards.get(position).getLastNum());
                intent.putExtra("card_num", bankCards.get(position).getCardNum());
                intent.putExtra("card_name", bankCards.get(position).getCardName());

                // RESULT_OK followed by finish returns the chosen card to the caller and removes
                // this screen.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}

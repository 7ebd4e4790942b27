/*
 * Lists the current user's bound bank cards as the first step of resetting the pay password.
 * onCreate attaches the adapter and then requests the cards. The response switches the layout
 * between a bound-card heading and the add-card prompts, and hands the cards to the adapter.
 * Tapping a card opens FillBankCardInfoActivity with that card and page code "2", while the
 * add-card button opens AddBankCardActivity with page code "8". The verify-phone screen in this
 * package branches on these same two codes.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.my_wallet.adapter.GetBankCardAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardListModel;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardListModel.BankCardItem;
import com.galrarel.android.hotchat.lib.util.ListViewUtils;

import java.util.List;

public class ForgetPayPasswordActivity extends BaseActivity implements View.OnClickListener{
    private ListView cardListView;
    private List<BankCardItem> cardList;
    /**
     * Last card tapped in the list; it stays null until a tap, and it is also passed to the
     * add-card screen.
     */
    private BankCardItem selectedCard;
    private GetBankCardAdapter adapter;

    /**
     * The callback is registered through addCallback, and each outcome first unregisters it with
     * removeCallback. In both outcomes the response is cast to BankCardListModel.
     */
    public void loadBoundCards(String accountId) {
        RequestFactory.fetchBoundBankCards(accountId).execute(
                addCallback(new RequestCallback() {
                    public void onCardsLoaded(BankCardListModel model) {
                        removeCallback(this);
                        if (model != null) {
                            // Any bound card hides the bind-new-card prompts and shows the
                            // bound-card heading; an empty list does the opposite.
                            if (model.getCardList().size() > 0) {
                                findViewById(R.id.binding_new_card).setVisibility(View.GONE);
                                findViewById(R.id.add_bank_card).setVisibility(View.GONE);
                                findViewById(R.id.binding_txt).setVisibility(View.GONE);
                                findViewById(R.id.binding_bank_card_txt).setVisibility(View.VISIBLE);
                            }else {
                                findViewById(R.id.binding_bank_card_txt).setVisibility(View.GONE);
                                findViewById(R.id.binding_new_card).setVisibility(View.VISIBLE);
                                findViewById(R.id.add_bank_card).setVisibility(View.VISIBLE);
                                findViewById(R.id.binding_txt).setVisibility(View.VISIBLE);
                            }
                            // A null model leaves both the list and the layout as they were.
                            cardList = model.getCardList();
                            adapter.addCards(cardList);

                            ListViewUtils.setListViewHeight(cardListView);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    public void onCardsFailed(BankCardListModel model) {
                        removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        onCardsFailed((BankCardListModel) response);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        onCardsLoaded((BankCardListModel) response);
                    }
                })
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // selectedCard is the last card tapped, or null when none was tapped. SINGLE_TOP
            // reuses an AddBankCardActivity that is already at the top of the task.
            case R.id.add_bank_card:
                Intent AddBankCardActivity = new Intent(this,AddBankCardActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                AddBankCardActivity.putExtra("jump_card_info_page", "8");
                AddBankCardActivity.putExtra("bank_card_info", selectedCard);
                startActivity(AddBankCardActivity);
                break;
            case R.id.back:
               finish();
               break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pay_pwd_activity);

        findViewById(R.id.add_bank_card).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        cardListView = (ListView) findViewById(R.id.bank_card_list);
        adapter = new GetBankCardAdapter(this);
        // The adapter must exist before loadBoundCards runs, because the success callback fills
        // it.
        cardListView.setAdapter(adapter);

        String accountId = CurrentUserManager.getCurrentUser().getAccountId();
        loadBoundCards(accountId);

        // Each tap reads the card at that position from the adapter and opens the card-info screen
        // in mode "2".
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCard = adapter.getCard(position);
                Intent intent = new Intent(ForgetPayPasswordActivity.this,FillBankCardInfoActivity.class);
                intent.putExtra("bank_card_info", selectedCard);
                intent.putExtra("jump_card_info_page", "2");
                startActivity(intent);
            }
        });

    }
}

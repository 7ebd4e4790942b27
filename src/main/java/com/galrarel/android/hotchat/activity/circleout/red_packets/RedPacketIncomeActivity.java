/*
 * Lists the current user's red envelope income. On creation it attaches an empty
 * IncomeListAdapter, requests the bill details and gives the returned list to the adapter. The
 * back button finishes the screen.
 */
package com.galrarel.android.hotchat.activity.circleout.red_packets;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.bankcard.BalanceDetailListModel;

public class RedPacketIncomeActivity extends BaseActivity implements View.OnClickListener {

    private IncomeListAdapter incomeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_income);
        findViewById(R.id.grab_income_back).setOnClickListener(this);
        // The adapter starts with an empty list, so the ListView shows no rows until the reply
        // arrives.
        ListView lv = (ListView) findViewById(R.id.grab_income_lv);
        incomeAdapter = new IncomeListAdapter(this);
        lv.setAdapter(incomeAdapter);

        loadIncome();

    }

    /**
     * On failure nothing happens and the list stays empty; on success the adapter keeps the
     * reply's list as it is.
     */
    private void loadIncome() {
        RequestFactory.fetchBillDetail(EncryptedConstants.encryptedKey,CurrentUserManager.getCurrentUser().getUserId()).execute(this.<BalanceDetailListModel>addCallback(new RequestCallback<BalanceDetailListModel>() {
            @Override
            public void onRequestSuccess(BalanceDetailListModel response) {
                incomeAdapter.setItems(response.getDetailList());
            }

            @Override
            public void onRequestFailure(BalanceDetailListModel response) {

            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grab_income_back:
                finish();
                break;
            default:
                break;
        }
    }
}

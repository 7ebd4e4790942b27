/*
 * Shows a ranking list of red envelope earnings for the current user. On creation it attaches an
 * empty adapter, requests the records and hands the returned details to the adapter. The back
 * button finishes the screen.
 */
package com.galrarel.android.hotchat.activity.circleout.red_packets;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RedBagApi;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.News.EarningsResponse;

public class RankListActivity extends BaseActivity implements View.OnClickListener {

    private ListView rankListView;
    private RankListAdapter rankAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);
        findViewById(R.id.rank_list_back).setOnClickListener(this);
        rankListView = (ListView) findViewById(R.id.rank_listView);
        rankAdapter = new RankListAdapter(this);
        rankListView.setAdapter(rankAdapter);

        loadRankList();


    }

    /**
     * The ListView can show the empty view only after it is set here, which happens only when the
     * reply has no details. A failed request leaves the list empty with no empty view.
     */
    private void loadRankList() {
        RedBagApi.getRedBagRecords(EncryptedConstants.encryptedKey, CurrentUserManager.getCurrentUser().getUserId()).execute(this.<EarningsResponse>addCallback(new RequestCallback<EarningsResponse>() {
            @Override
            public void onRequestSuccess(EarningsResponse response) {
                if(response.getDetails().size() == 0){
                    rankListView.setEmptyView(findViewById(R.id.empty_view));
                }
                rankAdapter.setItems(response.getDetails());
                // Passes this callback to removeCallback in both paths, pairing the addCallback
                // call that wrapped it.
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(EarningsResponse response) {
                removeCallback(this);
            }
        }));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_list_back:
                finish();
                break;
            default:
                break;
        }
    }
}

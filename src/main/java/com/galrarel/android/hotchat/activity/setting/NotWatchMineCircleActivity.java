/*
 * Shows, in a grid, the contacts kept from seeing the user's friend circle. The list is fetched
 * from ContactListLoader under the type key "2" when the screen is created and again on every
 * resume. Each result replaces the grid's adapter with a fresh one that holds the new items.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.adapter.BlackListCircleAdapter;
import com.galrarel.android.hotchat.core.cache3.ContactListLoader;
import com.galrarel.android.hotchat.core.model.ContactListResponse;

/**
 * 不看我的朋友圈列表
 */
public class NotWatchMineCircleActivity extends BaseActivity implements View.OnClickListener {

    private BlackListCircleAdapter blackListAdapter;
    private GridView blackListGrid;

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
        setContentView(R.layout.black_list_circle_activity);
        findViewById(R.id.back).setOnClickListener(this);
        blackListGrid = ((GridView) findViewById(R.id.circle_black_list));
        loadBlackList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBlackList();
    }

    /**
     * Runs from both onCreate and onResume, so on first launch it fetches twice. The header text
     * is set again on each call.
     */
    private void loadBlackList() {
        ((TextView) findViewById(R.id.tv_not_watch)).setText("不让他(她)看我的朋友圈");
        ContactListLoader.fetchContactList("2", new ContactListLoader.ContactListCallback() {
            @Override
            public void onContactListLoaded(ContactListResponse contactList) {
                blackListAdapter = new BlackListCircleAdapter(NotWatchMineCircleActivity.this, "2");
                blackListGrid.setAdapter(blackListAdapter);
                blackListAdapter.setItems(contactList.getNotWatchMineCircleList());
            }
        });
    }
    
    /**
     * The loader is called once more with the same key "2", this time with a null callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContactListLoader.fetchContactList("2", null);
    }

}

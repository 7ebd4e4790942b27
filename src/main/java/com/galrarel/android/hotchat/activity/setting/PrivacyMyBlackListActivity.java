/*
 * Shows the blacklisted contacts in a grid. Each resume binds the back button and fetches the list
 * from ContactListLoader under key "0". The callback then installs a new adapter built with the
 * same key and fills it from getBlacklist.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.adapter.BlackListCircleAdapter;
import com.galrarel.android.hotchat.core.cache3.ContactListLoader;
import com.galrarel.android.hotchat.core.model.ContactListResponse;

/**
 * 黑名单列表页面
 */
public class PrivacyMyBlackListActivity extends BaseActivity implements View.OnClickListener {

    private BlackListCircleAdapter blackListAdapter;

    /**
     * Loading is left to onResume, which always follows onCreate, so the list is fetched once at
     * start and again each time the screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_my_balck_list_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBlackList();
    }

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

    private void loadBlackList() {
        // The back listener is bound again on every load rather than once in onCreate.
        findViewById(R.id.back).setOnClickListener(this);
        ContactListLoader.fetchContactList("0", new ContactListLoader.ContactListCallback() {
            @Override
            public void onContactListLoaded(ContactListResponse contactList) {
                blackListAdapter = new BlackListCircleAdapter(PrivacyMyBlackListActivity.this, "0");

                ((GridView) findViewById(R.id.my_black_list)).setAdapter(blackListAdapter);
                blackListAdapter.setItems(contactList.getBlacklist());
            }
        });

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContactListLoader.fetchContactList("0", null);
    }
}

/*
 * Lists in a grid the contacts the user has chosen not to see in the friend circle. loadBlackList
 * requests the contact list from ContactListLoader with "1" and, when it arrives, gives a new
 * BlackListCircleAdapter that list's not-watch entries. onCreate and onResume both call it, so the
 * first start requests the list twice.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.BlackListCircleAdapter;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.cache3.ContactListLoader;
import com.galrarel.android.hotchat.core.model.ContactListResponse;

public class NotWatchFriendCircleActivity extends BaseActivity implements View.OnClickListener {

    private GridView blackListGrid;
    private BlackListCircleAdapter blackListAdapter;

    private void loadBlackList() {
        ((TextView) findViewById(R.id.tv_not_watch)).setText(R.string.circle_friend);
        // Each result replaces the grid's adapter with a fresh one rather than updating the
        // existing adapter.
        ContactListLoader.fetchContactList("1", new ContactListLoader.ContactListCallback() {
            @Override
            public void onContactListLoaded(ContactListResponse contactList) {
                blackListAdapter = new BlackListCircleAdapter(NotWatchFriendCircleActivity.this, "1");
                blackListGrid.setAdapter(blackListAdapter);
                blackListAdapter.setItems(contactList.getNotWatchFriendCircleList());
            }
        });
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
        setContentView(R.layout.black_list_circle_activity);

        findViewById(R.id.back).setOnClickListener(this);

        blackListGrid = ((GridView) findViewById(R.id.circle_black_list));
        // blackListGrid must be assigned before loading, because the callback sets its adapter.
        loadBlackList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContactListLoader.fetchContactList("1", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBlackList();
    }
}

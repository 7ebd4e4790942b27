/*
 * Lists the users who praised one blog post, named by the "blog_id" intent extra, and opens a
 * user's profile when tapped. onCreate wires the adapter and starts the request. The success
 * callback hands the whole FriendListModel to the adapter and sets the title to the number of
 * people or to an empty-list text. This list has no header, so the tapped position indexes the
 * adapter directly.
 */
package com.galrarel.android.hotchat.activity.friendscircle;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.PraiseListAdapter;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.blog.FriendListModel;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.lib.LibApplication;

public class PraiseListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private PraiseListAdapter praiseAdapter;

    private void loadPraises(String blogId) {
        // The request is tied to the current user and the blog id; the callback is registered
        // through addCallback and removes itself on success or failure.
        BlogApi.getPraiseList(CurrentUserManager.getCurrentUser().getUserId(), blogId).execute(addCallback(
                new RequestCallback() {
                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        handleSuccess((FriendListModel) response);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        handleFailure((FriendListModel) response);
                    }

                    public void handleSuccess(FriendListModel response) {
                        praiseAdapter.setPraiseList(response);
                        // With friends present, the title is the count followed by the string
                        // resource; for example, 3 gives "3" followed by that text.
                        if (response.getFriends().size() == 0) {
                            TextView praiseTitle = (TextView)findViewById(R.id.praise_list_title);
                            praiseTitle.setText(LibApplication.getStringRes(R.string.no_point_praise));
                        } else {
                            TextView praiseTitle = (TextView)findViewById(R.id.praise_list_title);
                            praiseTitle.setText(response.getFriends().size() + LibApplication.
                                getStringRes(R.string.point_people_praise));
                        }
                        removeCallback(this);
                    }

                    public void handleFailure(FriendListModel response) {
                        // A failed request leaves the adapter and the title as they were.
                        removeCallback(this);
                    }
                }));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_praise_list_back:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.praise_list_activity);

        ListView praiseList = (ListView) findViewById(R.id.lv_praise_list);
        praiseAdapter = new PraiseListAdapter(this);
        praiseList.setAdapter(praiseAdapter);

        // If the extra is missing, getStringExtra gives null, which is passed on as the blog id.
        String blogId = getIntent().getStringExtra("blog_id");
        loadPraises(blogId);

        praiseList.setOnItemClickListener(this);
        findViewById(R.id.iv_praise_list_back).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        FriendListModel.FriendItem item = (FriendListModel.FriendItem) praiseAdapter.getItem(position);

        // Builds a minimal profile from the row's fields and hands it to FriendProfileOpener with
        // this activity as the context.
        UserInfo2 userInfo = new UserInfo2(9,
                null, item.getAya());
        userInfo.setNickName(item.getNickName());
        userInfo.setGender(item.getPhoto());
        FriendProfileOpener.openFriendProfile(userInfo, new FriendProfileOpener.ContextFriendCallback(this));
    }
}

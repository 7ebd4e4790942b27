/*
 * Shows the users who praised one blog post, loaded from NewsApi.getPraises in pages and appended
 * to a PraiseListAdapter shown in an XListView. onCreate reads the blog id, wires the list and
 * requests the first page; pulling up to load more asks for the next page through the refresh
 * listener. The loading flag, pageCount, lastCursor and the items list are shared between the
 * request callback and the load-more path, and the cursor sent next is always derived from how
 * many users have been collected so far. Tapping a row opens that user's FriendHomePageActivity.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.PraiseListAdapter;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.News.PraiseListResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞列表
 */
public class PraiseMediaListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    
    /**
     * Read once when the activity object is created, so a current user must already be set by
     * then.
     */
    private String currentUserId = CurrentUserManager.getCurrentUser().getUserId();
    
    /**
     * Counts non-null responses; any page after the first has its first entry dropped.
     */
    public int pageCount = 0;
    
    private String blogId = null;
    
    /**
     * Sent as the paging cursor; "-1" is used only for the first request, after which it becomes
     * the index of the last collected user.
     */
    private String lastCursor = "-1";
    
    /**
     * Set while a request is in flight so overlapping load-more pulls do not send a second request
     * with the same cursor.
     */
    private boolean loading = false;
    
    private XListView listView;
    
    PraiseListAdapter adapter;
    
    private Handler handler;
    
    private ImageView backButton;
    
    /**
     * Every user added to the adapter is also kept here; its size drives lastCursor.
     */
    List<PraiseListResponse.PraiseUser> items = new ArrayList<PraiseListResponse.PraiseUser>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_praise_list);
        // Without the "blog_id" extra, blogId stays null and is passed to the request as null.
        if(getIntent().getStringExtra("blog_id") != null){
            blogId = getIntent().getStringExtra("blog_id");
        }
        
        listView = (XListView) findViewById(R.id.lv_praise_media);
        listView.setOnItemClickListener(this);
        // Load-more stays off until a full first page arrives; handleSuccess turns it on.
        listView.setPullLoadEnable(false);
        adapter = new PraiseListAdapter(this);
        // Pull-to-refresh is off, which is why onRefresh below can be empty.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(refreshListener);
        handler = new Handler();
        listView.setAdapter(adapter);
        backButton = (ImageView) findViewById(R.id.praise_list_media_back);
        backButton.setOnClickListener(this);
        // The first page is requested as soon as the views are ready.
        loadPraiseList();
    }
    
    /**
     * 加载点赞列表信息
     */
    private void loadPraiseList() {
        if (loading) {
            return;
        }
        loading = true;
        NewsApi.getPraises(currentUserId, blogId, lastCursor, "1","10").execute(addCallback(new RequestCallback<PraiseListResponse>() {
            
            @Override
            public void onRequestSuccess(PraiseListResponse response) {
                handleSuccess(response);
            }
            
            public void handleSuccess(final PraiseListResponse response) {
                if (response != null ) {
                    pageCount++;
                    // The size is checked before the duplicate row is removed, so a page of
                    // exactly 10 users (the count passed in the request) still enables load-more.
                    if(response.getPraisers().size() < 10){
                        listView.setPullLoadEnable(false);
                    }else{
                        listView.setPullLoadEnable(true);
                    }
                    // 后续页的第一条与上一页的最后一条重复
                    if (pageCount > 1) {
                        response.getPraisers().remove(0);
                    }
                    adapter.addPraises(response.getPraisers());
                    items.addAll(response.getPraisers());
                    // Example: a first page of 10 gives 10 items and cursor "9"; a second page of
                    // 10 loses its first entry, giving 19 items and cursor "18".
                    lastCursor = items.size()-1 + "";
                }else{
                    // A null response turns load-more off, so the user cannot keep retrying from
                    // the list.
                    listView.setPullLoadEnable(false);
                }
                // The flag is released on both success and failure; otherwise no further page
                // could be requested.
                loading = false;
                removeCallback(this);
            }
            
            @Override
            public void onRequestFailure(PraiseListResponse response) {
                handleFailure(response);
            }
            
            public void handleFailure(PraiseListResponse response) {
                loading = false;
                removeCallback(this);
            }
        }));
    }
    
    private XListView.XRefreshListener refreshListener = new XListView.XRefreshListener() {
        
        @Override
        public void onRefresh() {
            
        }
        
        @Override
        public void onLoadMore() {
            // The load runs 200 ms after the pull and is then posted to the list's own queue, so
            // it happens on the UI thread after the list finishes its current pass.
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    listView.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Scrolling to the end keeps the new rows appearing below what the
                            // user was reading.
                            listView.setSelection(adapter.getCount());
                            loadPraiseList();
                            // The footer indicator is stopped right away, not when the response
                            // arrives.
                            stopListLoading();
                        }
                    });
                }
            }, 200);
        }
    };
    
    private void stopListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.praise_list_media_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is one more than the adapter index, so tapping position 1 opens
        // adapter item 0.
        PraiseListResponse.PraiseUser item = (PraiseListResponse.PraiseUser) adapter.getItem(position - 1);
        UserInfo2 user = new UserInfo2(item.getAya());
        user.setNickName(item.getNickname());
        user.setGender(item.getSex());
        // Every opened profile is marked verified as "1", whatever the praise entry says.
        user.setVerified("1");
        // SINGLE_TOP reuses a FriendHomePageActivity already at the top of the stack instead of
        // stacking another.
        Intent intent = new Intent(PraiseMediaListActivity.this,
                FriendHomePageActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_data", user);
        startActivity(intent);
    }
}

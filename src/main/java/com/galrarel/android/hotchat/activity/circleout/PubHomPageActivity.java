/*
 * Shows a public account's home page: a header with avatar, nickname, fan count, description and
 * follow button, above a paged list of its articles. On start it shows any cached
 * PublisherResponse for this account, then requests fresh account info; that response clears the
 * list, refills the header and the preview articles, and is written back to the object cache.
 * Further articles come from NewsApi.getMyBlogs, paged by lastId, with pull-to-refresh resetting
 * the paging state and pull-up loading the next page. canRequest and listGeneration together keep
 * load-more requests from overlapping and drop pages that belong to a list that has since been
 * refreshed. The follow button updates its label at once and then calls the follow or unfollow
 * API, which returns the new fan count.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.PubNewsAdapter;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.IfansResponse;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse.NewsItem;
import com.galrarel.android.hotchat.core.model.News.PublisherResponse;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;
import com.galrarel.android.hotchat.server.PushFocusStore;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公众号主页
 */
public class PubHomPageActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView nickView;
    
    private TextView fansView;
    
    protected TextView descriptionView;
    
    private TextView followButton;
    
    private ImageView avatarView;
    
    private XListView listView;
    
    private View headerView;
    
    private PubNewsAdapter adapter;
    
    /**
     * Blog id of the last article shown; "-1" means start from the beginning. Both showAccountInfo
     * and loadArticleList move it forward.
     */
    private String lastId = "-1";
    
    /**
     * startPage and pageSize are sent unchanged with every article request; paging advances only
     * through lastId.
     */
    private String startPage = "1";
    
    private String pageSize = "10";
    
    /**
     * Stays null until showAccountInfo receives a response, and the follow button does nothing
     * until then.
     */
    private PublisherResponse accountInfo;
    
    private String userId;
    
    private String userType;
    
    /**
     * Reset to 0 on refresh and incremented for each non-empty article page.
     */
    public int pageCount = 0;
    
    /**
     * Set to false when a load-more request goes out and back to true when that request finishes,
     * so a second pull cannot start a parallel request. onRefresh does not check it.
     */
    private boolean canRequest = true;
    
    /**
     * Bumped on each refresh, so article pages requested before it are ignored.
     */
    private int listGeneration = 0;
    
    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_acount_info);
        initViews();
    }

    @SuppressWarnings("unchecked")
    private void initViews() {
        
        // The account id and type come from the "usrid" and "usertype" extras and are used for
        // every request and as the cache key.
        userId = (String) getIntent().getSerializableExtra("usrid");
        userType = (String) getIntent().getSerializableExtra("usertype");
        
        listView = (XListView) findViewById(R.id.pub_info_list);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(refreshListener);
        handler = new Handler();
        // Opening the page resets the pushed-message count kept for this account.
        PushFocusStore.resetCount(userId);
        headerView = View.inflate(this, R.layout.public_info_item, null);
        // The header is added before setAdapter so it scrolls with the article rows.
        listView.addHeaderView(headerView);
        findViewById(R.id.back).setOnClickListener(this);
        descriptionView = (TextView) findViewById(R.id.public_info);
        avatarView = (ImageView) findViewById(R.id.pub_pop_icon);
        nickView = (TextView) findViewById(R.id.public_nick);
        fansView = (TextView) findViewById(R.id.fans_num);
        followButton = (TextView) findViewById(R.id.follow);
        followButton.setOnClickListener(this);
        adapter = new PubNewsAdapter(this);
        listView.setAdapter(adapter);
        // The cache holds one map from account id to PublisherResponse shared by all accounts, so
        // cached data for this id is shown before the network reply.
        Map<String, PublisherResponse> map = (HashMap<String, PublisherResponse>) CacheManager
                .getObjectCache().get(CacheKey.PUB_HOMEPAGE_INFO);
        PublisherResponse publisherResponse = null;
        if (map != null) {
            publisherResponse = map.get(userId);
        }
        if (publisherResponse != null) {
            showAccountInfo(publisherResponse);
        }
        // Always requested, even when cached data was shown, so the header and preview list end up
        // refreshed.
        loadAccountInfo();
    }
    
    /**
     * 关注公众号，成功后更新粉丝数。
     */
    private void followUser(String publisherId) {
        
        NewsApi.followUser(CurrentUserManager.getCurrentUser().getUserId(), publisherId)
                .execute(addCallback(new RequestCallback<IfansResponse>() {
                    
                    @Override
                    public void onRequestSuccess(IfansResponse response) {
                        handleSuccess(response);
                    }
                    
                    public void handleSuccess(IfansResponse response) {
                        // The server returns the updated fan count, which replaces the displayed
                        // one.
                        fansView.setText(response.getIfans());
                        removeCallback(this);
                        
                    }
                    
                    @Override
                    public void onRequestFailure(IfansResponse response) {
                        handleFailure(response);
                    }
                    
                    public void handleFailure(IfansResponse response) {
                        // On failure the flag and label already changed in onClick stay as they
                        // are; only the callback is removed.
                        removeCallback(this);
                    }
                }));
    }
    
    /**
     * 取消关注公众号，成功后更新粉丝数。
     */
    private void cancelFollow(String publisherId) {
        NewsApi.cancelFollowUser(CurrentUserManager.getCurrentUser().getUserId(), publisherId)
                .execute(addCallback(new RequestCallback<IfansResponse>() {
                    
                    @Override
                    public void onRequestSuccess(IfansResponse response) {
                        handleSuccess(response);
                    }
                    
                    public void handleSuccess(IfansResponse response) {
                        // Same as after following: the returned count replaces the displayed one.
                        fansView.setText(response.getIfans());
                        removeCallback(this);
                    }
                    
                    @Override
                    public void onRequestFailure(IfansResponse response) {
                        handleFailure(response);
                    }
                    
                    public void handleFailure(IfansResponse response) {
                        removeCallback(this);
                    }
                }));
    }
    
    // 加载公众号头部信息
    private void loadAccountInfo() {
        // The current user's id is sent along with the account, which lets the response report
        // whether this user follows it.
        NewsApi.getPubAccountInfo(CurrentUserManager.getCurrentUser().getUserId(), userType, userId)
                .execute(addCallback(new RequestCallback<PublisherResponse>() {
                    
                    @Override
                    public void onRequestSuccess(PublisherResponse response) {
                        handleSuccess(response);
                        
                    }
                    
                    @SuppressWarnings("unchecked")
                    public void handleSuccess(PublisherResponse response) {
                        // Rows are cleared before the header is filled. showAccountInfo also
                        // appends the preview articles and moves lastId.
                        adapter.clear();
                        showAccountInfo(response);
                        // The shared map is fetched again, or created if absent, then this
                        // account's entry is replaced and the whole map is stored back under the
                        // same key.
                        Map<String, PublisherResponse> map = (HashMap<String, PublisherResponse>) CacheManager
                                .getObjectCache().get(CacheKey.PUB_HOMEPAGE_INFO);
                        if (map == null) {
                            map = new HashMap<String, PublisherResponse>();
                        }
                        map.put(userId, response);
                        CacheManager.getObjectCache().put(CacheKey.PUB_HOMEPAGE_INFO, map);
                        removeCallback(this);
                    }
                    
                    @Override
                    public void onRequestFailure(PublisherResponse response) {
                        handleFailure(response);
                    }
                    
                    public void handleFailure(PublisherResponse response) {
                        // A debug toast only; the cached header, if any, stays on screen.
                        ToastUtils.showDebugToastText("获取公众号主页失败！");
                        removeCallback(this);
                    }
                }));
    }
    
    // 加载文章列表
    private void loadArticleList() {
        // The generation is captured when the request starts, so the reply can tell whether a
        // refresh happened in between.
        final int generation = listGeneration;
        NewsApi.getMyBlogs(userId, userType, lastId, startPage, pageSize).execute(
                addCallback(new RequestCallback<NewsFeedResponse>() {
                    
                    @Override
                    public void onRequestSuccess(NewsFeedResponse response) {
                        handleSuccess(response);
                    }
                    
                    public void handleSuccess(final NewsFeedResponse response) {
                        // Released before the generation check, so even a discarded reply lets the
                        // next load-more go out.
                        canRequest = true;
                        // A refresh bumped listGeneration after this request was sent, so its page
                        // would mix old-cursor rows into the new list and is dropped.
                        if (generation != listGeneration) {
                            removeCallback(this);
                            return;
                        }
                        if (response.getNewsItems() != null && response.getNewsItems().size() > 0) {
                            pageCount++;
                            adapter.addNews(response.getNewsItems());
                            
                            // The next request continues after the last article of this page.
                            lastId = response.getNewsItems().get(response.getNewsItems().size() - 1)
                                    .getBlogId();
                        }
                        // Applied 200 ms later; load-more stays on only for pages of 9 or more
                        // articles, so 8 turns it off and 9 keeps it on.
                        handler.postDelayed(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (response.getNewsItems() == null || response.getNewsItems().size() < 9) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    listView.setPullLoadEnable(true);
                                }
                            }
                        }, 200);
                        removeCallback(this);
                    }
                    
                    @Override
                    public void onRequestFailure(NewsFeedResponse response) {
                        handleFailure(response);
                    }
                    
                    public void handleFailure(NewsFeedResponse response) {
                        canRequest = true;
                        removeCallback(this);
                    }
                }));
    }
    
    private XListView.XRefreshListener refreshListener = new XListView.XRefreshListener() {
        
        @Override
        public void onRefresh() {
            // Without a network the pull only shows a toast and nothing is reset.
            if (NetworkUtil.isNetworkAvailable()) {
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Clearing rows, bumping the generation and resetting lastId and pageCount
                        // together restart the list from the first page and invalidate any reply
                        // still in flight.
                        adapter.clear();
                        listGeneration++;
                        lastId = "-1";
                        pageCount = 0;
                        loadArticleList();
                        // Indicators stop as soon as the request is sent, not when it completes.
                        stopListLoading();
                    }
                }, 500);
            } else {
                ToastUtils.showToast(R.string.no_network);
            }
        }
        
        @Override
        public void onLoadMore() {
            if (NetworkUtil.isNetworkAvailable()) {
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        listView.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                // A pull made while a page is still loading is skipped, but the
                                // indicator is still stopped below.
                                if (canRequest) {
                                    canRequest = false;
                                    loadArticleList();
                                }
                                stopListLoading();
                            }
                        });
                    }
                }, 500);
            } else {
                ToastUtils.showToast(R.string.no_network);
            }
        }
    };
    
    private void stopListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run while the adapter is still null, hence the check; otherwise rows are
        // redrawn on return to this screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.follow:
            if (accountInfo != null) {
                
                // Only "1" asks for confirmation; any other value, including "2" shown as friend,
                // goes straight to following.
                if (accountInfo.getPublisherInfo().getIsFollowed().equals("1")) {
                    YesNoDialog yesNoDialog = new YesNoDialog(this);
                    SpannableString title = new SpannableString(LibApplication
                            .getStringFormat(R.string.cancel_follow, accountInfo.getPublisherInfo()
                                    .getNickname()));
                    
                    // The red span covers characters 3 to 3 + nickname length, so the formatted
                    // cancel_follow text must put the nickname after exactly three leading
                    // characters.
                    title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 3,
                            accountInfo.getPublisherInfo().getNickname().length() + 3,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    yesNoDialog.setTitle(title);
                    yesNoDialog.setListener(new YesNoDialog.OnYesNoListener() {
                        @Override
                        public void onConfirm(YesNoDialog dialog) {
                            // The flag and label change before the request, so the button reflects
                            // the choice at once.
                            accountInfo.getPublisherInfo().setIsFollowed("0");
                            followButton.setText(LibApplication.getStringRes(R.string.add_follow));
                            cancelFollow(userId);
                        }
                        
                        @Override
                        public void onCancel(YesNoDialog dialog) {
                        }
                        
                    });
                    yesNoDialog.show();
                } else {
                    // Following needs no confirmation and is also reflected on the button before
                    // the request returns.
                    accountInfo.getPublisherInfo().setIsFollowed("1");
                    followButton.setText(LibApplication.getStringRes(R.string.followed));
                    followUser(userId);
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * 设置头部信息.
     */
    public void showAccountInfo(PublisherResponse response) {
        
        // A null response leaves the header and list untouched.
        if (response != null) {
            
            accountInfo = response;
            ImageLoader.displayImage(avatarView, UploadResponse.buildUrl(response.getPublisherInfo()
                    .getPhoto()), ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(70.0F), R.drawable.public_defaoult,
                    false, true, true, true, 2, null);
            
            nickView.setText(response.getPublisherInfo().getNickname());
            fansView.setText(response.getPublisherInfo().getFansCount());
            descriptionView.setText(response.getPublisherInfo().getDescription());
            // "1" shows followed, "2" shows friend, anything else shows the add-follow label.
            if (response.getPublisherInfo().getIsFollowed().equals("1")) {
                followButton.setText(LibApplication.getStringRes(R.string.followed));
            } else if (response.getPublisherInfo().getIsFollowed().equals("2")) {
                followButton.setText(R.string.friend);
            } else {
                followButton.setText(LibApplication.getStringRes(R.string.add_follow));
            }
            // Preview articles from the account info are copied field by field into NewsItem
            // objects so the same adapter can show them next to pages from getMyBlogs.
            List<NewsItem> NewsItemList = null;
            if (response.getPublisherInfo().getNewsList() != null
                    && response.getPublisherInfo().getNewsList().size() > 0) {
                NewsItemList = new ArrayList<NewsFeedResponse.NewsItem>();
                for (int i = 0; i < response.getPublisherInfo().getNewsList().size(); i++) {
                    NewsItem NewsItem = new NewsItem();
                    NewsItem.setPic(response.getPublisherInfo().getNewsList().get(i).getPic());
                    NewsItem.setBlogId(response.getPublisherInfo().getNewsList().get(i).getBlogId());
                    // The look count arrives as a string and is parsed here; a non-numeric value
                    // throws NumberFormatException.
                    NewsItem.setLookCount(Integer.parseInt(response.getPublisherInfo().getNewsList()
                            .get(i).getLookCount()));
                    NewsItem.setPraiseCount(response.getPublisherInfo().getNewsList().get(i)
                            .getPraiseCount());
                    NewsItem.setReviewCount(response.getPublisherInfo().getNewsList().get(i)
                            .getReviewCount());
                    NewsItem.setTime(response.getPublisherInfo().getNewsList().get(i).getTime());
                    NewsItem.setTitle(response.getPublisherInfo().getNewsList().get(i).getTitle());
                    NewsItem.setPublishTime(response.getPublisherInfo().getNewsList().get(i)
                            .getPublishTime());
                    NewsItem.setSource(response.getPublisherInfo().getNewsList().get(i).getSource());
                    NewsItemList.add(NewsItem);
                }
                
                // Here load-more is enabled only for 10 or more preview articles.
                if (NewsItemList.size() < 10) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                // Paging continues after the last preview article; with no previews lastId keeps
                // its previous value.
                lastId = NewsItemList.get(NewsItemList.size() - 1).getBlogId();
                adapter.addNews(NewsItemList);
            }
        }
    }
}

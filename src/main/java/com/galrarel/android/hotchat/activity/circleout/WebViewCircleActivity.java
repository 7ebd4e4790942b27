/*
 * Shows one news article in a web view at the top of a scrolling list, followed by an ad banner
 * header, a header that holds hot comments, and then pages of reader comments. onCreate reads the
 * blog id, site id, update flag and last known location, and then initViews builds the headers and
 * both comment adapters. If the network is up, it calls getNewsInfo. When that succeeds, it loads
 * the article URL, fills the hot comments, the author row and the price, and then calls
 * getNewsCommentsData. The flags sendEnabled, refreshable and commentSent, together with mCount
 * and lastCommentId, let sending, reloading from the start and paging work together. The collect
 * state lives in both the collected field and CollectionBlogStore. When the page finishes loading,
 * a view is reported and the ad is bound one second later; scrolling then starts and stops the ad
 * cycle.
 */
package com.galrarel.android.hotchat.activity.circleout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.NewsCommentListAdapter;
import com.galrarel.android.hotchat.adapter.NewsContentListAdapter;
import com.galrarel.android.hotchat.activity.circleout.news_interrelat.NewsAdvertiesView;
import com.galrarel.android.hotchat.activity.circleout.news_interrelat.ProgressWebView;
import com.galrarel.android.hotchat.activity.circleout.view.NewsSendMessageLayout;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.core.cache2.CollectionBlogStore;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.model.News.EmptyNewsResponse;
import com.galrarel.android.hotchat.core.model.News.IncomeSummary;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
import com.galrarel.android.hotchat.core.model.News.ReviewListResponse;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.ListViewUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;
import com.galrarel.android.hotchat.server.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class WebViewCircleActivity extends SwipeBackActivity implements View.OnClickListener, ProgressWebView.LoadingListener {
    public static final String NEWS_ADVERTISE_MODEL = "news_advertise_model";
    private ImageView newsInfoPic;
    private TextView newsInfoNick;
    private ListView commentListView;
    private NewsContentListAdapter newsCommentAdapter;
    /**
     * Id of the user being replied to, passed to reviewBlog; empty means a comment on the article
     * itself. Comment clicks set it, and a successful send clears it.
     */
    public String mOtherAya = "";
    /**
     * Counts the non-empty comment pages received since the last reset to 0; the value 1 marks the
     * first page, which shows the section title and clears commentItems.
     */
    public int mCount = 0;
    /**
     * Collects every comment page received since the last reset; its size is used to compute
     * lastCommentId.
     */
    List<ReviewListResponse.ReviewItem> commentItems = new ArrayList<ReviewListResponse.ReviewItem>();
    private XListView listView;
    private ProgressWebView webView;
    private NewsAdvertiesView advertiseView;
    private NewsCommentListAdapter reviewAdapter;
    private EditText inputBox;
    private NewsSendMessageLayout sendLayout;
    /**
     * Read once when the activity object is constructed, so a current user must already exist by
     * then.
     */
    private String userId = CurrentUserManager.getCurrentUser().getAya();
    private String blogId;
    private String siteId = "";
    private String updateStatusFlag;
    /**
     * "-1" asks for comments from the start; after each page it holds the index of the last
     * collected item as a string.
     */
    private String lastCommentId = "-1";
    /**
     * Flipped when the collect icon is tapped, before the request is sent; each failure callback
     * flips it back.
     */
    private Boolean collected = false;
    /**
     * Store id returned by the server. It is also used as a key in CollectionBlogStore, next to
     * the blog id.
     */
    private String collectId = "";
    AyaRecord collectRequest;
    private ImageView collectIcon;
    private Handler handler;
    /**
     * Set after a successful send so that the reload that follows scrolls the list to position 2.
     * Load-more clears it so that later pages do not jump.
     */
    private boolean commentSent = false;
    private boolean refreshable = true;
    private boolean sendEnabled = true;
    /**
     * Comment total shown in new_review_number. It is seeded from the server only when the news
     * reply contains comments, goes up on each send and goes down on removal.
     */
    private int reviewCount;
    private String publicUserId;
    private String publicUserType;
    NewsContentsResultModel newsContents;
    InputMethodManager inputMethod;
    /**
     * True while the ad cycle was started by the scroll listener, so that a touch scroll stops it
     * only once.
     */
    private boolean advertiseShown;
    /**
     * Article owner from getNewsInfo, used in the collect request and the report screen; it stays
     * null until the news loads.
     */
    private String newsOwner;
    double userLongitude = 0.0; // 经度
    double userLatitude = 0.0; // 纬度

    /**
     * Intent extras and location must be read before initViews, because the adapters take blogId
     * and the first request uses siteId and the coordinates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_globalnews_webview);
        // 检查当前手机屏幕是横屏还是竖屏

        int mOrientation = getResources().getConfiguration().orientation;
        // Each branch sets the same layout that was set just above, so the orientation does not
        // change which layout is used.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_globalnews_webview);
        } else if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_globalnews_webview);
        }
        inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no location is known, both coordinates stay 0.0 and are sent as they are.
        if (null != LocationHelper.getLastLocation()) {
            userLongitude = LocationHelper.getLastLocation().longitude;
            userLatitude = LocationHelper.getLastLocation().latitude;
        }

        // The flag is stored only when the extra is present; finish() uses it to decide whether to
        // return a result.
        if (getIntent().getStringExtra("update_news_statues_flag") != null) {
            updateStatusFlag = getIntent().getStringExtra("update_news_statues_flag");
        }

        blogId = getIntent().getStringExtra("blogid");
        // siteId stays an empty string unless the caller supplied one.
        if (getIntent().getStringExtra("blog_siteid") != null) {
            siteId = getIntent().getStringExtra("blog_siteid");
        }

        findViewById(R.id.iv_webView_back).setOnClickListener(this);
        // Created on the main thread, so the runnables posted to it later (load-more, reload after
        // sending) run on the UI thread.
        handler = new Handler();
        initViews();
    }

    /**
     * The three headers must be added in this order, because the scroll listener and
     * setSelection(2) both use the fixed list position 2.
     */
    private void initViews() {
        listView = (XListView) findViewById(R.id.lv_global_comment);
        webView = new ProgressWebView(this);
        webView.setLoadingListener(this);
        advertiseView = (NewsAdvertiesView) LayoutInflater.from(this).inflate(R.layout.activity_globalnews_webview_advertise, null);
        View headView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_globalnews_hot_comment, null);
        listView.addHeaderView(webView);
        listView.addHeaderView(advertiseView);
        listView.addHeaderView(headView);
        ((LinearLayout) findViewById(R.id.public_acount)).setOnClickListener(this);
        listView.setXListViewListener(refreshListener);
        // Adapter for the paged comment list. Its listener removes a deleted comment from the hot
        // list too, so both lists show the same set.
        reviewAdapter = new NewsCommentListAdapter(this, blogId);
        reviewAdapter.setCommentListener(new NewsCommentListAdapter.OnCommentActionListener() {
            @Override
            public void onCommentRemoved(int adapterPosition, String commentId) {
                newsCommentAdapter.removeContentById(commentId);
                // A positive position lowers the total and shows it; position 0 hides the count
                // row and leaves reviewCount unchanged.
                if (adapterPosition > 0) {
                    reviewCount--;
                    ((TextView) findViewById(R.id.new_review_number)).setText(LibApplication.getStringFormat(R.string.all_review, reviewCount));
                    findViewById(R.id.rel_new_review).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rel_new_review).setVisibility(View.GONE);
                }
            }

            @Override
            public void onCommentClicked(ReviewListResponse.ReviewItem entry) {
                inputBox.setText("");
                // Tapping your own comment clears the reply target and restores the general hint;
                // tapping someone else's makes the next send a reply to that user.
                boolean shouldUseGeneralHint =
                        entry.getFromIya().equals(userId);
                if (shouldUseGeneralHint) {
                    mOtherAya = "";
                    inputBox.setHint(LibApplication.getStringRes(R.string.post_comments));
                    if (KeyboardUtils.isKeyboardShown(inputBox)) {
                        KeyboardUtils.hideKeyboard(inputBox);
                        sendLayout.showActionIcons();
                    }
                } else {
                    mOtherAya = entry.getFromIya();
                    inputBox.setHint("@" + entry.getFromAyaInfo().getNickname());
                    sendLayout.showActionIcons();
                }
            }
        });
        // Paging stays off until the news info or a comment page shows there are enough comments.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnScrollListener(new ScrollListener());
        newsInfoPic = (ImageView) findViewById(R.id.comment_news_info_pic);
        newsInfoNick = (TextView) findViewById(R.id.comment_news_info_nick);
        commentListView = (ListView) findViewById(R.id.lv_news_comment);
        // Adapter for the hot comments in the nested list inside the header. Removing an item here
        // also removes it from the paged list.
        newsCommentAdapter = new NewsContentListAdapter(this, blogId);
        newsCommentAdapter.setContentListener(new NewsContentListAdapter.OnContentActionListener() {
            @Override
            public void onContentRemoved(int position, String contentId) {
                reviewAdapter.removeCommentById(contentId);
                if (position > 0) {
                    findViewById(R.id.tv_news_comments).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_news_comments).setVisibility(View.GONE);
                }
                // The nested list's height is set by hand, so it must be recomputed after each
                // removal or the header keeps the old height.
                ListViewUtils.setListViewHeight(commentListView);
            }

            @Override
            public void onContentClicked(NewsContentsResultModel.ReviewEntry entry) {
                inputBox.setText("");
                boolean shouldUseGeneralHint = entry.getFromUser().equals(userId);
                if (shouldUseGeneralHint) {
                    mOtherAya = "";
                    inputBox.setHint(LibApplication.getStringRes(R.string.please_enter_message));
                    if (KeyboardUtils.isKeyboardShown(inputBox)) {
                        KeyboardUtils.hideKeyboard(inputBox);
                        sendLayout.showActionIcons();
                    }
                } else {
                    mOtherAya = entry.getFromUser();
                    inputBox.setHint("@" + entry.getFromUserInfo().getNickname());
                    // Unlike a tap in the paged list, a tap on another user's hot comment also
                    // opens the keyboard.
                    if (!KeyboardUtils.isKeyboardShown(inputBox)) {
                        KeyboardUtils.showKeyboard(inputBox);
                    }
                }
            }
        });
        commentListView.setAdapter(newsCommentAdapter);

        collectIcon = (ImageView) findViewById(R.id.icon_collect);
        collectIcon.setOnClickListener(this);
        findViewById(R.id.icon_report).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.icon_share).setOnClickListener(this);
        findViewById(R.id.iv_news_iprice).setOnClickListener(this);
        inputBox = (EditText) findViewById(R.id.input_box);
        sendLayout = (NewsSendMessageLayout) findViewById(R.id.webView_tool_bar);
        sendLayout.showActionIcons();
        listView.setAdapter(reviewAdapter);
        // The icon shows as collected only when both links exist: blog id to store id, and store
        // id back to a blog.
        if (CollectionBlogStore.contains(blogId)) {
            collectId = CollectionBlogStore.get(blogId);
            if (CollectionBlogStore.contains(collectId)) {
                collected = true;
                collectIcon.setSelected(true);
            }
        }
        // Paging is reset before the first load. Offline, the toolbar and list are hidden and
        // nothing is requested.
        if (NetworkUtil.isNetworkAvailable()) {
            mCount = 0;
            lastCommentId = "-1";
            getNewsInfo();
        } else {
            findViewById(R.id.rl_webView_toolbar).setVisibility(View.GONE);
            findViewById(R.id.lv_global_comment).setVisibility(View.GONE);
            ToastUtils.showToast(R.string.no_network);
        }
        // Returning false lets the touch continue to the views below after the keyboard is hidden.
        findViewById(R.id.check_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sendLayout.hideKeyboard();
                return false;
            }
        });
    }

    /**
     * onRefresh does nothing because pull-to-refresh is turned off in initViews.
     */
    private XListView.XRefreshListener refreshListener = new XListView.XRefreshListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Runs 200 ms later, on the list's message queue. refreshable blocks a second request
            // while one is pending. The review reply, success or failure, sets it back to true.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshable) {
                                // Later pages must not scroll to the top, so the flag left by a
                                // send is cleared here.
                                commentSent = false;
                                if (NetworkUtil.isNetworkAvailable()) {
                                    refreshable = false;
                                    getNewsCommentsData();
                                } else {
                                    ToastUtils.showToast(R.string.no_network);
                                }
                            }
                            // Runs even when the request is skipped, so the footer never stays in
                            // its loading state.
                            stopListRefresh();
                        }
                    });
                }
            }, 200);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_collect:
                // A second tap before the reply arrives sends the opposite request, because the
                // flag has already flipped.
                if (collected) {
                    collected = false;
                    CancelCollectiblesData();
                } else {
                    collected = true;
                    // newsOwner is null here if getNewsInfo has not succeeded yet.
                    AyaRecord.MediaData mediaData =
                            new AyaRecord.MediaData(newsOwner,
                                    blogId,
                                    "",
                                    "", "", "", "");
                    collectRequest = new AyaRecord(userId, "5", mediaData);
                    setCollectiblesData();
                }
                break;
            case R.id.icon_share:// 分享
                // Sharing needs the loaded news for its title, picture, URL and source, so it does
                // nothing before getNewsInfo succeeds.
                if (newsContents == null) {
                    break;
                }
                Intent intentShare = new Intent();
                intentShare.setClass(this, ShareInfoActivity.class);
                intentShare.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentShare.putExtra("blog_id", blogId);// 新闻ID
                intentShare.putExtra("share_title", newsContents.getContent().getTitle());// 新闻标题
                intentShare.putExtra("share_photo_url", newsContents.getContent().getPic());// 新闻图片地址
                intentShare.putExtra("share_from_news", "1");// 是否来自新闻
                intentShare.putExtra("share_type", "1");
                intentShare.putExtra("share_blog_url", newsContents.getContent().getArticleUrl());
                intentShare.putExtra("share_news_source", newsContents.getContent().getSource());
                startActivity(intentShare);
                break;
            // Goes through finish(), which may set a result for the caller.
            case R.id.iv_webView_back:
                finish();
                break;

            case R.id.icon_report:
                Intent intent = new Intent(this, ReportActivity.class);
                intent.putExtra("blog_id", blogId);
                intent.putExtra("owner", newsOwner);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case R.id.send:

                String comment = inputBox.getText().toString().trim();

                // The text is trimmed, so whitespace-only input is never sent. sendEnabled is set
                // back to true when the send fails or when getNewsCommentsData, which follows a
                // successful send, finishes.
                if (!comment.isEmpty()) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (sendEnabled) {
                            sendEnabled = false;
                            sendComment(comment);
                        }
                    } else {
                        ToastUtils.showToast(R.string.no_network);
                    }
                }
                break;
            // publicUserId and publicUserType are filled by getNewsInfo and are null before it
            // succeeds.
            case R.id.public_acount:
                Intent intent1 = new Intent(this, PubHomPageActivity.class);
                intent1.putExtra("usrid", publicUserId);
                intent1.putExtra("usertype", publicUserType);
                startActivity(intent1);
                break;
            case R.id.iv_news_iprice:
                Intent intentIprice = new Intent();
                intentIprice.setClass(this, MakeMoneyActivity.class);
                intentIprice.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentIprice);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Request code 1 marks the ad as clicked whatever the result code is.
            case 1:
                advertiseView.markAdClicked();
                break;
        }
    }

    /**
     * A RESULT_OK with the blog id is returned only when the caller passed a non-empty update
     * flag.
     */
    @Override
    public void finish() {
        if (!StringUtils.isEmpty(updateStatusFlag)) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("blogid", blogId);
            this.setResult(RESULT_OK, returnIntent);
        }
        super.finish();
    }

    //本博文被用户评论的信息列表
    public void getNewsCommentsData() {
        // Asks for comments after lastCommentId, so the caller must reset it to "-1", and mCount
        // to 0, to start over. Both outcomes re-enable sending and loading.
        NewsApi.getReviews(userId, blogId, lastCommentId, "1", "10")
                .execute(addCallback(new RequestCallback<ReviewListResponse>() {
                    @Override
                    public void onRequestSuccess(ReviewListResponse result) {
                        sendEnabled = true;
                        refreshable = true;
                        // An empty or null reply hides the section title and turns off paging.
                        if ((result != null) && (result.getReviews().size() > 0)) {
                            mCount++;
                            if (1 == mCount) {
                                findViewById(R.id.news_review_comments).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.news_review_comments)).setText(LibApplication.getStringRes(R.string.review_comments));
                                reviewAdapter.refreshVisibleItems();
                                commentItems.clear();
                            }
                            // A page of 10 or more comments enables pull-to-load; for example, 10
                            // turns it on and 7 turns it off.
                            if (result.getReviews().size() > 9) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                            reviewAdapter.addComments(result.getReviews());
                            // Posted so the selection is applied after the list has laid out the
                            // new items.
                            if (commentSent) {
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.setSelection(2);
                                    }
                                });
                            }
                            commentItems.addAll(result.getReviews());
                            // For example, a first page of 10 gives a size of 10 and stores "9"; a
                            // second page of 10 gives 20 and stores "19".
                            lastCommentId = commentItems.size() - 1 + "";
                        } else {
                            findViewById(R.id.news_review_comments).setVisibility(View.GONE);
                            listView.setPullLoadEnable(false);
                        }
                        removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(ReviewListResponse result) {
                        sendEnabled = true;
                        refreshable = true;
                        removeCallback(this);
                    }
                }));
    }

    /**
     * On success, both directions of the store mapping are removed, so the icon shows as not
     * collected next time. On failure, collected goes back to true.
     */
    public void CancelCollectiblesData() {
        NewsApi.cancelStore(userId, collectId)
                .execute(addCallback(new RequestCallback<BaseResponse>() {
                    @Override
                    public void onRequestFailure(BaseResponse result) {
                        collected = true;
                        ToastUtils.showToast(R.string.cancel_failed);
                        removeCallback(this);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse result) {
                        collectIcon.setSelected(false);
                        CollectionBlogStore.remove(blogId);
                        CollectionBlogStore.remove(collectId);
                        ToastUtils.showToast(R.string.cancel_collect);
                        removeCallback(this);
                    }
                }));
    }

    /**
     * On success, the mapping is stored both ways, which the check in initViews needs to show the
     * icon as collected when the screen reopens.
     */
    public void setCollectiblesData() {
        NewsApi.uploadStore(collectRequest)
                .execute(addCallback(new RequestCallback<StoreListModel>() {
                    @Override
                    public void onRequestSuccess(StoreListModel result) {
                        collectIcon.setSelected(true);
                        collectId = result.getStoreId();
                        CollectionBlogStore.put(blogId, collectId);
                        CollectionBlogStore.put(collectId, blogId);
                        ToastUtils.showToast(R.string.collect_succeed);
                        removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(StoreListModel result) {
                        collected = false;
                        ToastUtils.showToast(R.string.collect_failure);
                        removeCallback(this);
                    }
                }));
    }

    /**
     * When the article URL is empty, the content text is shown in tv_inexistence and nothing else
     * runs, not even the comment load.
     */
    public void getNewsInfo() {
        NewsApi.showNews(userId, blogId, siteId, userLongitude, userLatitude)
                .execute(addCallback(new RequestCallback<NewsContentsResultModel>() {
                    @Override
                    public void onRequestSuccess(final NewsContentsResultModel news) {
                        inputBox.requestFocus();
                        inputBox.setCursorVisible(true);
                        newsContents = news;
                        if (StringUtils.isEmpty(newsContents.getContent().getArticleUrl())) {
                            findViewById(R.id.tv_inexistence).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_inexistence)).setText(news.getContent().getContext());
                        } else {
                            getNewsCommentsData();
                            findViewById(R.id.tv_inexistence).setVisibility(View.GONE);
                            if (news.getContent().getHotReviews().size() > 0) {
                                findViewById(R.id.tv_news_comments).setVisibility(View.VISIBLE);
                                // A first height estimate of 47 dp per row; for 3 hot comments
                                // that is 141 dp before setListViewHeight measures the real rows.
                                ViewGroup.LayoutParams layoutParams = commentListView.getLayoutParams();
                                layoutParams.height = news.getContent().getHotReviews().size() * ScreenUtils.dpToPx(47.0F);
                                commentListView.setLayoutParams(layoutParams);
                                newsCommentAdapter.setContents(news.getContent().getHotReviews());
                                ListViewUtils.setListViewHeight(commentListView);
                            } else {
                                findViewById(R.id.tv_news_comments).setVisibility(View.GONE);
                            }
                            if ((news.getContent().getReviews() != null) && (news.getContent().getReviews().size() > 0)) {
                                // reviewCount is set only when the reply lists comments; otherwise
                                // it stays at its current value.
                                reviewCount = Integer.parseInt(news.getContent().getReviewCount());
                            }
                            ImageLoader.showImage(newsInfoPic, UploadResponse.buildUrl(news.getContent().getUserInfo().getPhoto()), 25, 25, R.drawable.public_defaoult);
                            newsInfoNick.setText(news.getContent().getUserInfo().getNickname());
                            publicUserId = news.getContent().getIndexInfo().getOwner();
                            publicUserType = news.getContent().getUserType();
                            newsOwner = news.getContent().getOwner();
                            webView.setLoadingUrl(news.getContent().getArticleUrl());
                            // The price is formatted to two decimals and parsed back; the earnings
                            // label is shown only when the result is greater than zero.
                            String iprice = NumberFormatter.formatDoubleString(news.getContent().getPrice(), 2);
                            if (Double.parseDouble(iprice) > 0) {
                                findViewById(R.id.iv_news_iprice).setVisibility(View.VISIBLE);
                                SpannableString spannable = StringUtils.highlight(LibApplication.getStringFormat(R.string.hotrank_info, iprice), 14, 0, 2);
                                ((TextView) findViewById(R.id.iv_news_iprice)).setText(spannable);
                            } else {
                                findViewById(R.id.iv_news_iprice).setVisibility(View.GONE);
                            }
                            // Five or more comments in the news reply turn on pull-to-load before
                            // the first comment page arrives.
                            if ((news.getContent().getReviews() != null) && (news.getContent().getReviews().size() >= 5)) {
                                listView.setPullLoadEnable(true);
                            }
                        }
                        removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(NewsContentsResultModel response) {
                        removeCallback(this);
                    }
                }));
    }

    /**
     * Reports a view of the article. Both outcomes are ignored, and the callback is passed
     * directly instead of through addCallback.
     */
    public void requestLookNewsNumber() {
        NewsApi.lookBlog(userId, blogId)
                .execute(new RequestCallback<IncomeSummary>() {
                    @Override
                    public void onRequestSuccess(IncomeSummary result) {

                    }

                    @Override
                    public void onRequestFailure(IncomeSummary result) {
                    }
                });
    }

    /**
     * Sends as the current user, with mOtherAya as the reply target. sendEnabled stays false after
     * success until the reload that follows finishes.
     */
    private void sendComment(String comment) {
        NewsApi.reviewBlog(CurrentUserManager.getCurrentUser().getAya(), mOtherAya, blogId, comment, "", "", 0, 0)
                .execute(addCallback(new RequestCallback<EmptyNewsResponse>() {
                    @Override
                    public void onRequestSuccess(EmptyNewsResponse result) {
                        sendLayout.hideKeyboard();
                        ToastUtils.showToast(R.string.blog_comment_success);
                        inputBox.setHint(LibApplication.getStringRes(R.string.please_enter_message));
                        inputBox.setText("");
                        commentSent = true;
                        mOtherAya = "";
                        reviewCount++;
                        findViewById(R.id.new_review_number).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.new_review_number)).setText(LibApplication.getStringFormat(R.string.all_review, reviewCount));
                        // After 5 ms, reloads comments from the start; because commentSent is
                        // true, the list then scrolls to position 2.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCount = 0;
                                lastCommentId = "-1";
                                getNewsCommentsData();
                            }
                        }, 5);
                        removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(EmptyNewsResponse response) {
                        // Only the send flag is reset on failure; the typed text and the reply
                        // target are kept for a retry.
                        sendEnabled = true;
                        removeCallback(this);
                    }
                }));
    }

    /**
     * Called by ProgressWebView when the page is done. It shows the list and reports the view,
     * then binds the ad one second later if the news has loaded by then.
     */
    @Override
    public void onLoadingFinish() {
        setSwipeBackLayoutBack();
        listView.setVisibility(View.VISIBLE);
        requestLookNewsNumber();
        // 1秒后加载运营推广
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (newsContents != null) {
                    advertiseView.bindAdvertise(blogId, newsContents);
                }
            }
        }, 1000);
    }

    /**
     * Stops the ad cycle; only the scroll listener starts it again, when the list comes to rest
     * with the ad in view.
     */
    @Override
    protected void onPause() {
        super.onPause();
        advertiseView.stopAdCycle();
    }

    /**
     * When the list comes to rest, it starts the ad cycle if position 2 is within 70 dp of the
     * screen; a touch scroll stops it.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                int start = view.getFirstVisiblePosition();
                int end = view.getLastVisiblePosition();
                if (start <= 2
                        && end >= 2) {

                    // Children are indexed from the first visible item; for example, if start is
                    // 1, position 2 is child 1.
                    View itemView = listView.getChildAt(2 - start);
                    if (itemView != null) {
                        int offsets = ScreenUtils.dpToPx(70.0F);
                        // For example, at 3 px per dp the margin is 210 px; on a 1000 px list, a
                        // top of -150 and a bottom of 1100 both pass.
                        if (itemView.getTop() >= -offsets
                                && itemView.getBottom() <= view.getHeight() + offsets) {
                            advertiseView.restartAdCycle();
                            advertiseShown = true;
                        }
                    }
                }
            } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                if (advertiseShown) {
                    advertiseShown = false;
                    advertiseView.stopAdCycle();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Clears both the header and footer loading states of the list.
     */
    private void stopListRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}

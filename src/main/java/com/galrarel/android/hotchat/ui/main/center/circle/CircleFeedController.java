/*
 * Drives a paged channel feed. A tab strip and a view pager show the user's channels, and each
 * page is wired to one of three list kinds according to its channel id: a grid fed by
 * loadFindList, a followed-blogs list fed by loadFollowList, or a news list fed by loadNewsList.
 * Shared cursor fields (lastId, followLastId, pageType) and the loading flag are set by the pull
 * listeners and page setup just before a request is fired. The callbacks read the list to update
 * from their captured arguments, and stopRefresh ends the spinner on whichever list the fields
 * currently point at. Channel edits made in ChannelActivity reach the controller through its
 * static fields, which onStateChanged checks each time the screen is shown.
 */
package com.galrarel.android.hotchat.ui.main.center.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.ActivityResultListener;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.OnToggleListener;
import com.galrarel.android.hotchat.activity.circleout.ChannelActivity;
import com.galrarel.android.hotchat.activity.circleout.NewsModelConverter;
import com.galrarel.android.hotchat.activity.circleout.find_interrelat.FindGridAdapter;
import com.galrarel.android.hotchat.activity.circleout.find_interrelat.MediaFindHeadView;
import com.galrarel.android.hotchat.activity.circleout.find_interrelat.MediaViewPageAdapter;
import com.galrarel.android.hotchat.activity.circleout.news_interrelat.ChannelListStore;
import com.galrarel.android.hotchat.activity.circleout.news_interrelat.NewsCache;
import com.galrarel.android.hotchat.activity.circleout.view.BootPageDialog;
import com.galrarel.android.hotchat.activity.circleout.view.NewsHeadView;
import com.galrarel.android.hotchat.adapter.FollowFriendsAdapter;
import com.galrarel.android.hotchat.adapter.GlobalNewsTitleAdapter;
import com.galrarel.android.hotchat.adapter.NewsMediaAdapter;
import com.galrarel.android.hotchat.adapter.NewsTxtPicAdapter;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.cache2.GuideAttribute;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.core.model.ChannelItem;
import com.galrarel.android.hotchat.core.model.News.FollowPersonsModel;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.model.bankcard.BalanceModel;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.DirectionViewPager;
import com.galrarel.android.hotchat.lib.widget.HorizontalListView;
import com.galrarel.android.hotchat.lib.widget.NumberAnimationView;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.MListView;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;
import com.galrarel.android.hotchat.server.blog.BlogPublishQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现Controller
 */

public class CircleFeedController implements View.OnClickListener, OnToggleListener,
        MediaViewPageAdapter.ItemBindListener, ActivityResultListener, Observer {

    /**
     * Host activity; it supplies the views and registers each request callback so it can be
     * removed when the response arrives.
     */
    private BaseActivity activity;
    /**
     * Runs the 500 ms delayed pull handlers on the thread that built the controller.
     */
    private Handler handler;

    private DirectionViewPager viewPager;
    private GlobalNewsTitleAdapter titleAdapter;

    private ImageView channelIcon;
    private HorizontalScrollView titleScroll;

    private MediaViewPageAdapter pageAdapter;

    /**
     * Channel list shared by the tab adapter, the page adapter and onPageChanged; positions in it
     * match pager positions.
     */
    private List<ChannelItem> channels;
    /**
     * Id of the channel on the current page; every branch that picks a list kind or an adapter
     * cast compares against it.
     */
    private String channelId = "023";
    /**
     * Paging cursor for the find and news requests; "-1" asks for the first page, any other value
     * is a blog id taken from the current list.
     */
    private String lastId = "-1";
    /**
     * Separate cursor for the followed-blogs request, so paging that channel does not disturb
     * lastId.
     */
    private String followLastId = "-1";
    /**
     * The find or news list that stopRefresh stops when the current channel is not "024".
     */
    private MListView mediaList;
    /**
     * "0" is sent on pull-to-refresh and "1" on first load and load-more. The find and news
     * requests each keep their own copy for the success callback, because binding a neighbouring
     * page resets the field while a request is pending.
     */
    private String pageType = "1";
    /**
     * Captured once when the controller is built and sent with every list request;
     * loadWalletBalance reads the current user again instead.
     */
    private String userId = CurrentUserManager.getCurrentUser().getUserId();
    /**
     * Pager position of the current page, used with pageAdapter.getItemView to reach that page's
     * list.
     */
    private int currentIndex = 0;
    /**
     * The followed-blogs list; stays null until the "024" page is bound, and handleResult, onEvent
     * and onModeChanged skip their work while it is null.
     */
    private XListView followList;

    /**
     * loading gates the pull listeners. A refresh or load-more runs only while it is true; it is
     * cleared when the request starts and set back to true in each list request's success and
     * failure callbacks, unless a news request is retried. A second pull made while a request is
     * pending is therefore dropped.
     */
    private boolean loading = true, visible;

    /**
     * init must finish before the subscriptions, because onEvent touches the title adapter and the
     * follow list that init and page binding create.
     */
    public CircleFeedController(BaseActivity activity, ObserverScope scope) {
        this.activity = activity;
        handler = new Handler();
        init();
        EventBus.getInstance().subscribe(EventType.ISSUE_FOCUS_PUSH, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_RELEASE_BLOG_LIST_CHANGED, this, scope);
    }

    /**
     * Places the tab strip for a page using 60 dp per tab. With 10 tabs, position 8 is at or past
     * 10 - 3, so after 500 ms the strip scrolls to (10 - 4) * 60 dp = 360 dp; position 3 scrolls
     * at once to (3 - 1) * 60 dp = 120 dp, keeping the tab before it in view.
     */
    private void scrollTabToPosition(final int position, final int total) {
        if (position >= total - 3) {
            // A new Handler is created here, so the delayed scroll does not use the controller's
            // handler field.
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    titleScroll.smoothScrollTo(((total - 4) * ScreenUtils.dpToPx(60.0F)), 0);
                }
            }, 500);
        } else {
            titleScroll.smoothScrollTo(((position - 1) * ScreenUtils.dpToPx(60.0F)), 0);
        }
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 carries comment and praise results for a followed blog; code 2 asks the
        // current news page to redraw its rows.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (followList != null) {
                        // The matching blog id picks which followed item gets the returned comment
                        // and praise lists.
                        String blogId = data.getStringExtra("blog_comment_blog_id");
                        List followReviewList = NewsModelConverter.getFollowComments(data);
                        List<FollowPersonsModel.PraiseUser> followPraiseList = NewsModelConverter.getFollowPraises(data);

                        FollowFriendsAdapter adapter = (FollowFriendsAdapter) followList.getMyAdapter();
                        for (FollowPersonsModel.FeedItem feedItem : adapter.getFollows()) {
                            if (blogId.equals(feedItem.getBlogId())) {
                                // The review count is set to the size of the returned comment
                                // list, so it always matches the list stored beside it.
                                feedItem.setReviewCount("" + followReviewList.size());
                                feedItem.setReviewList(followReviewList);
                                feedItem.setPraiseList(followPraiseList);
                                // Only the first item with the same blog id is updated.
                                break;
                            }
                        }
                        ((FollowFriendsAdapter) followList.getMyAdapter()).notifyDataSetChanged();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    if (pageAdapter != null) {
                        // The six ids listed here use NewsMediaAdapter; every other news channel
                        // uses NewsTxtPicAdapter, so the cast must follow the same split as
                        // setupChannelView.
                        if (channelId.equals("015") || channelId.equals("016") || channelId.equals("017") || channelId.equals("018") || channelId.equals("021") || channelId.equals("022")) {
                            ((NewsMediaAdapter) ((MListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.media_list)).getMyAdapter()).notifyDataSetChanged();
                        } else {
                            ((NewsTxtPicAdapter) ((MListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.media_list)).getMyAdapter()).notifyDataSetChanged();
                        }
                    }
                }
                break;
        }
    }

    public void handleSelectTab(Intent intent) {
        // Only tab 4 does anything here; a missing extra defaults to 1 and is ignored.
        int tab = intent.getIntExtra("select_tab", 1);
        if (tab == 4) {
            // Resets to the first channel as a pull-to-refresh: cursor "-1" with page type "0", so
            // the find adapter receives the result through its "0" path.
            channelId = "023";
            pageType = "0";
            lastId = "-1";

            // Guards against being called before the pager has pages.
            if (this.pageAdapter != null && this.pageAdapter.getCount() > 0
                    && viewPager != null && titleAdapter != null) {
                titleAdapter.setSelectedIndex(0);
                this.viewPager.setCurrentItem(0);
                final MListView listView = (MListView) this.pageAdapter.getItemView(0).findViewById(R.id.find_list);
                // Posting the scroll lets the list finish its pending layout before it jumps to
                // the top.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(0);
                        listView.smoothScrollToPosition(0);
                    }
                });
                loadFindList(channelId, listView);
            }
        }
    }

    /**
     * Shared by every list's pull header and footer. Each action waits 500 ms and then runs only
     * while loading is true, picks the list on the current page from channelId, and sets the
     * cursor before firing the request.
     */
    private XListView.XRefreshListener refreshListener = new XListView.XRefreshListener() {
        @Override
        public void onRefresh() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loading) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            // Cleared before the request so a second pull during the delay or the
                            // request is dropped.
                            loading = false;
                            if (channelId.equals("023")) {
                                MListView listView = (MListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.find_list);
                                mediaList = listView;
                                // The find list always refreshes from the first page.
                                lastId = "-1";
                                pageType = "0";
                                loadFindList(channelId, listView);
                            } else if (channelId.equals("024")) {
                                XListView xListView = (XListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.lv_global_follow);
                                followList = xListView;
                                followLastId = "-1";
                                // The follow list refreshes with page type "1" and cursor "-1",
                                // which is the same pair its first load uses.
                                pageType = "1";
                                loadFollowList(xListView);
                            } else if (channelId.equals("015") || channelId.equals("016") || channelId.equals("017") || channelId.equals("018") || channelId.equals("021") || channelId.equals("022")) {
                                MListView listView = (MListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.media_list);
                                mediaList = listView;
                                // For news, the cursor on refresh is the blog id of the first row,
                                // so with page type "0" the server is asked for items newer than
                                // the top one; an empty list falls back to "-1".
                                if (listView.getMyAdapter().getCount() > 0) {
                                    lastId = ((NewsMediaAdapter) listView.getMyAdapter()).getNews(0).getBlogId();
                                } else
                                    lastId = "-1";
                                pageType = "0";
                                loadNewsList(channelId, listView);
                            } else {
                                MListView listView = (MListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.media_list);
                                mediaList = listView;
                                if (listView.getMyAdapter().getCount() > 0) {
                                    lastId = ((NewsTxtPicAdapter) listView.getMyAdapter()).getNews(0).getBlogId();
                                } else
                                    lastId = "-1";
                                pageType = "0";
                                loadNewsList(channelId, listView);
                            }
                        } else {
                            // Without network loading is not cleared, so the next pull can still
                            // run once the spinner is stopped.
                            ToastUtils.showToast(R.string.no_network);
                            stopRefresh();
                        }
                    }
                }
            }, 500);
        }

        @Override
        public void onLoadMore() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loading) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            loading = false;
                            // Load-more always requests with page type "1", the append path in
                            // each callback.
                            pageType = "1";
                            if (channelId.equals("023")) {
                                mediaList = (MListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.find_list);
                                if ((mediaList.getMyAdapter().getCount()) > 0) {
                                    // The find cursor is whatever
                                    // FindGridAdapter.refreshVisibleItems returns; an empty list
                                    // keeps the previous lastId.
                                    lastId = ((FindGridAdapter) mediaList.getMyAdapter()).refreshVisibleItems();
                                }
                                loadFindList(channelId, mediaList);
                            } else if (channelId.equals("024")) {
                                XListView listView = (XListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.lv_global_follow);
                                if ((listView.getMyAdapter().getCount()) > 0) {
                                    // The follow cursor is the blog id of the last row, read
                                    // through the followList field before it is pointed at this
                                    // page's list.
                                    followLastId = (((FollowFriendsAdapter) followList.getMyAdapter()).getFollow(followList.getMyAdapter().getCount() - 1)).getBlogId();
                                } else {
                                    followLastId = "-1";
                                }
                                followList = listView;
                                pageType = "1";
                                loadFollowList(listView);
                            } else {
                                mediaList = (MListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.media_list);
                                // For news the cursor is the blog id of the last row; with 8 rows
                                // that is getNews(7).getBlogId(). The adapter cast follows the
                                // same six-id split as setupChannelView.
                                if ((mediaList.getMyAdapter().getCount()) > 0) {
                                    if (channelId.equals("015") || channelId.equals("016") || channelId.equals("017") || channelId.equals("018") || channelId.equals("021") || channelId.equals("022"))
                                        lastId = ((NewsMediaAdapter) mediaList.getMyAdapter()).getNews(mediaList.getMyAdapter().getCount() - 1).getBlogId();
                                    else
                                        lastId = ((NewsTxtPicAdapter) mediaList.getMyAdapter()).getNews(mediaList.getMyAdapter().getCount() - 1).getBlogId();
                                } else
                                    lastId = "-1";
                                loadNewsList(channelId, mediaList);
                            }
                        } else {
                            stopRefresh();
                            ToastUtils.showToast(R.string.no_network);
                        }
                    }
                }
            }, 500);
        }
    };

    /**
     * Applies an edited channel list: both adapters get a copy, and the page whose id matches
     * ChannelActivity.selectedChannelId is selected, or index 0 if none matches. The
     * selectedChannelId argument is used only when the list is empty.
     */
    private void setChannels(List<ChannelItem> newItems, String selectedChannelId) {
        // Copying keeps later changes to newItems from reaching the adapters' list.
        channels = new ArrayList<>(newItems);
        titleAdapter.setTitles(channels);
        pageAdapter.setData(channels);
        int selectedIndex = 0;
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem channelItem = channels.get(i);
            if (channelItem.getId().equals(ChannelActivity.selectedChannelId)) {
                selectedIndex = i;
                break;
            }
        }
        currentIndex = selectedIndex;
        scrollTabToPosition(currentIndex, channels.size());
        // channelId is taken from channels[selectedIndex], so it matches the shown page even when
        // the fallback index is used.
        channelId = channels.isEmpty() ? selectedChannelId : channels.get(selectedIndex).getId();
        titleAdapter.setSelectedIndex(selectedIndex);
        viewPager.setCurrentItem(selectedIndex);
        // Points mediaList or followList at the newly selected page so stopRefresh and later pulls
        // act on it.
        refreshCurrentView();
        // Resets the static selection so the next edit without an explicit choice lands on "023".
        ChannelActivity.selectedChannelId = "023";
    }

    /**
     * Ends both the refresh and load-more indicators, because a callback does not know which pull
     * started its request.
     */
    private void stopRefresh() {
        if (channelId.equals("024") && followList != null) {
            followList.stopRefresh();
            followList.stopLoadMore();
        } else {
            if (mediaList != null) {
                mediaList.stopRefresh();
                mediaList.stopLoadMore();
            }
        }
    }

    /**
     * Shows the find header at full size only when the response has activities and the list has
     * more than one header view, that is after setupChannelView added its own; otherwise the
     * header is collapsed to zero height instead of being removed.
     */
    private void updateFindHeader(NewsFeedResponse feedResponse, MListView listView) {
        // The header view was stored as the list's tag when it was added in setupChannelView.
        View headView = (View) listView.getTag();
        if (feedResponse.getActivities() != null && feedResponse.getActivities().size() > 0 && listView.getHeaderViewsCount() > 1) {
            headView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((MediaFindHeadView) headView).setActivityData(feedResponse.getActivities());
        } else {
            headView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
    }

    /**
     * Same rule as updateFindHeader, driven by headlines, and a null response also collapses the
     * header.
     */
    private void updateNewsHeader(NewsFeedResponse feedResponse, MListView listView) {
        View headView = (View) listView.getTag();
        if (feedResponse != null && feedResponse.getHeadlines().size() > 0 && listView.getHeaderViewsCount() > 1) {
            headView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((NewsHeadView) headView).setData(feedResponse.getHeadlines());
        } else {
            headView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
    }

    /**
     * Loads the stored channels and fills the tab strip; it runs first in init because the page
     * adapter and onPageChanged read channels.
     */
    private void initTitleBar() {
        titleScroll = (HorizontalScrollView) activity.findViewById(R.id.hsv_view);
        titleAdapter = new GlobalNewsTitleAdapter(activity);
        HorizontalListView listView = (HorizontalListView) activity.findViewById(R.id.lv_global_title);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tab tap only moves the pager; onPageChanged then updates channelId, the index
                // and the list fields.
                titleAdapter.setSelectedIndex(position);
                viewPager.setCurrentItem(position);
            }
        });
        channels = ChannelListStore.getUserChannels();
        // A new controller starts from the stored channels, which already hold any earlier edit.
        ChannelActivity.channelsChanged = false;
        titleAdapter.setTitles(channels);
        listView.setAdapter(titleAdapter);
    }

    /**
     * Repoints the list field for the current page from channelId, so a pull or stopRefresh after
     * a page change acts on the visible list.
     */
    private void refreshCurrentView() {
        if (pageAdapter != null) {
            if (channelId.equals("023")) {
                mediaList = (MListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.find_list);
            } else if (channelId.equals("024")) {
                followList = (XListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.lv_global_follow);
            } else {
                mediaList = (MListView) pageAdapter.getItemView(currentIndex).findViewById(R.id.media_list);
            }
        }
    }

    /**
     * Order matters: the title bar loads channels, then the pager callback and adapter are set up
     * with them, and the pager starts on page 0.
     */
    public void init() {
        initTitleBar();
        channelIcon = (ImageView) activity.findViewById(R.id.iv_global_channel);
        channelIcon.setOnClickListener(this);
        if (viewPager != null) {
            viewPager.invalidate();
        }
        viewPager = (DirectionViewPager) activity.findViewById(R.id.view_paper_news_content);
        viewPager.setChangeViewCallback(new DirectionViewPager.PageChangeCallback() {
            @Override
            public void onEdgeStateChanged(boolean leftState, boolean rightState) {

            }

            @Override
            public void onPageChanged(int position) {
                // Keeps currentIndex, channelId, the tab highlight and the list fields in step
                // with the page the user swiped to.
                CircleFeedController.this.currentIndex = position;
                scrollTabToPosition(position, channels.size());
                channelId = channels.get(position).getId();
                titleAdapter.setSelectedIndex(position);
                viewPager.setCurrentItem(position);
                refreshCurrentView();
            }
        });
        pageAdapter = new MediaViewPageAdapter(activity);
        pageAdapter.setItemBindListener(this);
        pageAdapter.setData(channels);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void bindItem(View view, String channelId) {
        setupChannelView(view, channelId);
    }

    @Override
    public void onEvent(EventType event, Object object) {
        // Events are dropped while the controller is hidden. The badge is recomputed in
        // onStateChanged when it becomes visible again.
        if (!visible) {
            return;
        }
        // A followed-blogs push reloads that list with the current cursor and page type, but only
        // while the follow channel is shown; the tabs are redrawn whenever the follow list exists.
        if (EventType.ISSUE_FOCUS_PUSH.equals(event)) {
            if (followList != null) {
                if ("024".equals(channelId)) {
                    loadFollowList(followList);
                }
                titleAdapter.notifyDataSetChanged();
            }

        } else if (EventType.ISSUE_RELEASE_BLOG_LIST_CHANGED.equals(event)) {
            // The badge shows how many publishes are still pending and is hidden when the count is
            // zero.
            int size = BlogPublishQueue.getInstance().countPending(true);
            if (size > 0) {
                activity.findViewById(R.id.upload_statues_number).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.upload_statues_number)).setText(size + "");
            } else {
                activity.findViewById(R.id.upload_statues_number).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests up to 10 followed blogs after followLastId with the current pageType.
     */
    public void loadFollowList(final XListView listView) {
        NewsApi.getNewFollowedBlogs(userId, followLastId, pageType, "10").execute(activity.addCallback(new RequestCallback<FollowPersonsModel>() {
            @Override
            public void onRequestSuccess(FollowPersonsModel followPersonsModel) {
                stopRefresh();
                loading = true;
                // An empty or null page turns off load-more, so the footer stays off until a later
                // request returns items.
                if (followPersonsModel != null && followPersonsModel.getFeedItems().size() > 0) {
                    listView.setPullLoadEnable(true);
                    ((FollowFriendsAdapter) listView.getMyAdapter()).addFollows(followPersonsModel.getFeedItems(), followLastId);
                } else {
                    listView.setPullLoadEnable(false);
                }
                // Each path removes its callback from the activity once the response has been
                // handled.
                activity.removeCallback(this);
            }

            @Override
            public void onRequestFailure(FollowPersonsModel followPersonsModel) {
                ToastUtils.showToast(R.string.request_data_fail);
                stopRefresh();
                loading = true;
                activity.removeCallback(this);
            }
        }));
    }

    /**
     * 请求账户余额
     */
    public void loadWalletBalance(String userId) {
        // Fetches the balance and shows it on the wallet view with the prefix and suffix strings
        // from resources.
        RequestFactory.fetchBankInfo(userId).execute(activity.addCallback(new RequestCallback<BalanceModel>() {
            @Override
            public void onRequestSuccess(BalanceModel response) {
                activity.removeCallback(this);
                NumberAnimationView wallet = (NumberAnimationView) activity.findViewById(R.id.wallet_money);
                wallet.setPrefixAndSuffix(LibApplication.getStringRes(R.string.small_maoney),
                        LibApplication.getStringRes(R.string.yuan));
                // Double.valueOf throws NumberFormatException if the balance string is not a
                // number.
                wallet.setNumber(Double.valueOf(response.getBalance()));
            }

            @Override
            public void onRequestFailure(BalanceModel response) {
                activity.removeCallback(this);
            }
        }));
    }

    /**
     * Requests up to 18 find items after lastId. pageType is copied first because binding another
     * page can change the field before the response arrives.
     */
    public void loadFindList(String Id, final MListView listView) {
        final String requestPageType = pageType;
        NewsApi.getFindBlogs(userId, Id, lastId, pageType, "18").execute(activity.addCallback(new RequestCallback<NewsFeedResponse>() {
            @Override
            public void onRequestSuccess(NewsFeedResponse newsFeedResponse) {
                stopRefresh();
                loading = true;
                // Neither the header nor the adapter is touched when the page is empty; only
                // load-more is turned off.
                if (newsFeedResponse.getNewsItems().size() > 0) {
                    listView.setPullLoadEnable(true);
                    updateFindHeader(newsFeedResponse, listView);
                    if (requestPageType.equals("0")) {
                        ((FindGridAdapter) listView.getMyAdapter()).setData(newsFeedResponse.getNewsItems(), "0");
                    } else {
                        ((FindGridAdapter) listView.getMyAdapter()).setData(newsFeedResponse.getNewsItems(), "1");
                    }
                } else {
                    listView.setPullLoadEnable(false);
                }
                activity.removeCallback(this);
            }

            @Override
            public void onRequestFailure(NewsFeedResponse newsFeedResponse) {
                stopRefresh();
                loading = true;
                activity.removeCallback(this);
            }
        }));
    }

    @Override
    public void onStateChanged(boolean visible) {
        // The visible field becomes true however the method is called, so onEvent starts handling
        // events again.
        this.visible = true;
        titleScroll.setVisibility(View.VISIBLE);
        channelIcon.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        // 展示使用指导
        if (!GuideAttribute.loadProfileGuideShown()) {
            BootPageDialog guideDialog = new BootPageDialog(activity);
            guideDialog.show();
            GuideAttribute.saveProfileGuideShown(true);
        }
        // Reloads the channels only after ChannelActivity has marked them as changed, and clears
        // the mark so the reload happens once per edit.
        if (ChannelActivity.channelsChanged) {
            List<ChannelItem> newData = ChannelListStore.getUserChannels();
            this.currentIndex = 0;
            ChannelActivity.channelsChanged = false;
            setChannels(newData, ChannelActivity.selectedChannelId);
        }
        // The badge is recomputed here because onEvent dropped badge updates while the screen was
        // hidden.
        int size = BlogPublishQueue.getInstance().countPending(true);
        if (size > 0) {
            activity.findViewById(R.id.upload_statues_number).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.upload_statues_number)).setText(size + "");
        } else {
            activity.findViewById(R.id.upload_statues_number).setVisibility(View.GONE);
        }
        // The wallet balance is requested only when the argument is false.
        if (!visible) {
            loadWalletBalance(CurrentUserManager.getCurrentUser().getUserId());
        }
    }

    /**
     * Wires a page's list for its channel kind and starts its first load with cursor "-1" and page
     * type "1". Each kind sets the shared refresh listener and starts with load-more off until a
     * response brings items.
     */
    public void setupChannelView(View pageView, String channelId) {
        if ("023".equals(channelId)) { // 发现
            lastId = "-1";
            pageType = "1";
            View view = pageView.findViewById(R.id.find_image_enty);
            final MListView listView = (MListView) pageView
                    .findViewById(R.id.find_list);
            listView.setEmptyView(view);
            FindGridAdapter findAdapter = new FindGridAdapter(activity);
            listView.setSelector(R.color.white);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(refreshListener);
            mediaList = listView;
            // One header view means only the list's own; the check keeps a rebound page from
            // getting a second find header.
            if (listView.getHeaderViewsCount() == 1) {
                View headView = LayoutInflater.from(activity).inflate(
                        R.layout.global_media_find_head_view, null);
                // The header starts at zero height, and updateFindHeader resizes it when a
                // response brings content.
                headView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0));
                // The header sits inside a LinearLayout so that the LinearLayout.LayoutParams set
                // by the update methods can collapse or expand it.
                LinearLayout headGroup = new LinearLayout(activity);
                headGroup.addView(headView);
                listView.addHeaderView(headGroup);
                // The tag lets updateFindHeader and updateNewsHeader reach the inner header view
                // later.
                listView.setTag(headView);
            }

            listView.setAdapter(findAdapter);
            loadFindList(channelId, listView);

        } else if ("024".equals(channelId)) {
            FollowFriendsAdapter followAdapter = new FollowFriendsAdapter(activity);
            final XListView listView = (XListView) pageView.findViewById(R.id.lv_global_follow);
            listView.setEmptyView(pageView.findViewById(R.id.globalnews_follow_view));
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(refreshListener);
            listView.setAdapter(followAdapter);
            // Set before the load so stopRefresh in its callbacks can find this list.
            followList = listView;
            loadFollowList(listView);
        } else if (channelId.equals("015")
                || channelId.equals("016")
                || channelId.equals("017")
                || channelId.equals("018")
                || channelId.equals("021")
                || channelId.equals("022")) {
            View view = pageView.findViewById(R.id.media_image_enty);
            MListView listView = (MListView) pageView
                    .findViewById(R.id.media_list);
            listView.setEmptyView(view);
            mediaList = listView;
            lastId = "-1";
            pageType = "1";
            listView.setSelector(R.color.white);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(refreshListener);

            NewsMediaAdapter mediaAdapter = new NewsMediaAdapter(activity);
            if (listView.getHeaderViewsCount() == 1) {
                View headView = LayoutInflater.from(activity).inflate(
                        R.layout.global_news_head_view, null);
                headView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0));
                LinearLayout headGroup = new LinearLayout(activity);
                headGroup.addView(headView);
                listView.addHeaderView(headGroup);
                listView.setTag(headView);
            }
            listView.setAdapter(mediaAdapter);
            // Cached items for the channel are shown at once; if the first cached item has a
            // non-empty time, a fresh first page is also requested, otherwise the cache is shown
            // alone.
            NewsFeedResponse response = NewsCache.getNews(channelId);
            if (response != null && response.getNewsItems().size() > 0) {
                listView.setPullLoadEnable(true);
                updateNewsHeader(response, listView);
                mediaAdapter.addNews(response.getNewsItems(), "1");
                if (!StringUtils.isEmpty(response.getNewsItems().get(0).getTime())) {
                    lastId = "-1";
                    loadNewsList(channelId, listView);
                }
            } else {
                // With nothing cached the list loads from the network.
                loadNewsList(channelId, listView);
            }


        } else {
            View view = pageView.findViewById(R.id.media_image_enty);
            MListView listView = (MListView) pageView
                    .findViewById(R.id.media_list);
            listView.setEmptyView(view);
            mediaList = listView;
            lastId = "-1";
            pageType = "1";
            listView.setSelector(R.color.white);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
            listView.setXListViewListener(refreshListener);
            NewsTxtPicAdapter txtPicAdapter = new NewsTxtPicAdapter(activity);
            if (listView.getHeaderViewsCount() == 1) {
                View headView = LayoutInflater.from(activity).inflate(
                        R.layout.global_news_head_view, null);
                headView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0));
                LinearLayout headGroup = new LinearLayout(activity);
                headGroup.addView(headView);
                listView.addHeaderView(headGroup);
                listView.setTag(headView);
            }
            listView.setAdapter(txtPicAdapter);
            // Same cache-then-load path as the media channels, using NewsTxtPicAdapter.
            NewsFeedResponse response = NewsCache.getNews(channelId);
            if (response != null && response.getNewsItems().size() > 0) {
                listView.setPullLoadEnable(true);
                updateNewsHeader(response, listView);
                txtPicAdapter.addNews(response.getNewsItems(), "1");
                if (!StringUtils.isEmpty(response.getNewsItems().get(0).getTime())) {
                    lastId = "-1";
                    loadNewsList(channelId, listView);
                }
            } else {
                loadNewsList(channelId, listView);
            }
        }
    }

    /**
     * Requests up to 8 news items after lastId; the captured page type decides whether the result
     * is cached and added as a refresh ("0") or as an append ("1").
     */
    public void loadNewsList(final String channel, final MListView listView) {
        final String requestPageType = pageType;
        NewsApi.getSiteBlogs(userId, channel, lastId, pageType, "8").execute(activity.addCallback(new RequestCallback<NewsFeedResponse>() {
            @Override
            public void onRequestSuccess(NewsFeedResponse newsFeedResponse) {
                stopRefresh();
                loading = true;
                if (newsFeedResponse.getNewsItems().size() > 0) {
                    listView.setPullLoadEnable(true);
                    if (channel.equals("015")
                            || channel.equals("016")
                            || channel.equals("017")
                            || channel.equals("018")
                            || channel.equals("021")
                            || channel.equals("022")) {
                        updateNewsHeader(newsFeedResponse, listView);
                        // Before new items are added, the first row already shown is passed to
                        // NewsCache.resetNewsMap.
                        if (listView.getMyAdapter().getCount() > 0)
                            NewsCache.resetNewsMap(((NewsMediaAdapter) listView.getMyAdapter()).getNews(0));
                        if (requestPageType.equals("0")) {
                            // The true flag goes with a refresh and false with an append, for both
                            // adapter kinds.
                            NewsCache.cacheNews(newsFeedResponse, channel, true);
                            ((NewsMediaAdapter) listView.getMyAdapter()).addNews(newsFeedResponse.getNewsItems(), "0");
                        } else {
                            NewsCache.cacheNews(newsFeedResponse, channel, false);
                            ((NewsMediaAdapter) listView.getMyAdapter()).addNews(newsFeedResponse.getNewsItems(), "1");
                        }
                    } else {
                        updateNewsHeader(newsFeedResponse, listView);
                        if (listView.getMyAdapter().getCount() > 0)
                            NewsCache.resetNewsMap(((NewsTxtPicAdapter) listView.getMyAdapter()).getNews(0));
                        if (requestPageType.equals("0")) {
                            NewsCache.cacheNews(newsFeedResponse, channel, true);
                            ((NewsTxtPicAdapter) listView.getMyAdapter()).addNews(newsFeedResponse.getNewsItems(), "0");
                        } else {
                            NewsCache.cacheNews(newsFeedResponse, channel, false);
                            ((NewsTxtPicAdapter) listView.getMyAdapter()).addNews(newsFeedResponse.getNewsItems(), "1");
                        }
                    }
                } else {
                    listView.setPullLoadEnable(false);
                }
                activity.removeCallback(this);
            }

            @Override
            public void onRequestFailure(NewsFeedResponse newsFeedResponse) {
                // On this failure code the request starts over from the first page and loading
                // stays false, so pulls remain blocked until the retry finishes; any other failure
                // clears the gate.
                if (newsFeedResponse.getInfo().equals("10001")) {
                    lastId = "-1";
                    pageType = "1";
                    loadNewsList(channel, listView);
                } else {
                    loading = true;
                }
                stopRefresh();
                activity.removeCallback(this);
            }
        }));
    }

    @Override
    public void onModeChanged(boolean hide) {
        // From here onEvent drops events until onStateChanged runs again.
        visible = false;
        // The views are hidden only when hide is true; the follow adapter is told to refresh its
        // visible items either way.
        if (hide) {
            titleScroll.setVisibility(View.INVISIBLE);
            channelIcon.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
        }
        if (followList != null) {
            FollowFriendsAdapter adapter = (FollowFriendsAdapter) followList.getMyAdapter();
            adapter.refreshVisibleItems();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the channel icon is handled; any other view id does nothing.
        switch (v.getId()) {
            case R.id.iv_global_channel:
                // Channel edits come back through ChannelActivity.channelsChanged, which
                // onStateChanged reads.
                activity.startActivity(new Intent(activity, ChannelActivity.class));
                break;
        }
    }
}

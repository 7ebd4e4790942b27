/*
 * Shows another user's home page: profile counts, signature, header image, a paged blog list and a
 * tagged photo list. setFriendModel stores the viewed user, fills the view from cached data, then
 * requests the first page of blogs. onStateChanged requests the profile and photo list. Each
 * success handler updates the UI and writes the result into a per-user HashMap in the object
 * cache, keyed by the user's aya, which setFriendModel reads on the next visit. Callbacks are
 * registered with the hosting BaseActivity and remove themselves once handled. setFriendModel must
 * run before refresh, load-more or onStateChanged, since they all read friendModel.
 */
package com.galrarel.android.hotchat.activity.friend_home_page;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.OnToggleListener;
import com.galrarel.android.hotchat.activity.home_page.HomePageView;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.api.TagApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.core.model.publicaccount.BrandProfile;
import com.galrarel.android.hotchat.core.model.publicaccount.UserProfile;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * 朋友主页
 *
 */
public class FriendHomePage extends HomePageView implements OnToggleListener {
    /**
     * Paging cursor: the id of the last blog in the most recent non-empty page. An empty page
     * leaves the previous value in place.
     */
    public String lastBlogId = null;

    /**
     * The user being viewed. It is null until setFriendModel runs, and never null after it.
     */
    private UserInfo2 friendModel;

    /**
     * Both actions wait 500 ms on the handler and check readyToLoad only inside the delayed task.
     * Repeated pulls during a pending load therefore start no second request.
     */
    private XListView.XRefreshListener refreshListener = new XListView.XRefreshListener() {
        @Override
        public void onRefresh() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (readyToLoad) {
                        readyToLoad = false;
                        // A since id of "-1" marks a fresh first page, so handleBlogs clears the
                        // adapter and scrolls to the top.
                        loadBlogs(friendModel.getAya(), "-1", "0", "10");
                    }
                }
            }, 500);
        }

        @Override
        public void onLoadMore() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posting to the view queue runs the selection after the current layout pass.
                    // The selection goes to a position past the last adapter row, which keeps the
                    // list at its bottom while the next page loads.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setSelection(newStatusAdapter.getCount() + 1);
                            if (readyToLoad) {
                                readyToLoad = false;
                                // Continues after lastBlogId with timeline type "1" and a page of
                                // 10.
                                loadBlogs(friendModel.getAya(), lastBlogId, "1", "10");
                            }
                        }
                    });
                }
            }, 500);
        }
    };
    /**
     * Created in the constructor. It is used only to delay refresh and load-more by 500 ms.
     */
    private Handler handler;
    /**
     * Cleared when a delayed refresh or load-more starts a request. It is set back on success, on
     * failure and when there is no network, so the list never stays locked after any outcome.
     */
    private boolean readyToLoad = true;

    public FriendHomePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener reads friendModel, so pulling works only after setFriendModel has been
        // called.
        this.setXListViewListener(refreshListener);

        handler = new Handler();

        // Paints the header red as a placeholder until a background image is loaded in
        // setFriendInfo.
        View headPortrait = titleView.findViewById(R.id.title_head_portrait);
        headPortrait.setBackgroundColor(getResources().getColor(R.color.title_bg_red));
    }

    /**
     * The first argument is the owner's aya. sinceBlogId is the cursor ("-1" for the first page).
     * All values are sent as strings, together with the current user's aya. With no network, it
     * shows a toast, stops both list indicators and frees readyToLoad.
     */
    private void loadBlogs(String aya, final String sinceBlogId, String timelineType, String pageSize) {
        if (NetworkUtil.isNetworkAvailable()) {
            BlogApi.getAllBlogs(CurrentUserManager.getCurrentUser().getAya(), aya, sinceBlogId, timelineType, pageSize)
                    .execute(((BaseActivity) getContext()).addCallback(new RequestCallback() {
                        @Override
                        public void onRequestSuccess(BaseResponse response) {
                            handleBlogs((GetBlogResultsModel) response);
                        }

                        @Override
                        public void onRequestFailure(BaseResponse response) {
                            handleBlogsFailure((GetBlogResultsModel) response);
                        }

                        public void handleBlogs(GetBlogResultsModel result) {
                            // Reset before the null check, so even a null result lets the next
                            // pull start a request.
                            readyToLoad = true;
                            if (null != result) {
                                if (result.getBlogs().size() > 0) {
                                    int end = result.getBlogs().size() - 1;
                                    lastBlogId = result.getBlogs().get(end).getBlogId();
                                }
                                // A first-page load replaces everything in the adapter, including
                                // blogs that setFriendModel added from the cache.
                                if (sinceBlogId.equals("-1")) {
                                    newStatusAdapter.clear();
                                }
                                // A short page means the end is reached, because every caller asks
                                // for 10. For example, 7 blogs disable load-more, while 10 enable
                                // it. pullLoadDisabled is set even when tab 1 is not showing, so
                                // it tracks the blog list regardless of the visible tab.
                                if (result.getBlogs().size() < 10) {
                                    if (FriendHomePage.this.currentTab == 1)
                                        setPullLoadEnable(false);
                                    pullLoadDisabled = true;
                                } else {
                                    if (FriendHomePage.this.currentTab == 1)
                                        setPullLoadEnable(true);
                                    pullLoadDisabled = false;
                                }

                                newStatusAdapter.addBlogs(result.getBlogs());
                                // Scrolls to the top only on refresh, and only while the blog tab
                                // is visible.
                                if (sinceBlogId.equals("-1") && FriendHomePage.this.currentTab == 1) {
                                    setSelection(0);
                                }
                                if (newStatusAdapter.getBlogs() != null) {
                                    // Read-modify-write of the shared per-user map. A new map is
                                    // created when none exists, and it is put back so the cache
                                    // holds it.
                                    HashMap<String, List<GetBlogResultsModel.BlogItem>> map = (HashMap) CacheManager.getObjectCache().get(CacheKey.FRIEND_BLOG_INFO);
                                    if (map == null) {
                                        map = new HashMap<String, List<GetBlogResultsModel.BlogItem>>();
                                    }
                                    map.put(friendModel.getAya(), newStatusAdapter.getBlogs());
                                    CacheManager.getObjectCache().put(CacheKey.FRIEND_BLOG_INFO, map);
                                }
                                // Stops both indicators whichever action started the load.
                                resetFooterPadding();
                                ((BaseActivity) getContext()).removeCallback(this);
                            }
                        }

                        public void handleBlogsFailure(GetBlogResultsModel result) {
                            // On failure the list is kept unchanged. The pull is released and the
                            // indicators stop.
                            ToastUtils.showToast(R.string.request_friend_getAllBlog_fail);
                            readyToLoad = true;
                            resetFooterPadding();
                            ((BaseActivity) getContext()).removeCallback(this);
                        }

                    }));
        } else {
            // No request is made, so no callback exists to reset the state; it is reset here
            // instead.
            ToastUtils.showToast(R.string.no_network);
            resetFooterPadding();
            readyToLoad = true;
        }
    }

    /**
     * Fetches the viewed user's profile as seen by the current user. On success it fills the
     * header counts and caches the profile under FRIEND_HOMEPAGE_INFO. On failure it only removes
     * the callback.
     */
    private void notifyScrollListener() {
        if (NetworkUtil.isNetworkAvailable()) {
            PublicAccountApi.getUserInfo(CurrentUserManager.getCurrentUser().getAya(), friendModel.getAya())
                    .execute(((BaseActivity) getContext()).addCallback(new RequestCallback() {
                        @Override
                        public void onRequestSuccess(BaseResponse response) {
                            handleFriendInfo((UserProfile) response);
                        }

                        @Override
                        public void onRequestFailure(BaseResponse response) {
                            handleFriendInfoFailure((UserProfile) response);
                        }

                        public void handleFriendInfo(UserProfile userProfile) {
                            setFriendInfo(userProfile);
                            // Same per-user map pattern as the blog cache. setFriendModel reads
                            // this entry to show counts before the request returns.
                            HashMap<String, UserProfile> map = (HashMap<String, UserProfile>) CacheManager.getObjectCache().get(CacheKey.FRIEND_HOMEPAGE_INFO);
                            if (map == null) {
                                map = new HashMap<String, UserProfile>();
                            }
                            map.put(friendModel.getAya(), userProfile);
                            CacheManager.getObjectCache().put(CacheKey.FRIEND_HOMEPAGE_INFO, map);
                            ((BaseActivity) getContext()).removeCallback(this);
                        }

                        public void handleFriendInfoFailure(UserProfile userProfile) {
                            ((BaseActivity) getContext()).removeCallback(this);
                        }

                    }));
        } else {
            ToastUtils.showToast(R.string.no_network);
        }
    }

    /**
     * Requests the user's pictures with label "0", matched by aya and display name. Unlike the
     * other loaders it has no network check. On success it feeds the photo adapter and caches the
     * result under PHOTO_LIST_WITH_FRIEND.
     */
    private void resetHeaderHeight() {
        TagApi.getPicsWithLabel(friendModel.getAya(), "0", friendModel.getDisplayName())
                .execute(((BaseActivity) getContext()).addCallback(new RequestCallback() {
                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        handlePhotoList((BrandProfile) response);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        handlePhotoListFailure((BrandProfile) response);
                    }

                    public void handlePhotoList(BrandProfile brandProfile) {
                        setPhotoList(brandProfile);
                        HashMap<String, BrandProfile> map = (HashMap<String, BrandProfile>) CacheManager.getObjectCache().get(CacheKey.PHOTO_LIST_WITH_FRIEND);
                        if (map == null) {
                            map = new HashMap<String, BrandProfile>();
                        }
                        map.put(friendModel.getAya(), brandProfile);
                        CacheManager.getObjectCache().put(CacheKey.PHOTO_LIST_WITH_FRIEND, map);
                        ((BaseActivity) getContext()).removeCallback(this);
                    }

                    public void handlePhotoListFailure(BrandProfile brandProfile) {
                        ((BaseActivity) getContext()).removeCallback(this);
                    }

                }));
    }

    /**
     * Ends both the pull-to-refresh and the load-more states of the list.
     */
    private void resetFooterPadding() {
        stopRefresh();
        stopLoadMore();
    }

    /**
     * A null profile does nothing. This happens when the cache has no entry for this aya.
     */
    private void setFriendInfo(final UserProfile friendInfo) {
        if (friendInfo != null) {
            //设置粉丝数量
            TextView fanNumber = ((TextView) findViewById(R.id.fans_number));
            fanNumber.setText(friendInfo.getFansStatus());
            //设置关注数量
            TextView attentionNumber = ((TextView) findViewById(R.id.attention_number));
            attentionNumber.setText(friendInfo.getFollowing());
            //设置收藏数量
            TextView collectNumber = ((TextView) findViewById(R.id.collect_number));
            collectNumber.setText(friendInfo.getStore());

            signatureBackground.setSignatureBackgroundData(friendInfo.getSignature());

            // A followed value of "2", or viewing one's own page, hides the user-info entry. Every
            // other value shows it, since both inner branches set VISIBLE.
            if (friendInfo.getFollowed().equals("2")) {
                findViewById(R.id.friendInfo_user_info).setVisibility(GONE);
            } else if (friendModel.getAya().equals(CurrentUserManager.getCurrentUser().getAya())) {
                findViewById(R.id.friendInfo_user_info).setVisibility(GONE);
            } else {
                if (friendInfo.getFollowed().equals("0")) {
                    findViewById(R.id.friendInfo_user_info).setVisibility(VISIBLE);
                } else {
                    findViewById(R.id.friendInfo_user_info).setVisibility(VISIBLE);
                }
            }
            // A click sets status 7 on the friend model before opening the profile through the
            // hosting activity.
            findViewById(R.id.friendInfo_user_info).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    friendModel.setStatus(7);
                    FriendProfileOpener.openFriendProfile(friendModel, new FriendProfileOpener.ContextFriendCallback((BaseActivity) getContext()));
                }
            });
            // An empty background goes to ImageLoader with the red colour as fallback. A non-empty
            // background is loaded through the base class header loader.
            if (TextUtils.isEmpty(friendInfo.getBackground())) {
                ImageLoader.showImage(titleView.findViewById(R.id.title_head_portrait), friendInfo.getBackground(), ScreenUtils.getScreenWidth(), ScreenUtils.dpToPx(140.0f) / ScreenUtils.getScreenWidth(), getResources().getColor(R.color.title_bg_red), true);
            } else {
                this.loadHeadPortrait(friendInfo.getBackground());
            }
            // Fills the picture folder from the albums' default pictures.
            setPictureFolderData(friendInfo.getAlbums().getDefaultPics());
        }
    }

    /**
     * A null result, such as a cache miss, leaves the adapter untouched. Photos are tagged with
     * the viewed user's aya.
     */
    private void setPhotoList(BrandProfile brandProfile) {
        if (brandProfile != null) {
            circlePeopleAdapter.setPhotos(brandProfile.getPics(), friendModel.getAya());
            circlePeopleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the 57 dp avatar into the more-pop icon. The URL is built from getGender, and the
     * default drawable is chosen by getPhoto being "1". It then starts both the profile and
     * photo-list requests, so every state change re-fetches them.
     */
    @Override
    public void onStateChanged(boolean isTitleUp) {
        super.onStateChanged(isTitleUp);
        ImageView more_pop_icon = (ImageView) findViewById(R.id.more_pop_icon);
        String url = UploadResponse.buildUrl(friendModel.getGender());
        int dpToPx = ScreenUtils.dpToPx(57.0f);
        ImageLoader.showImage(more_pop_icon, url, dpToPx, dpToPx, "1".equals(friendModel.getPhoto()) ? R.drawable.icon_women_default
                : R.drawable.icon_man_default);
        this.setScrollbarFadingEnabled(false);
        notifyScrollListener();
        resetHeaderHeight();
    }

    /**
     * A null argument becomes an empty UserInfo2. Cached profile, blogs and photos are shown
     * first, then a network load of the first blog page follows.
     */
    public void setFriendModel(UserInfo2 aFriendModel) {
        this.friendModel = aFriendModel;
        if (this.friendModel == null) {
            this.friendModel = new UserInfo2();
        }
        // Compares by aya with the logged-in user to decide whether the title shows the own-page
        // layout.
        if (this.friendModel.getAya().equals(CurrentUserManager.getCurrentUser().getAya())) {
            this.titleView.setIsMine(true);
        } else
            this.titleView.setIsMine(false);

        // Shows the note from the model at once. setFriendInfo later replaces it with the
        // profile's signature.
        signatureBackground.setSignatureBackgroundData(this.friendModel.getNote());

        this.titleView.setIyaNumber(friendModel.getAya());
        this.titleView.setSex(friendModel.getPhoto());
        this.titleView.setPhoto(friendModel.getGender());
        HashMap<String, UserProfile> map = (HashMap) CacheManager.getObjectCache().get(CacheKey.FRIEND_HOMEPAGE_INFO);
        if (map != null) {
            setFriendInfo(map.get(friendModel.getAya()));
        }
        HashMap<String, List<GetBlogResultsModel.BlogItem>> blogItemList = (HashMap) CacheManager.getObjectCache().get(CacheKey.FRIEND_BLOG_INFO);
        if (blogItemList != null) {
            // Cached blogs are appended for instant display. The first-page load below clears and
            // replaces them when it succeeds.
            newStatusAdapter.addBlogs(blogItemList.get(friendModel.getAya()));
        }
        HashMap<String, BrandProfile> brandMap = (HashMap) CacheManager.getObjectCache().get(CacheKey.PHOTO_LIST_WITH_FRIEND);
        if (brandMap != null) {
            setPhotoList(brandMap.get(friendModel.getAya()));
        }

        // This initial load does not check readyToLoad, so it runs even while a pull is pending.
        loadBlogs(friendModel.getAya(), "-1", "0", "10");
    }
}

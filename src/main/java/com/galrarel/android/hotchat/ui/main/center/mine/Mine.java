/*
 * Shows the signed-in user's own profile page, with three tabs: a picture folder, the user's blog
 * list and a grid of labelled photos. The constructor and onFinishInflate first fill the adapters
 * and header from the object cache, and then network requests replace that content. Every
 * successful request writes its result back to the same cache key, so the next instance starts
 * from it. After each asynchronous update, setPictureFolder(currentTab2) runs again so the
 * empty-state placeholders match the visible tab. A background change runs from the switch dialog
 * through the activity's capture or pick flow, back into setValue, and then into
 * uploadHeadPortrait.
 */
package com.galrarel.android.hotchat.ui.main.center.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.ActivityResultListener;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.DataSink;
import com.galrarel.android.hotchat.activity.OnToggleListener;
import com.galrarel.android.hotchat.activity.friendscircle.view.FriendCircleBaseView;
import com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter;
import com.galrarel.android.hotchat.activity.home_page.HomePageView;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.api.TagApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadListener;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.upload.UploadTask;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.core.model.publicaccount.BrandProfile;
import com.galrarel.android.hotchat.core.model.publicaccount.UserProfile;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.FileUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.NumberAnimationView;
import com.galrarel.android.hotchat.lib.widget.pultorefreshlist.XListView;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class Mine extends HomePageView implements View.OnClickListener, OnToggleListener,
        ActivityResultListener, DataSink {

    /**
     * Paging cursor: the id of the last blog in the most recent non-empty response. onLoadMore
     * sends it with upDown "1" to fetch the next page.
     */
    public String lastBlogId = null;
    private BaseActivity activity;
    private Handler handler;
    /**
     * Shown collect count. setMineInfo seeds it from the profile's store string, and the adapter's
     * collect callback then adds or subtracts deltas.
     */
    private int collectCount = 0;
    /**
     * Last tab index (0, 1 or 2) recorded by onSwitchPage. Asynchronous callbacks pass it to
     * setPictureFolder, so placeholders follow the tab on screen and not the tab active when the
     * request started.
     */
    private int currentTab2 = 0;

    private XListView.XRefreshListener loadListener = new XListView.XRefreshListener() {
        @Override
        public void onRefresh() {
            // Waits 500 ms, then reloads the first page. blogId "-1" makes onSuccess clear the
            // adapter, so the result replaces the list instead of appending to it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // canLoadMore is false only while a blog request is pending. Every outcome of
                    // requestBlogs sets it back to true, so a pull made during a pending request
                    // is simply dropped.
                    if (canLoadMore) {
                        canLoadMore = false;
                        requestBlogs(CurrentUserManager.getCurrentUser().getIyaNumber(), "-1", "0", "10");
                    }
                }
            }, 500);
        }


        @Override
        public void onLoadMore() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the view's own message queue after the delay. It scrolls past the
                    // current last item and then asks for the next 10 blogs after lastBlogId.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setSelection(newStatusAdapter.getCount() + 1);
                            if (canLoadMore) {
                                canLoadMore = false;
                                requestBlogs(CurrentUserManager.getCurrentUser().getIyaNumber(), lastBlogId, "1", "10");
                            }
                        }
                    });
                }
            }, 500);
        }
    };

    /**
     * Guard shared by both pull directions. The listener above reads it only when its runnables
     * execute, so declaring it after the listener is harmless.
     */
    private boolean canLoadMore = true;

    public Mine(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hosting context must be a BaseActivity, because callbacks, image capture and
        // cropping all go through it; any other context throws ClassCastException here.
        activity = (BaseActivity) context;
        findViewById(R.id.picture_folder).setSelected(true);
        titleView.setIsMine(true);
        titleView.setIyaNumber(CurrentUserManager.getCurrentUser().getIyaNumber());
        setXListViewListener(loadListener);
        // Both pull gestures start disabled. requestBlogs enables load-more only after a full page
        // arrives while tab 1 is current.
        setPullLoadEnable(false);
        setPullRefreshEnable(false);
        // The Handler binds to the looper of the constructing thread, which is the UI thread for
        // an inflated view. The delayed runnables that touch views rely on this.
        handler = new Handler();

        newStatusAdapter = new FriendCircleAdapter(activity);
        titleView.findViewById(R.id.title_head_portrait).setBackgroundColor(getResources().getColor(R.color.title_bg_red));
        // Seeds the blog list with the blogs cached by an earlier successful requestBlogs, so
        // content shows before the network answers.
        newStatusAdapter.addBlogs((List<GetBlogResultsModel.BlogItem>) CacheManager.getObjectSubCache().get(CacheKey.MINE_BLOG_CACHE));
        // Photos cached by resetHeaderHeight are restored only when present. The network refresh
        // in onStateChanged overwrites them later.
        List tempList = (List) CacheManager.getObjectSubCache().get(CacheKey.PHOTO_LIST_WITH_LABEL);
        if (tempList != null) {
            circlePeopleAdapter.setPhotos(tempList, "");
        }
        newStatusAdapter.setUpdateCollectNumberListener(new FriendCircleBaseView.CollectNumberListener() {
            @Override
            public void onCollectNumberChanged(int size) {
                // The callback passes a signed delta. For example, with a store count of "5", a +1
                // shows 6 and a later -1 shows 5 again.
                collectCount += size;
                ((TextView)findViewById(R.id.collect_number)).setText(String.valueOf(collectCount));
            }
        });


        // First page request: blogId "-1" with upDown "0" and a page size of 10, the same
        // arguments onRefresh uses.
        requestBlogs(CurrentUserManager.getCurrentUser().getIyaNumber(), "-1", "0", "10");
    }

    /**
     * Fetches one page of blogs for iyaNumber as seen by the current user. blogId "-1" asks for
     * the newest page, and any other id asks for the page after that blog. Without network it only
     * toasts, ends the refresh and load-more indicators, and reopens the canLoadMore guard.
     */
    private void requestBlogs(String iyaNumber, final String blogId, String upDown, String pageSize) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            resetFooterPadding();
            canLoadMore = true;
        } else {
            BlogApi.getAllBlogs(
                    CurrentUserManager.getCurrentUser().getIyaNumber(),
                    iyaNumber, blogId, upDown, pageSize).execute(activity.addCallback(new RequestCallback() {
                public void onSuccess(GetBlogResultsModel response) {
                    canLoadMore = true;
                    if (null != response) {
                        // The cursor moves only when the page has items, so an empty page keeps
                        // the previous lastBlogId for the next load-more.
                        if (response.getBlogs().size() > 0) {
                            lastBlogId = response.getBlogs().get(response.getBlogs().size()-1).getBlogId();
                        }
                        // A first-page request replaces the list and a cursor request appends to
                        // it; clearing must come before addBlogs below.
                        if (blogId.equals("-1")) {
                            newStatusAdapter.clear();
                        }
                        // A page shorter than the requested 10 is read as the end of the data. For
                        // example, 7 items disable load-more and 10 items enable it. The footer
                        // changes only while tab 1 is shown, and pullLoadDisabled records the
                        // state for later tab switches.
                        if (response.getBlogs().size() < 10) {
                            if (currentTab == 1) {
                                setPullLoadEnable(false);
                            }
                            pullLoadDisabled = true;
                        } else {
                            if (currentTab == 1) {
                                setPullLoadEnable(true);
                            }
                            pullLoadDisabled = false;
                        }

                        newStatusAdapter.addBlogs(response.getBlogs());
                        setPictureFolder(currentTab2);
                        if (null != newStatusAdapter.getBlogs()) {
                            // The whole accumulated list is cached, not just this page, so the
                            // constructor can rebuild every loaded page.
                            CacheManager.getObjectSubCache().put(CacheKey.MINE_BLOG_CACHE,
                                    newStatusAdapter.getBlogs());
                        }
                        resetFooterPadding();
                        // Unregisters this callback from the activity once the response has been
                        // applied.
                        activity.removeCallback(this);
                    }
                }

                public void onFailure(GetBlogResultsModel response) {
                    ToastUtils.showToast(R.string.request_data_fail);
                    resetFooterPadding();
                    canLoadMore = true;
                    activity.removeCallback(this);
                }

                // Bridges the generic BaseResponse into the typed handlers. The cast requires the
                // blog API to answer with a GetBlogResultsModel.
                @Override
                public void onRequestFailure(BaseResponse response) {
                    onFailure((GetBlogResultsModel) response);
                }

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    onSuccess((GetBlogResultsModel) response);
                }
            }));

        }

    }

    /**
     * Uploads the image file at path, showing a 0–100 progress dialog. It then stores the upload's
     * md5 as the user's background and shows the new image in the header. If either the upload or
     * the background update fails, it dismisses the dialog, toasts and deletes the local file.
     */
    private void uploadHeadPortrait(final String path) {
        new UploadTask(path, new UploadListener() {
            @Override
            public void onStart() {
                ToastUtils.showProgressDialogResMax(getContext(),
                        R.string.upload_head_portrait, 100, false, false);
            }

            @Override
            public void onProgress(int progress) {
                ToastUtils.setProgressDialogProgress(progress);
            }

            @Override
            public void onSuccess(UploadResponse response) {
                // The upload's md5 serves both as the background value sent to the server and as
                // the key for ImageLoader's cache lookup below.
                final String url = response.getInfo().getMd5();
                PublicAccountApi.setBackground(CurrentUserManager.getCurrentUser().getIyaNumber(), url)
                        .execute(activity.addCallback(new RequestCallback() {
                    public void onSuccess(UserProfile response) {
                        ToastUtils.dismissProgressDialog();
                        ToastUtils.showToast(R.string.upload_success);

                        if (!TextUtils.isEmpty(path)) {

                            // For a camera capture, the cached copy under url is preferred when
                            // ImageLoader reports one for this path. Otherwise, including for
                            // picked pictures, the local file is shown.
                            String imgPath = activity.isCapturePic()
                                    ? ImageLoader.isImageCached(url, path) ? ImageLoader.getImageCachePath(url) : path
                                    : path;
                            titleView.setTitleBackground(imgPath);

                        }
                        activity.removeCallback(this);
                    }

                    public void onFailure(UserProfile response) {
                        ToastUtils.dismissProgressDialog();
                        ToastUtils.showToast(R.string.upload_fail);
                        activity.removeCallback(this);
                        FileUtils.deletePath(path);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        onFailure((UserProfile) response);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        onSuccess((UserProfile) response);
                    }
                }));
            }

            @Override
            public void onFailure(UploadResponse response) {
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.upload_fail);
                FileUtils.deletePath(path);
            }
        }).execute();
    }


    /**
     * Fetches the current user's own profile (the current user is both viewer and target) and
     * applies it with setMineInfo. It caches the result under MINE_INFO, which onFinishInflate
     * reads on the next inflation, and then refreshes placeholders.
     */
    private void notifyScrollListener() {

        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            PublicAccountApi.getUserInfo(CurrentUserManager.getCurrentUser().getIyaNumber(),
                    CurrentUserManager.getCurrentUser().getIyaNumber()).execute(activity.addCallback(new
                    RequestCallback() {
                public void onSuccess(UserProfile response) {
                    setMineInfo(response);
                    CacheManager.getObjectSubCache().put(CacheKey.MINE_INFO, response);
                    activity.removeCallback(this);
                    setPictureFolder(currentTab2);
                }

                public void onFailure(UserProfile response) {
                    activity.removeCallback(this);
                }

                @Override
                public void onRequestFailure(BaseResponse response) {
                    onFailure((UserProfile) response);
                }

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    onSuccess((UserProfile) response);
                }
            }));
        }

    }


    /**
     * Fetches the current user's labelled pictures (argument "0" plus the session token) into the
     * circle-people adapter. It then re-evaluates placeholders and caches the adapter's list for
     * the constructor to restore.
     */
    private void resetHeaderHeight() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            TagApi.getPicsWithLabel(CurrentUserManager.getCurrentUser().getIyaNumber(), "0",
                    CurrentUserManager.getCurrentUser().getToken()).execute(activity.addCallback(new
                    RequestCallback() {
                public void onSuccess(BrandProfile response) {
                    if (null != response) {
                        setCirclePeopleData(response.getPics());
                        setPictureFolder(currentTab2);
                        // The non-null list from refreshVisibleItems is what goes into
                        // PHOTO_LIST_WITH_LABEL and later comes back through setPhotos.
                        if (null != circlePeopleAdapter.refreshVisibleItems()) {
                            CacheManager.getObjectSubCache().put(CacheKey.PHOTO_LIST_WITH_LABEL,
                                    circlePeopleAdapter.refreshVisibleItems());
                        }
                        activity.removeCallback(this);
                    }

                }

                public void onFailure(BrandProfile response) {
                    activity.removeCallback(this);
                }

                @Override
                public void onRequestFailure(BaseResponse response) {
                    onFailure((BrandProfile) response);
                }

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    onSuccess((BrandProfile) response);
                }
            }));
        }
    }

    // Ends the list's refresh and load-more states.
    private void resetFooterPadding() {
        super.stopRefresh();
        super.stopLoadMore();
    }

    /**
     * Fills the header from a profile and ignores null, which onFinishInflate passes when nothing
     * has been cached yet. The money, store and background fields drive the wallet, the counters
     * and the header image.
     */
    private void setMineInfo(final UserProfile profile) {
        if (null != profile) {
            setPictureFolderData(profile.getAlbums().getDefaultPics());

            // The wallet number is set one second later on the handler and looked up through the
            // activity. A money string that Double.valueOf cannot parse throws
            // NumberFormatException inside that runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NumberAnimationView wallet = (NumberAnimationView) activity.findViewById(R.id.wallet_money);
                    wallet.setPrefixAndSuffix(LibApplication.getStringRes(R.string.small_maoney),
                            LibApplication.getStringRes(R.string.yuan));
                    wallet.setNumber(Double.valueOf(profile.getMoney()));
                }
            }, 1000);
            ((TextView)findViewById(R.id.fans_number)).setText(profile.getFansStatus());
            ((TextView)findViewById(R.id.attention_number)).setText(profile.getFollowing());
            // store must be a plain integer string such as "12", or parseInt throws. The parsed
            // value becomes the base that collect deltas adjust.
            collectCount = Integer.parseInt(profile.getStore());
            ((TextView)findViewById(R.id.collect_number)).setText(profile.getStore());
            signatureBackground.setSignatureBackgroundData(profile.getSignature());
            // With no background set, the header gets the red placeholder colour and the empty
            // view is shown. A non-empty background hides the empty view and loads the image
            // through loadHeadPortrait.
            if (TextUtils.isEmpty(profile.getBackground())) {
                ImageLoader.showImage(titleView.findViewById(R.id.title_head_portrait),
                        profile.getBackground(), ScreenUtils.getScreenWidth(),
                        ScreenUtils.dpToPx(140.0F) / ScreenUtils.getScreenWidth(),
                        getResources().getColor(R.color.title_bg_red), true);
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                loadHeadPortrait(profile.getBackground());
            }
        }
    }

    /**
     * Positions 0 to 2 are remembered and placeholders are refreshed for them. Any other position
     * keeps the previous currentTab2.
     */
    @Override
    public void onSwitchPage(final int position) {
        super.onSwitchPage(position);
        switch (position) {
            case 0:
                currentTab2 = 0;

                setPictureFolder(position);
                break;
            case 1:
                currentTab2 = 1;

                setPictureFolder(position);
                break;
            case 2:
                currentTab2 = 2;
                setPictureFolder(position);
                break;
            default:
                break;
        }
    }

    /**
     * Handles activity results only when resultCode is RESULT_OK; data is read without a null
     * check after that. Code 91 shows a chosen background, and code 92 merges blog changes made in
     * another screen.
     */
    @Override
    public void handleResult(int reqCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (reqCode) {
            case 91:
                String bgPath = data.getStringExtra("SELECT_BACKGROUND_IMG");
                int bgWidth = ScreenUtils.getScreenWidth();
                // The header height is the screen width divided by 2.2. For example, 1080 px gives
                // (int) 490.9, which is 490.
                int bgHeight = (int) (ScreenUtils.getScreenWidth() / 2.2);
                ImageLoader.showImage(titleView.findViewById(R.id.title_head_portrait), bgPath, bgWidth, bgHeight,
                        getResources().getColor(R.color.title_bg_red), true);
                break;
            case 92:
                // Without comment_blog_id the result comes from following a blog. The blog whose
                // id equals blog_comment_blog_id gets its review list rebuilt from the returned
                // ReviewRecords.
                if (null == data.getStringExtra("comment_blog_id")) {
                    List<GetBlogResultsModel.BlogItem> blogItems = newStatusAdapter.getBlogs();
                    final List<NewsFeedResponse.ReviewRecord> resList =
                            (List<NewsFeedResponse.ReviewRecord>)
                                   data.getSerializableExtra("follow_blog_comment_list");
                    final String blogId = data.getStringExtra("blog_comment_blog_id");
                    for (GetBlogResultsModel.BlogItem blogItem : blogItems) {
                        // Only the first blog with a matching id is updated, because of the break
                        // below. The review flag becomes the record count as a string, for example
                        // "3" for three records.
                        if (blogId.equals(blogItem.getBlogId())) {
                            /* 跟博的时候比较被跟者blogId 如果相同 构造 list 赋值 */
                            blogItem.setReviewFlag(resList.size() + "");
                            List<GetBlogResultsModel.BlogReviewItem> reviewList = new ArrayList<>();
                            // Each record maps field by field: fromAya becomes a BlogUserBrief
                            // sender, toAya becomes a BlogUserInfo receiver, and extraInfo becomes
                            // the review photo.
                            for (int k = 0; k < resList.size(); k++) {
                                NewsFeedResponse.ReviewRecord review2 = resList.get(k);
                                GetBlogResultsModel.BlogReviewItem reviewItem0 = new GetBlogResultsModel.BlogReviewItem();
                                GetBlogResultsModel.BlogUserBrief user2 = new GetBlogResultsModel.BlogUserBrief();
                                user2.setNickName(review2.getFromAya().getNickname());
                                user2.setSex(review2.getFromAya().getSex());
                                user2.setAya(review2.getFromAya().getAya());
                                user2.setPhoto(review2.getFromAya().getPhoto());
                                reviewItem0.setFromUser(user2);
                                GetBlogResultsModel.BlogUserInfo toUser2 = new GetBlogResultsModel.BlogUserInfo();
                                toUser2.setAya(review2.getToAya().getAya());
                                toUser2.setPhoto(review2.getToAya().getPhoto());
                                toUser2.setNickName(review2.getToAya().getNickname());
                                toUser2.setSex(review2.getToAya().getSex());
                                reviewItem0.setToUser(toUser2);
                                reviewItem0.setPhoto(review2.getExtraInfo());
                                reviewItem0.setReviewId(review2.getReviewId());
                                reviewItem0.setType(review2.getType());
                                reviewItem0.setMsg(review2.getMsg());
                                reviewList.add(reviewItem0);
                            }
                            blogItem.setReviewList(reviewList);
                            break;
                        }
                    }
                } else {
                    List<GetBlogResultsModel.BlogItem> blogItems = newStatusAdapter.getBlogs();
                    final String blogId = data.getStringExtra("comment_blog_id");
                    final String numString = data.getStringExtra("blog_delete");
                    final List<GetBlogResultsModel.BlogReviewItem> reviewItemList =
                            (List<GetBlogResultsModel.BlogReviewItem>) data.getSerializableExtra("review_list");
                    // The extra "blog_delete" carrying the same marker string means the blog was
                    // deleted. The break right after remove ends the for-each loop before its
                    // iterator can throw ConcurrentModificationException.
                    if ("blog_delete".equals(numString)) {
                        for (GetBlogResultsModel.BlogItem blogItem : blogItems) {
                            if (blogId.equals(blogItem.getBlogId())) {
                                blogItems.remove(blogItem);
                                break;
                            }
                        }
                    } else {
                        final String reviewNum = data.getStringExtra("comment_num");
                        final String praiseNum = data.getStringExtra("praise_num");
                        // Otherwise the comment count, praise count and review list are copied
                        // onto every blog with that id; this loop has no break.
                        for (GetBlogResultsModel.BlogItem blogItem : blogItems) {
                            if (blogId.equals(blogItem.getBlogId())) {
                                blogItem.setReviewFlag(reviewNum);
                                blogItem.setPraiseFlag(praiseNum);
                                blogItem.setReviewList(reviewItemList);
                            }
                        }
                    }
                }
                // Both 92 branches change the adapter's list in place, so a single notify
                // afterwards redraws either change.
                newStatusAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only when the token is this view, which is the object setSwitchBackground hands to
     * capturePicture and pickPicture. The uri string is then uploaded as a file path.
     */
    @Override
    public void setValue(String uri, Object object) {
        if (object == this) {
            uploadHeadPortrait(uri);
        }
    }

    /**
     * Runs on every state change: it makes the page visible, restores placeholders, signature and
     * avatar from the current user, and then starts the profile and labelled-picture refreshes.
     */
    @Override
    public void onStateChanged(boolean state) {
        super.onStateChanged(state);
        setVisibility(View.VISIBLE);
        setPictureFolder(currentTab2);
        setScrollbarFadingEnabled(false);
        signatureBackground.setSignatureBackgroundData(CurrentUserManager
                .getCurrentUser().getSignature());
        ImageView avatar = (ImageView) findViewById(R.id.more_pop_icon);
        int avatarSize = ScreenUtils.dpToPx(72.0F);
        // Sex "1" uses the women's default avatar; any other value, including null, uses the men's
        // default.
        if ("1".equals(CurrentUserManager.getCurrentUser().getSex())) {
            CurrentUserManager.loadCurrentUserAvatar(avatar,
                    avatarSize, R.drawable.icon_women_default);
        } else {
            CurrentUserManager.loadCurrentUserAvatar(avatar,
                    avatarSize, R.drawable.icon_man_default);
        }
        notifyScrollListener();
        resetHeaderHeight();
    }

    @Override
    public boolean handleUri(Uri uri) {
        // Sets a 0.45 crop ratio on the activity for the picked or captured image and always
        // accepts the uri.
        activity.setCropAreaRatio(0.45f);
        return true;
    }

    @Override
    public boolean handleObject(Object object) {
        // Claims only results tagged with this view, so other sinks on the same activity do not
        // receive this page's picture.
        return object == this;
    }

    @Override
    public void onModeChanged(boolean isBackground) {
        super.onModeChanged(isBackground);
        if (isBackground) {
            // Hidden while in background mode. onStateChanged sets it visible again.
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Keeps exactly one of the three tab buttons selected: all are cleared and then the
        // clicked one is marked. The constructor preselects picture_folder.
        findViewById(R.id.picture_folder).setSelected(false);
        findViewById(R.id.new_status).setSelected(false);
        findViewById(R.id.circle_people).setSelected(false);
        view.setSelected(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Shows the last cached profile as soon as the layout exists, before onStateChanged
        // fetches a fresh one.
        setMineInfo((UserProfile) CacheManager.getObjectSubCache().get(CacheKey.MINE_INFO));
    }

    /**
     * Shows only the current tab's empty placeholder and only when its adapter is empty. 0 is the
     * picture folder, 1 the blogs, and any other value the labelled photos. For example,
     * folderType 1 with no blogs shows all_blog_default and hides the other two.
     */
    public void setPictureFolder(int folderType) {
        if (folderType == 0) {

            activity.findViewById(R.id.all_blog_default).setVisibility(View.GONE);
            activity.findViewById(R.id.circle_people_default).setVisibility(View.GONE);
            if (pictureAdapter.getCount()> 0) {
                activity.findViewById(R.id.picture_folder_default).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.picture_folder_default).setVisibility(View.VISIBLE);
            }
        } else if (folderType  == 1){
            activity.findViewById(R.id.picture_folder_default).setVisibility(View.GONE);
            activity.findViewById(R.id.circle_people_default).setVisibility(View.GONE);
            if (newStatusAdapter.getCount() > 0) {
                activity.findViewById(R.id.all_blog_default).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.all_blog_default).setVisibility(View.VISIBLE);
            }
        } else {
            activity.findViewById(R.id.picture_folder_default).setVisibility(View.GONE);
            activity.findViewById(R.id.all_blog_default).setVisibility(View.GONE);
            if (circlePeopleAdapter.getCount() > 0) {
                activity.findViewById(R.id.circle_people_default).setVisibility(View.GONE);
            } else {
                activity.findViewById(R.id.circle_people_default).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setSwitchBackground(View switchView) {
        super.setSwitchBackground(switchView);
        // Clicking the switch view opens a two-item choice: position 0 takes a photo and position
        // 1 picks one. Both pass Mine.this as the token that handleObject and setValue match on.
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChoiceDialog dialog = new ChoiceDialog<>(activity, new ItemSelectListener<Object>() {
                    @Override
                    public void onItemSelected(Dialog dialog, PopupWindow popupWindow, int
                            position, String name, String
                            value, long id, Object object) {
                        dialog.dismiss();
                        switch (position) {
                            case 0:
                                activity.capturePicture(Mine.this);
                                break;
                            case 1:
                                activity.pickPicture(Mine.this);
                                break;
                            default:
                                break;
                        }
                    }
                });
                // An opaque ARGB colour for the dialog title.
                dialog.setTitleColor(0xff004c83);
                dialog.setTitle(LibApplication.getStringRes(R.string.select_bg_pic));
                dialog.getListController().setTextIds(new int[]{R.string.takepicture, R.string.pick_pic});
                dialog.show();
            }
        });
    }
}

/*
 * Shows another user's home page with a follow control, and keeps that page's blog list in step
 * with comment and praise changes made on screens it launches. onCreate reads the user from the
 * intent and prefers the friend record FriendHelper returns for the same aya. It hands that user
 * to the FriendHomePage view, asks the server for the follow state, and checks the cached friends
 * list to hide the follow button for friends and for the current user. The following flag is
 * written by that query and by follow and unfollow, and the follow button reads it to choose
 * between following and a confirmed unfollow. Each request callback is registered with addCallback
 * and removes itself with removeCallback once it succeeds or fails.
 */
package com.galrarel.android.hotchat.activity.friend_home_page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter;
import com.galrarel.android.hotchat.helper.FriendHelper;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache2.StrangerFollowStore;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
import com.galrarel.android.hotchat.core.model.News.NewsFeedResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.BlogStatsModel;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel;
import com.galrarel.android.hotchat.core.model.publicaccount.FanFlag;
import com.galrarel.android.hotchat.core.model.publicaccount.UserProfile;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the back button itself. When the user is not a friend, the follow button gets its own
 * listener in onCreate.
 */
public class FriendHomePageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The user shown on this page. Its aya keys every server call, the friend lookup and the
     * follow store.
     */
    private UserInfo2 friendModel;
    /**
     * The click_attention view, whose text follow and unfollow switch between the followed and
     * add-follow strings.
     */
    private TextView attentionButton;
    /**
     * Page view that holds the profile and the blog list adapter that onActivityResult updates.
     */
    private FriendHomePage homePageView;
    /**
     * Starts false, so a tap follows until the server answer or a follow says otherwise. The
     * button listener unboxes it on each tap.
     */
    private Boolean following = false;

    /**
     * Scans the adapter's blogs in order and returns the first item whose id equals blogId, or
     * null when none does. TextUtils.equals makes a null id match only an item with a null id.
     */
    private GetBlogResultsModel.BlogItem findBlogById(FriendCircleAdapter adapter, String blogId) {
        for (GetBlogResultsModel.BlogItem item : adapter.getBlogs()) {
            if (TextUtils.equals(blogId, item.getBlogId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Pushes the given view down 35 dp by rewriting its top margin, so its layout params must be
     * MarginLayoutParams. When the view has no params, a debug toast is shown and nothing changes.
     */
    private void adjustPanelMargin(View lay) {
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) lay.getLayoutParams();
        if (null != param) {
            param.topMargin = ScreenUtils.dpToPx(35.0F);
            lay.setLayoutParams(param);
        } else {
            ToastUtils.showDebugToastText("not find panel view from FriendHomePageActivity");
        }
    }

    /**
     * Copies a comment screen's result into the blog with this id: the counts, the review list and
     * the praise users, turning each PraiseUser into the adapter's BlogPraiseUser. Does nothing
     * when no blog matches.
     */
    private void applyCommentUpdate(FriendCircleAdapter adapter, String blogId, Intent data) {
        GetBlogResultsModel.BlogItem item = findBlogById(adapter, blogId);
        if (null != item) {
            item.setReviewFlag(data.getStringExtra("comment_num"));
            item.setPraiseFlag(data.getStringExtra("praise_num"));
            item.setReviewList((List) data.getSerializableExtra("review_list"));
            List<BlogStatsModel.PraiseUser> praiseUsers =
                    (List<BlogStatsModel.PraiseUser>) data.getSerializableExtra("praise_list");
            if (null != praiseUsers) {
                List<GetBlogResultsModel.BlogPraiseUser> list = new ArrayList<>();
                for (BlogStatsModel.PraiseUser user : praiseUsers) {
                    GetBlogResultsModel.BlogPraiseUser one = new GetBlogResultsModel.BlogPraiseUser();
                    one.setPhoto(user.getPhoto());
                    one.setSex(user.getSex());
                    one.setNickName(user.getNickName());
                    list.add(one);
                }
                item.setPraiseList(list);
            } else {
                // With no praise list in the result, the existing praise users are emptied rather
                // than kept.
                item.getPraiseList().clear();
            }
            // Below nine praise users, the shown count comes from the list itself, so three users
            // give "3" whatever praise_num said. At nine or more, the praise_num value from the
            // result stays.
            if (item.getPraiseList().size() < 9) {
                item.setPraiseFlag("" + item.getPraiseList().size());
            }
        }
    }

    /**
     * Does the same merge for results in the follow-blog format: comment records become
     * BlogReviewItem entries and HeadPic entries become praise users. Both lists are read before
     * the lookup, and nothing changes when no blog has this id.
     */
    private void applyFollowBlogUpdate(FriendCircleAdapter adapter, String blogId,
                                       Intent data) {
        List<NewsFeedResponse.ReviewRecord> commentList =
                (List<NewsFeedResponse.ReviewRecord>) data.getSerializableExtra("follow_blog_comment_list");
        List<NewsContentsResultModel.HeadPic> praiseList =
                (List<NewsContentsResultModel.HeadPic>) data.getSerializableExtra("follow_blog_praise_list");
        GetBlogResultsModel.BlogItem item = findBlogById(adapter, blogId);
        if (null != item) {
            if (null != commentList) {
                // The comment count is the size of the returned list, so five records give "5".
                item.setReviewFlag("" + commentList.size());
                List<GetBlogResultsModel.BlogReviewItem> workList = new ArrayList<>();
                // Empties the old list object before the new one replaces it, so any holder of the
                // old list sees it empty.
                item.getReviewList().clear();
                for (NewsFeedResponse.ReviewRecord one : commentList) {
                    GetBlogResultsModel.BlogReviewItem reviewItem = new GetBlogResultsModel.BlogReviewItem();
                    reviewItem.setReviewId(one.getReviewId());
                    NewsFeedResponse.ToAyaUser user = one.getToAya();
                    // The review's photo comes from the record's extra info, not from either user.
                    reviewItem.setPhoto(one.getExtraInfo());
                    reviewItem.setMsg(one.getMsg());
                    reviewItem.setType(one.getType());
                    NewsFeedResponse.FromAyaUser fromUser = one.getFromAya();
                    // Sender and receiver briefs are attached only when the record has them;
                    // otherwise those fields stay unset on the new item.
                    if (null != fromUser) {
                        GetBlogResultsModel.BlogUserBrief brief = new GetBlogResultsModel.BlogUserBrief();
                        brief.setSex(fromUser.getSex());
                        brief.setAya(fromUser.getAya());
                        brief.setNickName(fromUser.getNickname());
                        brief.setPhoto(fromUser.getPhoto());
                        reviewItem.setFromUser(brief);
                    }
                    if (null != user) {
                        GetBlogResultsModel.BlogUserInfo userInfo = new GetBlogResultsModel.BlogUserInfo();
                        userInfo.setPhoto(user.getPhoto());
                        userInfo.setNickName(user.getNickname());
                        userInfo.setSex(user.getSex());
                        userInfo.setAya(user.getAya());
                        reviewItem.setToUser(userInfo);
                    }
                    workList.add(reviewItem);
                }
                item.setReviewList(workList);
            }
            // As in applyCommentUpdate, a missing praise list empties the current one, and below
            // nine users the count is recomputed from the list size.
            if (null != praiseList) {
                List<GetBlogResultsModel.BlogPraiseUser> list = new ArrayList<>();
                for (NewsContentsResultModel.HeadPic one : praiseList) {
                    GetBlogResultsModel.BlogPraiseUser u = new GetBlogResultsModel.BlogPraiseUser();
                    u.setPhoto(one.getPhoto());
                    u.setSex(one.getSex());
                    u.setNickName(one.getNickname());
                    list.add(u);
                }
                item.setPraiseList(list);
            } else {
                item.getPraiseList().clear();
            }
            if (item.getPraiseList().size() < 9) {
                item.setPraiseFlag("" + item.getPraiseList().size());
            }
        }
    }

    /**
     * Tells the base activity which view is the title bar.
     */
    @Override
    protected int getTitleViewId() {
        return R.id.head;
    }

    /**
     * Once the title bar is ready, moves the profile panel down 35 dp.
     */
    @Override
    protected void onTitleBarReady() {
        super.onTitleBarReady();
        View view = findViewById(R.id.personIntroduction);
        adjustPanelMargin(view);
    }

    /**
     * Only the back button is handled here; any other view that reaches this listener is ignored.
     */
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
        setContentView(R.layout.friend_home);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        findViewById(R.id.back).setOnClickListener(this);
        // The caller must pass the user under "key_data", because it is dereferenced on the next
        // line.
        friendModel = (UserInfo2) getIntent().getSerializableExtra("key_data");
        // A friend record stored for the same aya replaces the passed object, so the page shows
        // the stored data when there is one.
        UserInfo2 asyncInfo = FriendHelper.getFriend(friendModel.getAya());
        if (null != asyncInfo) {
            friendModel = asyncInfo;
        }
        homePageView = (FriendHomePage) findViewById(R.id.personIntroduction);
        homePageView.setFriendModel(friendModel);
        ((TextView) findViewById(R.id.friend_title)).setText(friendModel.getDisplayName());
        attentionButton = (TextView) findViewById(R.id.click_attention);
        attentionButton.setOnClickListener(this);

        // Starts the server query before the friends-list check below. Its answer arrives later
        // and can still hide the button or change its text.
        loadFollowState();

        // Reads the friends list from the object cache, and the scan below expects it to be
        // present.
        FriendList fl = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        boolean isFriend = false;
        // Sets the default state for a stranger: follow button shown, collect hidden.
        findViewById(R.id.click_attention).setVisibility(View.VISIBLE);
        findViewById(R.id.collect).setVisibility(View.GONE);
        // Each pass first compares the entry's aya with this user's, then checks whether this page
        // belongs to the current user. Either match ends the scan.
        for (FriendList.Friend item : fl.getFriends()) {
            if (friendModel.getAya().equals(item.getAya())) {
                isFriend = true;
                break;
            }
            if (friendModel.getAya().equals(CurrentUserManager.getCurrentUser().getAya())) {
                isFriend = true;
                break;
            }
        }

        // Friends and the current user get no follow button. Everyone else gets a listener that
        // replaces the one set above.
        if (isFriend) {
            findViewById(R.id.click_attention).setVisibility(View.GONE);
            findViewById(R.id.collect).setVisibility(View.GONE);
        } else {
            findViewById(R.id.click_attention).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // following is set from the server's answer and by each successful follow or
                    // unfollow. Unfollowing asks for confirmation first.
                    if (following) {
                        final YesNoDialog dialog = new YesNoDialog(FriendHomePageActivity.this);
                        SpannableString span = new SpannableString(LibApplication
                                .getStringFormat(R.string.cancel_follow, friendModel.getNickName()));
                        // highlight the nickname, which the formatted text places at offset 3
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 3, friendModel
                                        .getNickName().length() + 3,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        dialog.setTitle(span);

                        dialog.setListener(new YesNoDialog.OnYesNoListener() {
                            @Override
                            public void onCancel(YesNoDialog dialog) {

                            }

                            @Override
                            public void onConfirm(YesNoDialog dialog) {
                                unfollow();
                            }
                        });
                        dialog.show();
                    } else {
                        follow();
                    }
                }
            });

        }

    }

    /**
     * Asks the server, using the current user's aya and this user's aya, whether the current user
     * follows this one, and sets the button from the answer. Without a network it only shows a
     * toast, leaving the button with its default text and following false.
     */
    private void loadFollowState() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            PublicAccountApi.getUserInfo(CurrentUserManager.getCurrentUser().getAya(), friendModel.getAya()).execute(addCallback(new RequestCallback() {

                @Override
                public void onRequestFailure(BaseResponse response) {
                    onFailure((UserProfile) response);
                }

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    onSuccess((UserProfile) response);
                }

                public void onSuccess(UserProfile response) {
                    // "2" hides the button before the self check runs. "0" offers to follow, and
                    // any other value shows the followed text and makes a tap offer the unfollow.
                    if (response.getFollowed().equals("2")) {
                        findViewById(R.id.click_attention).setVisibility(View.GONE);

                    } else if (friendModel.getAya().equals(CurrentUserManager.getCurrentUser().getAya())) {
                        findViewById(R.id.click_attention).setVisibility(View.GONE);

                    } else if (response.getFollowed().equals("0")) {
                        ((TextView) findViewById(R.id.click_attention)).setText(R.string.add_follow);

                    } else {
                        ((TextView) findViewById(R.id.click_attention)).setText(R.string.followed);
                        following = true;
                    }

                    // Here, this is the anonymous callback passed to addCallback, so the same
                    // object is unregistered.
                    removeCallback(this);

                }

                // A failed query leaves the button and following as they were.
                public void onFailure(UserProfile response) {
                    removeCallback(this);
                }
            }));
        }
    }

    /**
     * Follows this user. On success, the fans count comes from the response, following becomes
     * true, the button reads followed and the aya is added to StrangerFollowStore. On failure,
     * only the callback is removed, and no network check is made first.
     */
    public void follow() {
        PublicAccountApi.followAccount(CurrentUserManager.getCurrentUser().getAya(), friendModel.getAya()).execute(addCallback(new RequestCallback() {

            @Override
            public void onRequestFailure(BaseResponse response) {
                onFailure((FanFlag) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                onSuccess((FanFlag) response);
            }

            public void onSuccess(FanFlag response) {
                TextView fansView = (TextView) findViewById(R.id.fans_number);
                // fans_number shows the server's fans status string rather than a locally computed
                // count.
                fansView.setText(response.getFansStatus());
                following = true;
                attentionButton.setText(R.string.followed);
                StrangerFollowStore.add(friendModel.getAya());

                removeCallback(this);
            }

            public void onFailure(FanFlag response) {
                removeCallback(this);
            }
        }));
    }

    /**
     * Does the reverse of follow: on success it shows the returned fans status, sets the button to
     * add-follow, clears following and removes the aya from StrangerFollowStore. In this class it
     * is called from the dialog's confirm handler.
     */
    public void unfollow() {
        PublicAccountApi.cancelFollow(CurrentUserManager.getCurrentUser().getAya(), friendModel.getAya()).execute(addCallback(new RequestCallback() {


            @Override
            public void onRequestFailure(BaseResponse response) {
                onFailure((FanFlag) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                onSuccess((FanFlag) response);
            }

            public void onSuccess(FanFlag response) {
                TextView fansView = (TextView) findViewById(R.id.fans_number);
                fansView.setText(response.getFansStatus());
                attentionButton.setText(R.string.add_follow);
                following = false;
                StrangerFollowStore.remove(friendModel.getAya());

                removeCallback(this);
            }

            public void onFailure(FanFlag response) {
                removeCallback(this);
            }
        }));
    }

    /**
     * Passes false to the page view's onStateChanged each time the activity comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        homePageView.onStateChanged(false);
    }

    /**
     * Passes false to the page view's onModeChanged each time the activity leaves the front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        homePageView.onModeChanged(false);
    }

    /**
     * Handles only request code 92 with RESULT_OK. The extra that carries the blog id picks the
     * merge: "comment_blog_id" leads to applyCommentUpdate, otherwise "blog_comment_blog_id" leads
     * to applyFollowBlogUpdate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (92 == requestCode) {
                String blogId = data.getStringExtra("comment_blog_id");
                ListAdapter adapter = homePageView.getMyAdapter();
                // Nothing is merged when the page's adapter is not a FriendCircleAdapter.
                if (adapter instanceof FriendCircleAdapter) {
                    FriendCircleAdapter mainAdapter = (FriendCircleAdapter) adapter;
                    if (null != blogId) {
                        applyCommentUpdate(mainAdapter, blogId, data);
                    } else {
                        blogId = data.getStringExtra("blog_comment_blog_id");
                        if (null != blogId) {
                            applyFollowBlogUpdate(mainAdapter, blogId, data);
                        }
                    }
                    // Refreshes the list even when neither id was present and nothing changed.
                    mainAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}

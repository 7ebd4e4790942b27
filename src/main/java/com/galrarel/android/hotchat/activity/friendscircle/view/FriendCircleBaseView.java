/*
 * Renders one friend-circle post as a list row and handles the taps and long-presses on it. A host
 * binds a BlogItem either fully with bindBlog, or quickly with bindBlogWithAnimation and later
 * refreshIfNeeded, which completes avatar, name, time and reviews through rebind; both paths end
 * in setGeneralData for location, share button, text, praise summary and up to five reviews.
 * Praise state is shared through PraiseCollectionStore: the row updates the count and names
 * locally, marks the store, then queues a server order through OrderManager. Deletes and collects
 * call the APIs with callbacks registered on the hosting BaseActivity and report back through the
 * two listener interfaces. The adapter's enabled flag is cleared when the long-press dialog opens
 * and set again on each touch release.
 */
package com.galrarel.android.hotchat.activity.friendscircle.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.circleout.CommentMediaActivity;
import com.galrarel.android.hotchat.activity.circleout.PraiseMediaListActivity;
import com.galrarel.android.hotchat.activity.circleout.ShareInfoActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.activity.friendscircle.BlogCommentActivity;
import com.galrarel.android.hotchat.activity.friendscircle.FullTextActivity;
import com.galrarel.android.hotchat.activity.friendscircle.PraiseListActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.FriendCircleAdapter;
import com.galrarel.android.hotchat.activity.friendscircle.ui.FriendCircleOtherPopup;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache2.PraiseCollectionStore;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.model.News.AyaRecord.MediaData;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogItem;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogPhotoTag;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogPraiseUser;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.BlogReviewItem;
import com.galrarel.android.hotchat.core.model.blog.GetBlogResultsModel.PhotoResultInfo;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonTextView;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewAnimUtil;
import com.galrarel.android.hotchat.lib.widget.ColoredClickSpan;
import com.galrarel.android.hotchat.lib.widget.RoundImageView;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.server.order.OrderData;
import com.galrarel.android.hotchat.server.order.OrderManager;
import com.galrarel.android.hotchat.server.order.impl.BasePraiseOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseCancelOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseOrder;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.List;

/**
 * Expects a layout holding each view id looked up in onFinishInflate, and a host context that is a
 * BaseActivity, because request callbacks, the popup anchor and startActivityForResult all cast
 * getContext().
 */
public class FriendCircleBaseView extends RelativeLayout {

    public interface CollectNumberListener {

        /**
         * Receives 1 after each successful collect request made by collectBlog.
         */
        void onCollectNumberChanged(int itemCount);
    }

    public interface DeleteBlogListener {

        /**
         * Receives the row's bound position after a delete request succeeds, from deleteBlog,
         * deleteReview or deleteComment.
         */
        void onBlogDeleted(int position);
    }

    /**
     * Post currently shown; null until the first bind, and both click listeners return early while
     * it is null.
     */
    protected BlogItem blog;

    /**
     * Adapter index from the latest bind; it is the value passed to DeleteBlogListener, so it has
     * to match the row's current item when a delete succeeds.
     */
    protected int position;

    /**
     * Home-page adapter, set by a bind only when no friend-circle adapter is passed. All four
     * praise methods notify it, and the public-praise pair notifies only this adapter.
     */
    protected com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter homeAdapter;

    /**
     * Friend-circle adapter; preferred over homeAdapter when a bind receives both. A later bind
     * that passes null for both leaves the earlier values in place.
     */
    protected FriendCircleAdapter adapter;

    /**
     * Target size for avatar loads: 29 dp converted to pixels when the view is created.
     */
    private int avatarWidth = ScreenUtils.dpToPx(29.0F);

    private int avatarHeight = ScreenUtils.dpToPx(29.0F);

    private RoundImageView avatarView;

    private TextView nameView;

    private TextView timeView;

    private TextView locationView;

    /**
     * Shows the post text for posts with photos, or the index describe text for text-only posts
     * with a siteId; at most one of the two text views is visible after setGeneralData.
     */
    private EmoticonTextView contentView;

    /**
     * Shows the text of a post that has no photos and no siteId; tapping it opens the full text,
     * long-pressing opens the options dialog.
     */
    private EmoticonTextView plainContentView;

    /**
     * Its selected state mirrors PraiseCollectionStore after each bind; its id tv_praise_count
     * routes taps to togglePraise.
     */
    private ImageButton praiseButton;

    private ImageButton shareButton;

    private ImageButton reviewButton;

    /**
     * Holds the praise names; its paint is used to measure text widths for the two-line fit.
     */
    private TextView praiseNumView;

    private TextView watchAllReviewView;

    /**
     * Five fixed review slots created in onFinishInflate; bindReviews fills them in list order and
     * hides the unused ones.
     */
    private EmoticonTextView[] reviewViews;

    private DeleteBlogListener deleteBlogListener;

    private CollectNumberListener collectNumberListener;

    /**
     * Request code for the comment screens opened by openComments; 0 until setRequestCode is
     * called.
     */
    private int requestCode;

    /**
     * Result of the ImageLoader.displayImage call in bindBlogWithAnimation; when false, rebind
     * loads the avatar again with showImage.
     */
    private boolean avatarLoaded;

    /**
     * Cached pixel width of the thousand_praise string; 0 means not measured yet.
     */
    private int morePeopleLength;

    /**
     * Set by bindBlogWithAnimation and cleared by bindBlog or refreshIfNeeded; while set, the time
     * label and the friend's display name have not been bound.
     */
    private boolean bindPending;

    public FriendCircleBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the tappable text for one review: the sender's name, the reply target's name when
     * present, then the message, or the report_pic string when a type "1" review has no message.
     * Each name span starts FriendHomePageActivity for that user.
     */
    private SpannableString buildReviewText(final BlogReviewItem reviewItem) {
        String content = null;
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.NORMAL);

        SpannableString ss = null;

        // A reply is recognised only by the receiving user having a nickname; a null or empty
        // nickname renders the item as a plain comment.
        if (TextUtils.isEmpty(reviewItem.getToUser().getNickName())) {
            // 无被回复人：普通评论

            if ("0".equals(reviewItem.getType())) {
                content = reviewItem.getFromUser().getNickName() + LibApplication.getStringRes(R.string.space)
                        + reviewItem.getMsg();
            } else if ("1".equals(reviewItem.getType())) {
                if (reviewItem.getMsg() != null) {
                    content = reviewItem.getFromUser().getNickName() + LibApplication.getStringRes(R.string.space)
                            + reviewItem.getMsg();
                } else {
                    content = reviewItem.getFromUser().getNickName() + LibApplication.getStringRes(R.string.space)
                            + LibApplication.getStringRes(R.string.report_pic);
                }
            }

            // The sender span is measured from the start of content: for sender "Amy" it runs from
            // 0 to 4, covering the name and the one character after it.
            ss = new SpannableString(content);
            ss.setSpan(boldSpan, 0, 2,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 评论人
            ss.setSpan(
                    new ColoredClickSpan(
                            getContext().getResources().getColor(R.color.friend_circle_blue),
                            new OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    // CLEAR_TOP removes any screens above an existing
                                    // FriendHomePageActivity in the task before this intent is
                                    // delivered.
                                    Intent intent = new Intent(getContext(), FriendHomePageActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("key_data",
                                            new UserInfo2(reviewItem.getFromUser().getAya(), reviewItem
                                                    .getFromUser().getNickName(), reviewItem.getFromUser().getPhoto(),
                                                    reviewItem.getFromUser().getSex()));
                                    getContext().startActivity(intent);
                                    widget.invalidate();
                                }
                            }), 0, reviewItem.getFromUser().getNickName().length() + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        } else {
            // 有被回复人：回复

            if ("0".equals(reviewItem.getType())) {
                content = reviewItem.getFromUser().getNickName()
                        + LibApplication.getStringFormat(R.string.reply, reviewItem.getToUser().getNickName())
                        + LibApplication.getStringRes(R.string.space) + reviewItem.getMsg();
            } else if ("1".equals(reviewItem.getType())) {
                if (reviewItem.getMsg() != null) {
                    content = reviewItem.getFromUser().getNickName()
                            + LibApplication.getStringFormat(R.string.reply, reviewItem.getToUser().getNickName())
                            + LibApplication.getStringRes(R.string.space) + reviewItem.getMsg();
                } else {
                    content = reviewItem.getFromUser().getNickName()
                            + LibApplication.getStringFormat(R.string.reply, reviewItem.getToUser().getNickName())
                            + LibApplication.getStringRes(R.string.space)
                            + LibApplication.getStringRes(R.string.report_pic);
                }
            }

            // Both name spans count from the start of content: with sender "Amy" (3) and target
            // "Bo" (2) the sender span is 0 to 4 and the target span 4 to 8, two characters longer
            // than the target name; these offsets depend on the layout of the reply string
            // resource.
            ss = new SpannableString(content);
            ss.setSpan(boldSpan, 0, 2,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 回复人
            ss.setSpan(
                    new ColoredClickSpan(
                            getContext().getResources().getColor(R.color.friend_circle_blue),
                            new OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    Intent intent = new Intent(getContext(), FriendHomePageActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("key_data",
                                            new UserInfo2(reviewItem.getFromUser().getAya(), reviewItem
                                                    .getFromUser().getNickName(), reviewItem.getFromUser().getPhoto(),
                                                    reviewItem.getFromUser().getSex()));
                                    getContext().startActivity(intent);
                                    widget.invalidate();
                                }
                            }), 0, reviewItem.getFromUser().getNickName().length() + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // 被回复
            ss.setSpan(
                    new ColoredClickSpan(
                            getContext().getResources().getColor(R.color.friend_circle_blue),
                            new OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    Intent intent = new Intent(getContext(), FriendHomePageActivity.class)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("key_data",
                                            new UserInfo2(reviewItem.getToUser().getAya(), reviewItem
                                                    .getToUser().getNickName(), reviewItem.getToUser().getPhoto(),
                                                    reviewItem.getToUser().getSex()));
                                    getContext().startActivity(intent);
                                    widget.invalidate();
                                }
                            }), reviewItem.getFromUser().getNickName().length() + 1,
                    reviewItem.getFromUser().getNickName().length() + 3
                            + reviewItem.getToUser().getNickName().length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return ss;
    }

    /**
     * Shortens the praise line to the names that fit in two lines, then appends the count suffix.
     * The pixel budget, two line widths minus the suffix width, becomes a character budget via the
     * text's characters per pixel: width 1000, suffix 200 px, text 2400 px over 60 characters
     * gives (2000 - 200) / 2400 * 60 = 45 characters.
     */
    private void showPraiseSummary(int screenWidth, int praiseTextLength, int praiseStrLength,
            List<BlogPraiseUser> praiseList, String string) {
        int limitLength = (int) (((float) (screenWidth * 2 - getMorePeopleLength()) / praiseTextLength) * praiseStrLength);
        // Drops names from the end until the remaining character count falls below the budget,
        // then keeps the names before index i. With 60 characters, budget 45 and last names of 10
        // and 8 characters, the count goes 50 then 42, so the last two names go. Only name lengths
        // are subtracted, not separators; if no prefix gets under the budget the text view keeps
        // its previous text.
        for (int i = praiseList.size() - 1; i >= 0; i--) {
            praiseStrLength -= praiseList.get(i).getNickName().length();
            if (praiseStrLength < limitLength) {
                StringBuilder builder = new StringBuilder();
                for (int j = 0; j < i; j++) {
                    String name = praiseList.get(j).getNickName();
                    // Skips a name already contained anywhere in the built text, so a name that is
                    // a substring of an earlier one is also left out.
                    if (!builder.toString().contains(name)) {
                        builder.append(name);
                        builder.append(" , ");
                    }
                }
                // Removes the trailing space of the last " , " separator, leaving the comma before
                // the suffix; Math.max keeps an empty builder, when i is 0, at length 0.
                builder.setLength(Math.max(0, builder.length() - 1));
                builder.append(string);
                praiseNumView.setText(builder.toString());
                break;
            }
        }
    }

    /**
     * Shows one review slot; LinkMovementMethod is what lets the name spans receive taps.
     */
    private void bindReview(TextView textView, final BlogReviewItem reviewItem) {

        textView.setVisibility(View.VISIBLE);
        SpannableString ss = buildReviewText(reviewItem);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss);
    }

    /**
     * The review list may hold fewer items than the total in reviewFlag; reviewFlag has to parse
     * as an integer, since Integer.parseInt throws otherwise.
     */
    private void bindReviews(BlogItem blog) {
        int reviewCount = blog.getReviewList().size();

        for (int i = 0; i < reviewViews.length; ++i) {
            if (i < reviewCount) {
                bindReview(reviewViews[i], blog.getReviewList().get(i));
            } else {
                reviewViews[i].setVisibility(View.GONE);
            }
        }

        // 评论列表无数据
        if (Integer.parseInt(blog.getReviewFlag()) < 1) {
            // A total below 1 hides the whole review block, including the slots filled above.
            findViewById(R.id.review_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.review_layout).setVisibility(View.VISIBLE);
        }

        // Five slots hold the shown reviews, so the watch-all link, carrying the total, appears
        // only when the total is above five.
        if (Integer.parseInt(blog.getReviewFlag()) <= 5) {
            watchAllReviewView.setVisibility(View.GONE);
        } else {
            watchAllReviewView.setVisibility(View.VISIBLE);
            watchAllReviewView.setText(LibApplication.getStringFormat(R.string.watch_all_review,
                    blog.getReviewFlag()));
            findViewById(R.id.review_layout).setBackgroundResource(
                    R.drawable.xml_new_friends_circle_bg);
        }

    }

    /**
     * Deletes the post through NewsApi using the current user's id; success reports the row
     * position, a failure only unregisters the callback.
     */
    private void deleteReview(String reviewId, String content) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            // addCallback registers the callback with the host BaseActivity and hands it to
            // execute; each outcome removes it again with removeCallback.
            NewsApi.deleteBlog(CurrentUserManager.getCurrentUser().getIya(), reviewId, content)
                    .execute(((BaseActivity) getContext()).addCallback(new RequestCallback<BaseResponse>() {
                        @Override
                        public void onRequestSuccess(BaseResponse result) {
                            if (deleteBlogListener != null) {
                                deleteBlogListener.onBlogDeleted(position);
                            }
                            ((BaseActivity) getContext()).removeCallback(this);
                        }

                        @Override
                        public void onRequestFailure(BaseResponse result) {
                            ((BaseActivity) getContext()).removeCallback(this);
                        }
                    }));
        }
    }

    /**
     * Sends the web-blog delete without the network check that deleteReview and deleteBlog make;
     * success reports the position, failure shows a toast.
     */
    private void deleteComment(String userId, String userType, String blogId, String replyId) {
        NewsApi.deleteWebBlog(userId, userType, blogId, replyId).execute(
                ((BaseActivity) getContext()).addCallback(new RequestCallback<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse result) {
                        if (deleteBlogListener != null) {
                            deleteBlogListener.onBlogDeleted(position);
                        }
                        ((BaseActivity) getContext()).removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse result) {
                        ToastUtils.showToast(R.string.delete_failue);
                        ((BaseActivity) getContext()).removeCallback(this);
                    }
                }));
    }

    /**
     * Opens the comment screen with requestCode so the host's onActivityResult sees the return.
     * Posts whose srcType is not "0" and whose index type is "0" go to CommentMediaActivity with
     * only the id; all others go to BlogCommentActivity with the whole item. The type check reads
     * the field blog, while the extras come from data.
     */
    private void openComments(BlogItem data) {
        if (!blog.getSrcType().equals("0")
                && blog.getIndexInfo().getType().equals("0")) {
            Intent blogIntent = new Intent(getContext(), CommentMediaActivity.class);
            blogIntent.putExtra("blogid", data.getBlogId());
            ((Activity) getContext()).startActivityForResult(blogIntent, requestCode);
        } else {
            Intent blogIntent = new Intent(getContext(), BlogCommentActivity.class);
            blogIntent.putExtra("friend_blog", data);
            ((Activity) getContext()).startActivityForResult(blogIntent, requestCode);
        }
    }

    /**
     * Deletes the post through BlogApi after a network check; success reports the row position to
     * DeleteBlogListener, failure shows delete_data_failure.
     */
    private void deleteBlog(String blogId) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            BlogApi.deleteBlog(CurrentUserManager.getCurrentUser().getIya(), blogId)
                    .execute(((BaseActivity) getContext()).addCallback(new RequestCallback<BaseResponse>() {
                        @Override
                        public void onRequestSuccess(BaseResponse result) {
                            if (deleteBlogListener != null) {
                                deleteBlogListener.onBlogDeleted(position);
                            }
                            ((BaseActivity) getContext()).removeCallback(this);
                        }

                        @Override
                        public void onRequestFailure(BaseResponse result) {
                            ToastUtils.showToast(R.string.delete_data_failure);
                            ((BaseActivity) getContext()).removeCallback(this);
                        }
                    }));
        }
    }

    /**
     * Praises locally first: raises the count, adds the current user to the shown names, refreshes
     * both adapters and marks the store, then queues the server call.
     */
    private void addPraise(final BlogItem blog) {
        // An empty praiseFlag counts as 0, so "" becomes "1"; a non-numeric value makes parseInt
        // throw.
        int praiseCount = Integer.parseInt(TextUtils.isEmpty(blog.getPraiseFlag()) ? "0"
                : blog.getPraiseFlag());
        praiseCount = praiseCount + 1;
        blog.setPraiseFlag(String.valueOf(praiseCount));
        UserInfo user = CurrentUserManager.getCurrentUser();
        BlogPraiseUser added = findSelfPraise();
        List<BlogPraiseUser> praises = blog.getPraiseList();
        // The user is added only when not already listed and the list holds fewer than 9 entries,
        // so the count can exceed the list size; showPraiseText then relies on the count for its
        // suffix.
        if (added == null && praises.size() < 9) {
            added = new BlogPraiseUser();
            added.setNickName(user.getNickName());
            added.setPhoto(user.getPhoto());
            added.setSex(user.getSex());
            praises.add(added);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
        // Recording the id makes togglePraise treat the next tap as an unpraise and makes
        // setGeneralData select the button.
        PraiseCollectionStore.add(blog.getBlogId());

        BasePraiseOrder.PraiseData param = new BasePraiseOrder.PraiseData();
        param.fromIya = CurrentUserManager.getCurrentUser().getIya();
        param.id = blog.getBlogId();

        // The order carries the handler class name, the praise URL and the JSON payload of user
        // and post id; the opposite URL names the cancel endpoint for the same post.
        OrderData praiseOrder = new OrderData(CurrentUserManager.getCurrentUser().getIya(), PraiseOrder.class.getName(),
                ApiUrls.BLOG_API_URL + "praise", GsonUtils.getGson().toJson(param));
        praiseOrder.setOppositeUrlApi(ApiUrls.BLOG_API_URL + "cancelpraise");

        OrderManager.getInstance().addTask(praiseOrder);
    }

    /**
     * Reverses addPraise locally and queues a cancel order; the count is clamped at zero, so "0"
     * stays "0" and "3" becomes "2".
     */
    private void removePraise(BlogItem blog) {
        int praiseCount = Integer.parseInt(TextUtils.isEmpty(blog.getPraiseFlag()) ? "0"
                : blog.getPraiseFlag());
        praiseCount = praiseCount - 1 < 0 ? 0 : praiseCount - 1;
        blog.setPraiseFlag(String.valueOf(praiseCount));
        String username = CurrentUserManager.getCurrentUser().getNickName();
        BlogPraiseUser newPriase = findSelfPraise();
        // Removes from this.blog's list, which is the same object as the parameter when called
        // from togglePraise.
        if (newPriase != null) {
            this.blog.getPraiseList().remove(newPriase);
        }

        PraiseCollectionStore.remove(blog.getBlogId());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }

        BasePraiseOrder.PraiseData param = new BasePraiseOrder.PraiseData();
        param.fromIya = CurrentUserManager.getCurrentUser().getIya();
        param.id = blog.getBlogId();

        OrderData praiseOrder = new OrderData(CurrentUserManager.getCurrentUser().getIya(), PraiseCancelOrder.class.getName(),
                ApiUrls.BLOG_API_URL + "cancelpraise", GsonUtils.getGson().toJson(param));
        praiseOrder.setOppositeUrlApi(ApiUrls.BLOG_API_URL + "praise");
        OrderManager.getInstance().addTask(praiseOrder);
    }

    /**
     * Chooses praise or unpraise from PraiseCollectionStore, not from the button state. Unpraising
     * waits for confirmation in a YesNoDialog; praising plays the button animation at once. Posts
     * whose srcType is not "0" and whose index type is "0" use the public endpoints, the rest the
     * blog endpoints.
     */
    private void togglePraise() {
        String blogId = blog.getBlogId();
        if (PraiseCollectionStore.contains(blogId)) {
            YesNoDialog dialog = new YesNoDialog(getContext());
            dialog.setTitle(LibApplication.getStringRes(R.string.miss_praise));
            dialog.setListener(new YesNoDialog.OnYesNoListener() {
                @Override
                public void onConfirm(YesNoDialog dialog) {
                    if (blog.getSrcType().equals("0")) {
                        removePraise(blog);
                    } else if (blog.getIndexInfo().getType().equals("0")) {
                        removePubPraise(blog);
                    } else {
                        removePraise(blog);
                    }
                }

                @Override
                public void onCancel(YesNoDialog dialog) {
                }
            });
            dialog.show();
        } else {
            if (blog.getSrcType().equals("0")) {
                addPraise(blog);
                ViewAnimUtil.play(praiseButton);
            } else if (blog.getIndexInfo().getType().equals("0")) {
                addPubPraise(blog);
                ViewAnimUtil.play(praiseButton);
            } else {
                addPraise(blog);
                ViewAnimUtil.play(praiseButton);
            }
        }
    }

    /**
     * 公开指向
     */
    private void addPubPraise(final BlogItem blog) {
        // Same local update as addPraise, but queues the pub_praise order with pub_cancel_praise
        // as the opposite and refreshes only homeAdapter.
        int praiseCount = Integer.parseInt(TextUtils.isEmpty(blog.getPraiseFlag()) ? "0"
                : blog.getPraiseFlag());
        praiseCount = praiseCount + 1;
        blog.setPraiseFlag(String.valueOf(praiseCount));
        UserInfo user = CurrentUserManager.getCurrentUser();
        BlogPraiseUser added = findSelfPraise();
        List<BlogPraiseUser> praises = blog.getPraiseList();
        if (added == null && praises.size() < 9) {
            added = new BlogPraiseUser();
            added.setNickName(user.getNickName());
            added.setPhoto(user.getPhoto());
            added.setSex(user.getSex());
            praises.add(added);
        }
        PraiseCollectionStore.add(blog.getBlogId());

        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }

        BasePraiseOrder.PraiseData param = new BasePraiseOrder.PraiseData();
        param.fromIya = CurrentUserManager.getCurrentUser().getIya();
        param.id = blog.getBlogId();

        OrderData praiseOrder = new OrderData(CurrentUserManager.getCurrentUser().getIya(), PraiseOrder.class.getName(),
                ApiUrls.PUB_API_URL + "pub_praise", GsonUtils.getGson().toJson(param));
        praiseOrder.setOppositeUrlApi(ApiUrls.PUB_API_URL + "pub_cancel_praise");

        OrderManager.getInstance().addTask(praiseOrder);

    }

    private void showMoreMenu() {
        // Mode "1" when the current user owns the indexed post, "2" otherwise;
        // FriendCircleOtherPopup receives it.
        final String operateMode = blog.getIndexInfo().getOwner()
                .equals(CurrentUserManager.getCurrentUser().getIya()) ? "1"
                : "2";

        FriendCircleOtherPopup popup = new FriendCircleOtherPopup(getContext(), operateMode,
                new FriendCircleOtherPopup.PopupActionListener() {

                    @Override
                    public void onDeleteClick(FriendCircleOtherPopup popup) {
                        // Index type "0" with srcType "0", and any other index type, use
                        // deleteBlog; index type "0" with another srcType uses deleteComment when
                        // a title exists, else deleteReview, both keyed by siteId.
                        if (blog.getIndexInfo().getType().equals("0")) {
                            if (blog.getSrcType().equals("0")) {
                                deleteBlog(blog.getBlogId());
                            } else {
                                if (blog.getTitle() != null) {
                                    deleteComment(CurrentUserManager.getCurrentUser().getAya(),
                                            blog.getUserType(), blog.getBlogId(), blog.getSiteId());
                                } else {
                                    deleteReview(blog.getBlogId(), blog.getSiteId());
                                }
                            }
                        } else {
                            deleteBlog(blog.getBlogId());
                        }

                        // The popup closes at once; the row goes away only when DeleteBlogListener
                        // is called after the request succeeds.
                        popup.dismiss();
                    }

                    @Override
                    public void onComplainClick(FriendCircleOtherPopup popup) {
                        Intent it = new Intent(getContext(), ReportActivity.class).setFlags(0);
                        it.putExtra("friend_blog", blog);
                        getContext().startActivity(it);
                        popup.dismiss();
                    }
                });
        // Anchored to the host BaseActivity's content view.
        popup.showFullWidthDropDown(((BaseActivity) getContext()).getContentView());
    }

    /**
     * 公开指向
     */
    private void removePubPraise(BlogItem blog) {
        // Public counterpart of removePraise: same clamped decrement and list removal, queues
        // pub_cancel_praise with pub_praise as the opposite, and refreshes only homeAdapter.
        int praiseCount = Integer.parseInt(TextUtils.isEmpty(blog.getPraiseFlag()) ? "0"
                : blog.getPraiseFlag());
        praiseCount = praiseCount - 1 < 0 ? 0 : praiseCount - 1;
        blog.setPraiseFlag(String.valueOf(praiseCount));
        String username = CurrentUserManager.getCurrentUser().getNickName();
        BlogPraiseUser newPriase = findSelfPraise();
        if (newPriase != null) {
            blog.getPraiseList().remove(newPriase);
        }

        PraiseCollectionStore.remove(blog.getBlogId());

        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }

        BasePraiseOrder.PraiseData param = new BasePraiseOrder.PraiseData();
        param.fromIya = CurrentUserManager.getCurrentUser().getIya();
        param.id = blog.getBlogId();

        OrderData praiseOrder = new OrderData(CurrentUserManager.getCurrentUser().getIya(), PraiseCancelOrder.class.getName(),
                ApiUrls.PUB_API_URL + "pub_cancel_praise", GsonUtils.getGson().toJson(param));
        praiseOrder.setOppositeUrlApi(ApiUrls.PUB_API_URL + "pub_praise");
        OrderManager.getInstance().addTask(praiseOrder);
    }

    /**
     * Finds the current user's entry in the bound post's praise list by matching both nickname and
     * photo, since entries added by addPraise carry only nickname, photo and sex; returns the
     * first match or null.
     */
    private BlogPraiseUser findSelfPraise() {
        BlogPraiseUser newPriase = null;
        for (BlogPraiseUser praise : blog.getPraiseList()) {
            if (TextUtils.equals(praise.getNickName(), CurrentUserManager.getCurrentUser().getNickName())
                    && TextUtils.equals(praise.getPhoto(), CurrentUserManager.getCurrentUser().getPhoto())) {
                newPriase = praise;
                break;
            }
        }
        return newPriase;

    }

    /**
     * Measures the thousand_praise string with praiseNumView's paint on first use and caches it,
     * so praiseNumView has to be inflated first. It serves as the suffix width in each two-line
     * fit test.
     */
    private int getMorePeopleLength() {
        if (morePeopleLength == 0) {
            String morePeople = LibApplication.getStringRes(R.string.thousand_praise);

            morePeopleLength = (int) Layout.getDesiredWidth(morePeople, 0, morePeople.length(),
                    praiseNumView.getPaint());
        }
        return morePeopleLength;
    }

    /**
     * Times of the last two calls to throttleClick, oldest first; both start at 0, so the first
     * click passes.
     */
    long[] clickTimes = new long[2];

    /**
     * Records the current click and accepts it only if the previous one was more than 500 ms
     * earlier. Clicks at 1000 and 1300 leave [1000, 1300], and 1000 is not below 800, so the
     * second is rejected; a click at 2000 gives [1300, 2000] and 1300 < 1500 passes. A rejected
     * click still shifts the array, so steady fast tapping keeps being rejected.
     */
    private boolean throttleClick() {
        int REPEAT_MIN_INTERNAL = 500;
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        return clickTimes[0] < SystemClock.uptimeMillis() - REPEAT_MIN_INTERNAL;
    }

    /**
     * Routes taps on the row's buttons and text by view id; R.id values work as case labels only
     * while they are compile-time constants, as in an application module.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (blog == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.circle_more:
                    showMoreMenu();
                    break;

                case R.id.tv_praise_count: {
                    togglePraise();
                    break;
                }

                // The three entry points share the 500 ms throttle so a double tap opens the
                // comment screen once.
                case R.id.tv_review_count:
                case R.id.review_layout:
                case R.id.watch_all_review:
                    if (throttleClick()) {
                        openComments(blog);
                    }
                    break;

                case R.id.tv_content_share:
                    // 分享的内容
                    BlogItem share = blog;
                    final Intent intent = new Intent();
                    String url = "";

                    // Own posts and indexed type "0" posts share the blog share URL; other indexed
                    // posts use the index URL; the post id is appended to either base.
                    if (blog.getSrcType().equals("0")) {
                        url = ApiUrls.SHARE_BLOG_URL + share.getBlogId();
                    } else {
                        if (blog.getIndexInfo().getType().equals("0")) {
                            url = ApiUrls.SHARE_BLOG_URL + share.getBlogId();
                        } else {
                            url = ApiUrls.SHARE_INDEX_URL + share.getBlogId();
                        }
                    }

                    intent.setClass(getContext(), ShareInfoActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("blog_id", share.getBlogId());
                    intent.putExtra("share_title", share.getContext());
                    // The first photo's URL becomes the share image; a post without photos sends
                    // an empty string.
                    intent.putExtra("share_photo_url",
                            (share.getPhotos().size() == 0) ? "" : share.getPhotos().get(0).getUrl());
                    intent.putExtra("share_from_friend_circle", "1");
                    intent.putExtra("share_blog_url", url);
                    getContext().startActivity(intent);
                    break;

                case R.id.layout_num:

                    // Follows the same routing as the praise endpoints: only posts whose srcType
                    // is not "0" and whose index type is "0" use PraiseMediaListActivity.
                    if (blog.getSrcType().equals("0")) {
                        Intent intent1 = new Intent(getContext(), PraiseListActivity.class);
                        intent1.putExtra("blog_id", blog.getBlogId());
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent1);
                    } else {
                        if (blog.getIndexInfo().getType().equals("0")) {
                            Intent intent1 = new Intent(getContext(), PraiseMediaListActivity.class);
                            intent1.putExtra("blog_id", blog.getBlogId());
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getContext().startActivity(intent1);
                        } else {
                            Intent intent1 = new Intent(getContext(), PraiseListActivity.class);
                            intent1.putExtra("blog_id", blog.getBlogId());
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getContext().startActivity(intent1);
                        }
                    }

                    break;

                // This view is filled only for posts with no photos and no siteId, so its full
                // text is the post's own text.
                case R.id.plain_text_content:
                    Intent intent41 = new Intent(getContext(), FullTextActivity.class);
                    intent41.putExtra("text_content", blog.getContext());
                    intent41.putExtra("who_name", blog.getUserInfo().getNickName());
                    getContext().startActivity(intent41);
                    break;

                case R.id.tv_content:
                    // Opens the same text that setGeneralData put in contentView: the post text
                    // when there are photos, otherwise the index describe text; both siteId
                    // branches send the same extras.
                    if (blog.getPhotos().size() > 0) {
                        Intent intent4 = new Intent(getContext(), FullTextActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent4.putExtra("text_content", blog.getContext());
                        intent4.putExtra("who_name", blog.getUserInfo().getNickName());
                        getContext().startActivity(intent4);
                    } else {
                        if (blog.getSiteId() != null) {
                            Intent intent4 = new Intent(getContext(), FullTextActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent4.putExtra("text_content", blog.getIndexInfo().getDescribe());
                            intent4.putExtra("who_name", blog.getUserInfo().getNickName());
                            getContext().startActivity(intent4);
                        } else {
                            Intent intent4 = new Intent(getContext(), FullTextActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent4.putExtra("text_content", blog.getIndexInfo().getDescribe());
                            intent4.putExtra("who_name", blog.getUserInfo().getNickName());
                            getContext().startActivity(intent4);
                        }

                    }

                    break;
            }

        }
    };

    /**
     * Sets plain text as the primary clip through the system clipboard service.
     */
    protected void copyToClipboard(String content) {
        ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                .setText(content);
    }

    /**
     * A long-press on either text view opens a copy, collect and report dialog. Returning true
     * consumes the long-press so no click follows, even when the dialog is not shown.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (blog == null) {
                return false;
            }
            if (v == contentView || v == plainContentView) {

                ChoiceDialog dlg = new ChoiceDialog<Object>(getContext(), new ItemSelectListener<Object>() {
                    @Override
                    public void onItemSelected(Dialog dialog, PopupWindow popup, int position, String text,
                            String value, long id, Object data) {
                        // position is the index of the selected item: 0 copy, 1 collect, 2 report,
                        // in the order given to setItems.
                        switch (position) {
                            case 0:
                                // Copies the text that is displayed: the post text when there are
                                // photos or no siteId, the index describe text otherwise.
                                if (blog.getPhotos().size() > 0) {
                                    copyToClipboard(blog.getContext());
                                } else {
                                    if (blog.getSiteId() != null) {
                                        copyToClipboard(blog.getIndexInfo().getDescribe());
                                    } else {
                                        copyToClipboard(blog.getContext());
                                    }
                                }

                                break;
                            case 1:
                                // Arguments map by position: current user id, "0", the index
                                // owner, the displayed text, then five empty strings.
                                if (blog.getPhotos().size() > 0) {
                                    collectBlog(CurrentUserManager.getCurrentUser().getIya(), "0",
                                            blog.getIndexInfo().getOwner(), blog.getContext(), "", "", "", "",
                                            "");
                                } else {
                                    if (blog.getSiteId() != null) {
                                        collectBlog(CurrentUserManager.getCurrentUser().getIya(), "0",
                                                blog.getIndexInfo().getOwner(), blog.getIndexInfo().getDescribe(), "", "",
                                                "", "", "");
                                    } else {
                                        collectBlog(CurrentUserManager.getCurrentUser().getIya(), "0",
                                                blog.getIndexInfo().getOwner(), blog.getContext(), "", "", "", "",
                                                "");
                                    }

                                }
                                break;
                            case 2:
                                getContext().startActivity(
                                        new Intent(getContext(), ReportActivity.class).putExtra("friend_blog",
                                                blog));
                                break;
                        }
                    }
                });
                dlg
                        .setTitleColor(getContext().getResources().getColor(R.color.notification_name));
                dlg.setTitle(getContext().getResources().getString(R.string.options));
                dlg.getListController()
                        .setTexts(new String[]{
                                getContext().getResources().getString(R.string.copy),
                                getContext().getResources().getString(R.string.collect),
                                getContext().getResources().getString(R.string.report)});
                // The dialog opens only while the adapter is enabled and then disables it, so a
                // second long-press before the next ACTION_UP reaches dispatchTouchEvent shows
                // nothing. With neither adapter set the dialog is never shown.
                if (adapter != null) {
                    if (adapter.isEnabled()) {
                        adapter.setEnabled(false);
                        dlg.show();
                    }
                } else if (homeAdapter != null) {
                    if (homeAdapter.isEnabled()) {
                        homeAdapter.setEnabled(false);
                        dlg.show();
                    }
                }
            }
            return true;
        }
    };

    /**
     * Uploads a store record whose arguments go in order into AyaRecord and MediaData; the
     * response is cast to StoreListModel for both outcomes.
     */
    protected void collectBlog(String fromIya, String toIya, String type, String multiPics,
            String title, String fileId, String url, String position, String vedioPic) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            NewsApi.uploadStore(
                    new AyaRecord(
                            fromIya,
                            toIya,
                            new MediaData(
                                    type,
                                    multiPics,
                                    title,
                                    fileId,
                                    url,
                                    position,
                                    vedioPic))).execute(
                            ((BaseActivity) getContext()).addCallback(new RequestCallback() {
                                @Override
                                public void onRequestSuccess(BaseResponse result) {
                                    onCollectSuccess((StoreListModel) result);
                                    ((BaseActivity) getContext()).removeCallback(this);
                                }

                                @Override
                                public void onRequestFailure(BaseResponse result) {
                                    onCollectFailure((StoreListModel) result);
                                    ((BaseActivity) getContext()).removeCallback(this);
                                }
                            }));
        }
    }

    /**
     * Shows a toast and reports one newly collected item to the listener.
     */
    private void onCollectSuccess(StoreListModel model) {
        ToastUtils.showToast(R.string.collect_succeed);
        if (collectNumberListener != null) {
            collectNumberListener.onCollectNumberChanged(1);
        }
    }

    private void onCollectFailure(StoreListModel model) {
        ToastUtils.showToast(R.string.collect_failure);
    }

    /**
     * Completes a bindBlogWithAnimation bind once; the flag is cleared after rebind, so a second
     * call does nothing.
     */
    public final void refreshIfNeeded() {
        if (bindPending) {
            rebind();
            bindPending = false;
        }
    }

    /**
     * Fast bind: shows the avatar through ImageLoader.displayImage and records whether it
     * succeeded, and shows the raw nickname with no time; refreshIfNeeded later supplies the rest
     * through rebind.
     */
    public void bindBlogWithAnimation(BlogItem blog1, int position, FriendCircleAdapter adapter,
            com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter adapter1) {

        if (adapter != null) {
            this.adapter = adapter;
        } else if (adapter1 != null) {
            this.homeAdapter = adapter1;
        }

        this.blog = blog1;

        // Set before any view work so that refreshIfNeeded will complete this bind.
        bindPending = true;

        this.position = position;
        avatarLoaded = ImageLoader.displayImage(avatarView,
                UploadResponse.buildUrl(blog.getUserInfo()
                        .getPhoto()), avatarWidth,
                avatarHeight,
                "1".equals(blog1.getUserInfo().getSex()) ? R.drawable.icon_women_default
                        : R.drawable.icon_man_default, false);
        nameView.setText(blog1.getUserInfo().getNickName());
        setGeneralData(blog1);
    }

    /**
     * Binds what both bind paths share: location, share button, post text, praise summary, praise
     * button state and reviews.
     */
    private void setGeneralData(BlogItem blog1) {

        // 位置
        if (TextUtils.isEmpty(blog1.getPosition())) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(blog1.getPosition());
        }
        // 分享显示
        if (CurrentUserManager.getCurrentUser().getIya().equals(blog1.getOwner())) {
            shareButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(blog1.getVideo())) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(blog1.getVideo()) && blog1.getPhotos().size() > 0) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    if (blog1.getIndexInfo().getType().equals("1") && blog1.getSiteId() != null) {
                        shareButton.setVisibility(View.VISIBLE);
                    } else {
                        if (TextUtils.isEmpty(blog1.getContext())) {
                            shareButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // 动态内容
        boolean play = false;
        // Posts with photos show their text in contentView; text-only posts use contentView for
        // the index describe text when siteId is set, and plainContentView for their own text
        // otherwise.
        if (blog1.getPhotos().size() > 0) {
            // 如果图片没有文字 则不显示tvContent
            if (!StringUtils.isEmpty(blog1.getContext())) {
                contentView.setVisibility(View.VISIBLE);
                plainContentView.setVisibility(View.GONE);
                contentView.setText(blog1.getContext());
                contentView.invalidate();
            } else {
                contentView.setVisibility(View.GONE);
                plainContentView.setVisibility(View.GONE);
            }

            for (PhotoResultInfo i : blog1.getPhotos()) {
                List<BlogPhotoTag> tags = i.getTagList();

                if (tags != null && tags.size() >= 1) {
                    for (BlogPhotoTag tag : tags) {
                        if ("1".equals(tag.getType()) || "0".equals(tag.getType())) {
                            play = true;
                            break;
                        }
                    }
                    if (play) {
                        break;
                    }
                }
            }

        } else {
            contentView.setVisibility(View.GONE);
            plainContentView.setVisibility(View.GONE);
            // 公开指向
            if (blog1.getSiteId() != null) {
                if (!TextUtils.isEmpty(blog1.getIndexInfo().getDescribe())) {
                    contentView.setVisibility(View.VISIBLE);
                    plainContentView.setVisibility(View.GONE);
                    contentView.setText(blog1.getIndexInfo().getDescribe());
                } else {
                    contentView.setVisibility(View.GONE);
                    plainContentView.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(blog1.getContext())) {
                    plainContentView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    plainContentView.setText(blog1.getContext());
                } else {
                    plainContentView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                }
            }
        }

        // 点赞
        int praiseCount = Integer.parseInt(blog1.getPraiseFlag());
        // Unlike addPraise, this parse has no empty-string fallback, so praiseFlag has to hold a
        // number here.
        if (praiseCount == 0) {
            findViewById(R.id.layout_num).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_num).setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            String name = null;
            int praiseSize = blog1.getPraiseList().size();
            if (praiseSize > 0) {
                for (int i = 0; i < praiseSize; i++) {
                    name = blog1.getPraiseList().get(i).getNickName();
                    // An entry matching the current user's nickname marks the post in
                    // PraiseCollectionStore, so a praise already in the list selects the button
                    // below.
                    if (TextUtils.equals(name, CurrentUserManager.getCurrentUser().getNickName())) {
                        PraiseCollectionStore.add(blog1.getBlogId());
                    }
                    sb.append(name);
                    sb.append(", ");
                }
                // Drops the final ", "; praiseSize > 0 guarantees there is one.
                sb.setLength(sb.length() - 2);
                showPraiseText(sb.toString(), praiseCount, blog1.getPraiseList());
            } else {
                findViewById(R.id.layout_num).setVisibility(View.GONE);
            }
        }

        String blogId = blog1.getBlogId();
        // The button follows the store, which the loop above may just have updated.
        if (PraiseCollectionStore.contains(blogId)) {
            praiseButton.setSelected(true);
        } else {
            praiseButton.setSelected(false);
        }

        bindReviews(blog1);
    }

    /**
     * Replaces the avatar with the transparent drawable; the next bind loads a new one.
     */
    public void clearAvatar() {
        avatarView.setImageResource(R.drawable.transparent);
    }

    /**
     * Fits the praise names into two lines of praiseNumView. The line width is the screen width
     * minus 40 dp: on a 1080 px screen at 3x density that is 1080 - 120 = 960, so the budget is
     * 1920 px. Above 9 praises the count suffix is always added; if names plus the thousand_praise
     * width exceed the budget, showPraiseSummary trims the names.
     */
    public void showPraiseText(String praiseText, int praiseCount, List<BlogPraiseUser> praiseList) {
        int screenWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40.0F);
        int praiseStrLength = praiseText.length();

        int praiseTextLength = (int) Layout.getDesiredWidth(praiseText, 0, praiseStrLength,
                praiseNumView.getPaint());
        if (praiseCount > 9) {
            String string = LibApplication.getStringRes(R.string.wait) + praiseCount
                    + LibApplication.getStringRes(R.string.people_praise);
            if (getMorePeopleLength() + praiseTextLength < screenWidth * 2) {
                praiseNumView.setText(praiseText + string);
            } else {
                showPraiseSummary(screenWidth, praiseTextLength, praiseStrLength, praiseList,
                        string);
            }

        } else {
            // At 9 or fewer, the suffix appears only when the names alone overflow two lines and
            // have to be trimmed.
            if (screenWidth * 2 < praiseTextLength) {
                String string = LibApplication.getStringRes(R.string.wait) + praiseCount
                        + LibApplication.getStringRes(R.string.people_praise);
                showPraiseSummary(screenWidth, praiseTextLength, praiseStrLength, praiseList,
                        string);
            } else {
                praiseNumView.setText(praiseText);
            }
        }
    }

    /**
     * Completes a fast bind. It loads the avatar from the network if the cached display missed,
     * shows the friend's display name when it differs from the nickname, sets the time and
     * rebinds the reviews.
     */
    protected void rebind() {
        if (!avatarLoaded) {
            ImageLoader.showImage(avatarView,
                    UploadResponse.buildUrl(blog
                            .getUserInfo().getPhoto()), avatarWidth,
                    avatarHeight);
        }

        FriendList.Friend friendData = FriendManager.getFriendById(blog.getIndexInfo().getOwner());

        if (friendData != null) {
            String newName = blog.getUserInfo().getNickName();
            String remark = friendData.getDisplayName();
            if (!StringUtils.isEqual(newName, remark)) {
                nameView.setText(remark);
            }
        }

        // Index type "0" posts take the post's own time, others the index info time; bindBlog uses
        // the same rule.
        if (blog.getIndexInfo().getType().equals("0")) {
            TimeUtils.setDateLabel(blog.getTime(), timeView);
        } else {
            TimeUtils.setDateLabel(blog.getIndexInfo().getTime(), timeView);
        }

        bindReviews(blog);
    }

    /**
     * Full bind. A friend's display name (remark, else nickname) replaces the nickname, and
     * bindPending is cleared so a pending fast bind is not replayed.
     */
    public void bindBlog(final BlogItem blog1, int position, FriendCircleAdapter adapter,
            com.galrarel.android.hotchat.activity.home_page.FriendCircleAdapter adapter1) {

        if (adapter != null) {
            this.adapter = adapter;
        } else if (adapter1 != null) {
            this.homeAdapter = adapter1;
        }
        this.blog = blog1;
        bindPending = false;
        this.position = position;
        // Unlike the fast bind, this always loads with showImage, with the sex-based placeholder.
        ImageLoader.showImage(
                avatarView,
                UploadResponse.buildUrl(blog.getUserInfo()
                        .getPhoto()), avatarWidth,
                avatarHeight,
                "1".equals(blog1.getUserInfo().getSex()) ? R.drawable.icon_women_default
                        : R.drawable.icon_man_default);

        // The nickname is the fallback when the owner is not in FriendManager's list.
        String local = blog1.getUserInfo().getNickName();

        FriendList.Friend friendData = FriendManager.getFriendById(blog1.getIndexInfo().getOwner());

        String remark;
        if (friendData == null) {
            remark = local;
        } else {
            remark = friendData.getDisplayName();
        }

        nameView.setText(remark);

        // 发布消息的时间
        if (blog1.getIndexInfo().getType().equals("0")) {
            TimeUtils.setDateLabel(blog1.getTime(), timeView);
        } else {
            TimeUtils.setDateLabel(blog1.getIndexInfo().getTime(), timeView);
        }

        setGeneralData(blog1);
    }

    public void onRecycle() {
    }

    /**
     * Re-enables the adapter on each finger release inside the row, lifting the block set when the
     * long-press dialog opened; the friend-circle adapter takes precedence. The event is always
     * passed on to super, so children still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (adapter != null) {
                    adapter.setEnabled(true);
                } else {
                    if (homeAdapter != null) {
                        homeAdapter.setEnabled(true);
                    }
                }

                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        // Resolves the child views after inflation; binds and listeners read these fields, so
        // binding before this runs would hit null views.
        super.onFinishInflate();
        avatarView = (RoundImageView) findViewById(R.id.iv_friend_blog_photo);
        nameView = (TextView) findViewById(R.id.tv_friend_blog_name);
        timeView = (TextView) findViewById(R.id.tv_friend_blog_time);
        locationView = (TextView) findViewById(R.id.tv_friend_blog_location);
        contentView = (EmoticonTextView) findViewById(R.id.tv_content);
        plainContentView = (EmoticonTextView) findViewById(R.id.plain_text_content);
        praiseNumView = (TextView) findViewById(R.id.praise_num);
        watchAllReviewView = (TextView) findViewById(R.id.watch_all_review);
        // Five slots, matching the total above which bindReviews shows the watch-all link.
        reviewViews = new EmoticonTextView[5];
        reviewViews[0] = (EmoticonTextView) findViewById(R.id.review_one);
        reviewViews[1] = (EmoticonTextView) findViewById(R.id.review_two);
        reviewViews[2] = (EmoticonTextView) findViewById(R.id.review_three);
        reviewViews[3] = (EmoticonTextView) findViewById(R.id.review_four);
        reviewViews[4] = (EmoticonTextView) findViewById(R.id.review_five);
        praiseButton = (ImageButton) findViewById(R.id.tv_praise_count);
        reviewButton = (ImageButton) findViewById(R.id.tv_review_count);
        shareButton = (ImageButton) findViewById(R.id.tv_content_share);

        // Most interactive children share clickListener, which dispatches on view id; only the two
        // text views get the long-press listener.
        praiseButton.setOnClickListener(clickListener);
        reviewButton.setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);
        plainContentView.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        findViewById(R.id.circle_more).setOnClickListener(clickListener);
        watchAllReviewView.setOnClickListener(clickListener);
        contentView.setOnLongClickListener(longClickListener);
        plainContentView.setOnLongClickListener(longClickListener);
        findViewById(R.id.layout_num).setOnClickListener(clickListener);
        findViewById(R.id.review_layout).setOnClickListener(clickListener);
        // Opens the post owner's profile through FriendProfileOpener with UserInfo2(3, null, owner
        // id).
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendProfileOpener.openFriendProfile(new UserInfo2(3, null, blog
                                .getIndexInfo().getOwner()),
                        new FriendProfileOpener.ContextFriendCallback(getContext()));
            }
        });

    }

    /**
     * Listener for successful deletes; it receives the row position, not the post id.
     */
    public void setOnDeleteBlogListener(DeleteBlogListener deleteBlogListener) {
        this.deleteBlogListener = deleteBlogListener;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;

    }

    public void setUpdateCollectNumberRequestListener(
            CollectNumberListener collectNumberListener) {
        this.collectNumberListener = collectNumberListener;
    }

}

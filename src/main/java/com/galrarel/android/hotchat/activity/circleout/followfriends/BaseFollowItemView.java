/*
 * A feed-item row that shows one followed user's post: avatar, name, time, location, text, share
 * and income markers, up to five comment lines and the names of users who liked it. A bind call
 * stores the FeedItem, its list position and the adapter whose enabled flag gates long-press
 * dialogs. bindBlog defers part of the work to bindIfNeeded, while bindBlogCompact does it at
 * once. One shared click listener and one long-click listener route taps to other activities, to
 * like or unlike toggles queued through OrderManager, to a bookmark request, or to a delete
 * request whose result goes to the registered delete listener.
 */
package com.galrarel.android.hotchat.activity.circleout.followfriends;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.adapter.FollowFriendsAdapter;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.circleout.CommentMediaActivity;
import com.galrarel.android.hotchat.activity.circleout.PraiseMediaListActivity;
import com.galrarel.android.hotchat.activity.circleout.PubHomPageActivity;
import com.galrarel.android.hotchat.activity.circleout.ShareInfoActivity;
import com.galrarel.android.hotchat.activity.circleout.WebViewCircleActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.activity.friendscircle.FullTextActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.activity.friendscircle.ui.FriendCircleOtherPopup;
import com.galrarel.android.hotchat.core.cache2.PraiseCollectionStore;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.AyaRecord;
import com.galrarel.android.hotchat.core.model.News.FollowPersonsModel;
import com.galrarel.android.hotchat.core.model.News.StoreListModel;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonTextView;
import com.galrarel.android.hotchat.lib.util.StringUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ViewAnimUtil;
import com.galrarel.android.hotchat.lib.widget.RoundImageView;
import com.galrarel.android.hotchat.lib.widget.ColoredClickSpan;
import com.galrarel.android.hotchat.server.order.OrderManager;
import com.galrarel.android.hotchat.server.order.OrderData;
import com.galrarel.android.hotchat.server.order.impl.BasePraiseOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseCancelOrder;
import com.galrarel.android.hotchat.server.order.impl.PraiseOrder;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * onFinishInflate must run before any bind call, because every bind and click path uses the child
 * views it looks up. The hosting context must be a BaseActivity for sharing, delete and bookmark
 * requests, and an Activity for opening post details.
 */
public class BaseFollowItemView extends LinearLayout {

    /**
     * Receives the delete result from requestFollowStatus. It is never null-checked, so it must be
     * set before the popup's delete action can run.
     */
    private OnDeleteFollowBlogListener deleteListener;
    /**
     * Set by bindBlog and cleared by bindBlogCompact and bindIfNeeded, so refreshBinding runs at
     * most once per bindBlog call.
     */
    private boolean needsBind;
    protected int itemPosition;
    /**
     * Result of ImageLoader.displayImage in bindBlog. refreshBinding loads the avatar again only
     * when this is false.
     */
    private boolean imageLoaded;
    protected FollowPersonsModel.FeedItem followData;
    protected TextView praiseListView;
    protected TextView nameView;
    protected TextView timeView;
    protected RoundImageView avatarImage;
    protected ImageButton praiseButton;
    protected ImageButton reviewButton;
    protected ImageButton shareButton;
    protected ImageButton moreButton;
    private EmoticonTextView contentView;
    protected TextView locationView;
    protected EmoticonTextView reviewOne;
    protected EmoticonTextView reviewTwo;
    protected EmoticonTextView reviewThree;
    protected EmoticonTextView reviewFour;
    protected EmoticonTextView reviewFive;
    protected TextView watchAllView;
    /**
     * The adapter's enabled flag acts as a one-shot gate for the long-press dialog. The long-click
     * listener clears it and dispatchTouchEvent sets it again on each ACTION_UP.
     */
    protected FollowFriendsAdapter scrollState;
    private LinearLayout praiseLayout;

    /**
     * Passed unchanged as the source argument of NewsApi.deleteBlog when the user deletes from the
     * more-options popup.
     */
    private String sourceId = "024";
    /**
     * After setGeneralData this refers to the bound FeedItem's own praise list, not a copy, so
     * praiseBlog and cancelPraise change the item's data directly. Later rebinds therefore show
     * the user's own like.
     */
    private List<FollowPersonsModel.PraiseUser> praiseList;
    public BaseFollowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a comment line with clickable nicknames. The branch is chosen by whether the target
     * profile has a photo: if it does, the line is a reply with two links; if not, it is a plain
     * comment with one link. A missing message is replaced by the report_pic string. The reply
     * branch tests only for null, while the plain branch also treats an empty message as missing.
     */
    private SpannableString buildReviewText(final FollowPersonsModel.ReviewItem reviewItem) {
        SpannableString retSpan = null;
        if (reviewItem.getToProfile().getPhoto() != null) {
            String reviewInfo = null;
            if (reviewItem.getMessage() != null) {
                // Text is the sender's nickname, then the reply string formatted with the target's
                // nickname, then the space string, then the message body.
                reviewInfo = reviewItem.getFromProfile().getNickname()
                        + LibApplication.getStringFormat(R.string.reply, reviewItem.getToProfile().getNickname())
                        + LibApplication.getStringRes(R.string.space)
                        + reviewItem.getMessage();
            } else {
                reviewInfo = reviewItem.getFromProfile().getNickname()
                        + LibApplication.getStringFormat(R.string.reply, reviewItem.getToProfile().getNickname())
                        + LibApplication.getStringRes(R.string.space)
                        + LibApplication.getStringRes(R.string.report_pic);
            }
            retSpan = new SpannableString(reviewInfo);
            // Tapping the sender's nickname opens that user's home page with a UserInfo2 built
            // from the sender's id, nickname, photo and sex. FLAG_ACTIVITY_SINGLE_TOP reuses the
            // page if it is already on top.
            ColoredClickSpan fromSpan = new ColoredClickSpan(getContext().getResources().getColor(R.color.friend_circle_blue), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), FriendHomePageActivity.class);
                    UserInfo2 friend = new UserInfo2(reviewItem.getFromUser(), reviewItem.getFromProfile().getNickname(), reviewItem.getFromProfile().getPhoto(), reviewItem.getFromProfile().getSex());
                    intent.putExtra("key_data", friend);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().startActivity(intent);
                    view.invalidate();
                }
            });
            // The sender link covers characters 0 up to nickname length + 1, one character past
            // the nickname. For a sender "ab" the span is [0, 3). SPAN_EXCLUSIVE_INCLUSIVE lets
            // the span grow if text is inserted at its end.
            retSpan.setSpan(fromSpan, 0, reviewItem.getFromProfile().getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ColoredClickSpan toSpan = new ColoredClickSpan(getContext().getResources().getColor(R.color.friend_circle_blue), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), FriendHomePageActivity.class);
                    UserInfo2 friend = new UserInfo2(reviewItem.getToUser(), reviewItem.getToProfile().getNickname(), reviewItem.getToProfile().getPhoto(), reviewItem.getToProfile().getSex());
                    intent.putExtra("key_data", friend);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().startActivity(intent);
                    view.invalidate();
                }
            });
            // The target link starts where the sender link ends and is two characters longer than
            // the target nickname. For sender "ab" and target "cd", the span is [3, 7).
            retSpan.setSpan(toSpan, reviewItem.getFromProfile().getNickname().length() + 1, reviewItem.getFromProfile().getNickname().length() + reviewItem.getToProfile().getNickname().length() + 3, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            String reviewInfo = null;
            if (!StringUtils.isEmpty(reviewItem.getMessage())) {
                // In the plain-comment branch the nickname and body are separated by one literal
                // space, not the space resource used in the reply branch.
                reviewInfo = reviewItem.getFromProfile().getNickname() + " " + reviewItem.getMessage();
            } else {
                reviewInfo = reviewItem.getFromProfile().getNickname() + " " + LibApplication.getStringRes(R.string.report_pic);
            }
            retSpan = new SpannableString(reviewInfo);
            ColoredClickSpan fromSpan = new ColoredClickSpan(getContext().getResources().getColor(R.color.friend_circle_blue), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), FriendHomePageActivity.class);
                    UserInfo2 friend = new UserInfo2(reviewItem.getFromUser(), reviewItem.getFromProfile().getNickname(), reviewItem.getFromProfile().getPhoto(), reviewItem.getFromProfile().getSex());
                    intent.putExtra("key_data", friend);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().startActivity(intent);
                    view.invalidate();
                }
            });
            // In the plain-comment branch the link covers exactly the nickname, [0, length),
            // without the extra character used in the reply branch.
            retSpan.setSpan(fromSpan, 0, reviewItem.getFromProfile().getNickname().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return retSpan;
    }


    /**
     * Long-pressing the post text opens an options dialog. Returning true consumes the long press,
     * so the same gesture does not also fire the content click that opens the full text.
     */
    private View.OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(getContext(), new ItemSelectListener<Object>() {
                @Override
                public void onItemSelected(Dialog dialog, PopupWindow popupWindow, int position, String text, String value, long id, Object data) {
                    FollowPersonsModel.FeedItem blogInfo = followData;
                    if (blogInfo != null) {
                        // Item positions match the text array set below: 0 copies the post text, 1
                        // bookmarks it, and 2 opens ReportActivity for the post owner.
                        switch (position) {
                            case 0:
                                copyToClipboard(blogInfo.getContext());
                                break;
                            case 1:
                                // Bookmarks the post as text only: edit type "0", the owner's id
                                // in the jsonType slot, and empty strings for every file field.
                                collectBlog(CurrentUserManager.getCurrentUser().getIya(),
                                        "0", blogInfo.getOwner(),
                                        blogInfo.getContext(),
                                        "", "", "", "", "");
                                break;
                            case 2:
                                Intent mIntent = new Intent(getContext(), ReportActivity.class).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mIntent.putExtra("iya", blogInfo.getIndexInfo().getOwner());
                                getContext().startActivity(mIntent);
                                break;
                        }
                    }
                }
            });
            dialog.setTitle(LibApplication.getStringRes(R.string.options));
            dialog.getListController().setTexts(new String[]{LibApplication.getStringRes(R.string.copy), LibApplication.getStringRes(R.string.store), LibApplication.getStringRes(R.string.report)});
            // The dialog opens only while the adapter is enabled, and disabling it first means a
            // second long press before the next ACTION_UP shows nothing. Whether or not the dialog
            // opens, the long press is still consumed.
            if (scrollState.isEnabled()) {
                scrollState.setEnabled(false);
                dialog.show();
            }
            return true;
        }
    };


    /**
     * One listener for all tappable child views, chosen by view identity. Nothing happens while no
     * post is bound.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (followData != null) {
                Intent intent = null;
                if (v == avatarImage) {
                    UserInfo2 friend = new UserInfo2(followData.getOwner());
                    friend.setNickName(followData.getUserInfo().getNickname());
                    friend.setGender(followData.getUserInfo().getPhoto());
                    // A user type of exactly "1" opens the public home page keyed by the index
                    // owner and the user type. Any other value, including empty or null, opens the
                    // friend home page with the UserInfo2 built above.
                    if (!StringUtils.isEmpty(followData.getUsrType()) && followData.getUsrType().equals("1")) {
                        intent = new Intent(getContext(), PubHomPageActivity.class);
                        intent.putExtra("usrid", followData.getIndexInfo().getOwner());
                        intent.putExtra("usertype", followData.getUsrType());
                    } else {
                        intent = new Intent(getContext(), FriendHomePageActivity.class);
                        intent.putExtra("key_data", friend);
                    }
                    getContext().startActivity(intent);
                } else if (v == praiseButton) {
                    // The like button toggles. If PraiseCollectionStore already holds this post
                    // id, unliking needs a yes/no confirmation. Otherwise the like is applied at
                    // once and the button plays its animation.
                    if (PraiseCollectionStore.contains(followData.getBlogId())) {
                        final YesNoDialog dialog = new YesNoDialog(getContext());
                        dialog.setTitle(LibApplication.getStringRes(R.string.miss_praise));
                        dialog.setListener(new YesNoDialog.OnYesNoListener() {
                            @Override
                            public void onConfirm(YesNoDialog arg0) {
                                cancelPraise(followData);
                            }

                            @Override
                            public void onCancel(YesNoDialog arg0) {
                            }
                        });
                        dialog.show();
                    } else {
                        praiseBlog(followData);
                        ViewAnimUtil.play(praiseButton);
                    }
                } else if (v == reviewButton) {
                    openBlogDetail(followData);
                } else if (v == moreButton) {
                    String owner = "2";
                    // The popup gets "1" when the post belongs to the current user (matched by the
                    // iya id) and "2" otherwise.
                    if (followData.getOwner().equals(CurrentUserManager.getCurrentUser().getIya()))
                        owner = "1";
                    else
                        owner = "2";

                    FriendCircleOtherPopup p = new FriendCircleOtherPopup(getContext(), owner, new FriendCircleOtherPopup.PopupActionListener() {
                        @Override
                        public void onDeleteClick(FriendCircleOtherPopup popup) {
                            // Despite its name, this sends the delete request for the post. The
                            // popup closes right away without waiting for the network result.
                            requestFollowStatus(followData.getBlogId(), sourceId);
                            popup.dismiss();
                        }

                        @Override
                        public void onComplainClick(FriendCircleOtherPopup popup) {

                            Intent mIntent = new Intent(getContext(), ReportActivity.class);
                            mIntent.putExtra("blog_id", followData.getBlogId());
                            mIntent.putExtra("owner", followData.getOwner());
                            getContext().startActivity(mIntent);

                            popup.dismiss();
                        }
                    });
                    // The popup is anchored to the activity's content view, so the context must be
                    // a BaseActivity.
                    p.showFullWidthDropDown(((BaseActivity) getContext()).getContentView());

                } else if (v == contentView) {

                    Intent mIntent = new Intent(getContext(), FullTextActivity.class);
                    mIntent.putExtra("text_content", followData.getContext());
                    getContext().startActivity(mIntent);

                } else if (v == praiseLayout) {
                    Intent mIntent = new Intent(getContext(), PraiseMediaListActivity.class);
                    mIntent.putExtra("blog_id", followData.getBlogId());
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().startActivity(mIntent);

                } else if (v == shareButton) {
                    // The public share URL is the fixed share prefix followed by the post id.
                    String shareBlogUrl = ApiUrls.SHARE_BLOG_URL + followData.getBlogId();

                    Intent mIntent = new Intent();
                    mIntent.setClass(getContext(), ShareInfoActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mIntent.putExtra("blog_id", followData.getBlogId());
                    mIntent.putExtra("share_title", followData.getContext());

                    mIntent.putExtra("share_type", "10");

                    // A preview image is attached only when the post has photos, and only the
                    // first photo's URL is used.
                    if (followData.getPhotos().size() > 0) {
                        mIntent.putExtra("share_photo_url", followData.getPhotos().get(0).getUrl());
                    }

                    mIntent.putExtra("share_blog_url", shareBlogUrl);
                    getContext().startActivity(mIntent);
                }
            }
        }
    };

    /**
     * Target decode size for the avatar, 35 dp in both width and height, converted to pixels once
     * per view instance.
     */
    private int avatarSize = ScreenUtils.dpToPx(35.0F);
    private int avatarHeight = ScreenUtils.dpToPx(35.0F);

    /**
     * 首先解绑bitmap
     */
    public void clearAvatar() {
        // Resetting to the transparent drawable keeps a recycled row from showing the previous
        // post's avatar until the new one loads.
        avatarImage.setImageResource(R.drawable.transparent);
    }

    /**
     * Full bind. It loads the avatar with a default icon chosen by sex ("1" selects the women
     * icon, anything else the men icon) and records whether the load succeeded. It sets the raw
     * nickname and the general data. The friend display name, location, time and comments are left
     * for bindIfNeeded, so this must be followed by bindIfNeeded for the row to be complete.
     */
    public void bindBlog(FollowPersonsModel.FeedItem blog, int position, FollowFriendsAdapter scrollstate) {
        scrollState = scrollstate;
        followData = blog;
        needsBind = true;
        itemPosition = position;
        int defaultImageRes = "1".equals(blog.getUserInfo().getSex()) ? R.drawable.icon_women_default : R.drawable.icon_man_default;
        imageLoaded = ImageLoader.displayImage(
                avatarImage,
                UploadResponse.buildUrl(blog.getUserInfo().getPhoto()),
                avatarSize,
                avatarHeight, defaultImageRes, false);
        nameView.setText(blog.getUserInfo().getNickname());

        setGeneralData(blog);
    }

    public void copyToClipboard(String msg) {
        ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the setText method of android.content.ClipboardManager, which replaces the primary
        // clip with plain text.
        clip.setText(msg);
    }

    public void collectBlog(String iya,
                            String edType,
                            String jsonType,
                            String content,
                            String appDir,
                            String fileType,
                            String fileName,
                            String fileMd5,
                            String fileSize) {

        // Sends one bookmark record with its media fields in the given order. The callback is
        // registered with the hosting BaseActivity, and each outcome removes it again. Success
        // shows a toast and failure stays silent. Both paths cast the response to StoreListModel.
        NewsApi.uploadStore(new AyaRecord(iya,
                edType,
                new AyaRecord.MediaData(jsonType,
                        content,
                        appDir,
                        fileType,
                        fileName,
                        fileMd5,
                        fileSize)))
                .execute(((BaseActivity) getContext())
                        .addCallback(new RequestCallback() {
                            public void onCollectSucceeded(StoreListModel response) {
                                ToastUtils.showToast(R.string.collect_succeed);
                                ((BaseActivity) getContext()).removeCallback(this);
                            }

                            public void onCollectFailed(StoreListModel response) {
                                ((BaseActivity) getContext()).removeCallback(this);
                            }

                            @Override
                            public void onRequestFailure(BaseResponse response) {
                                onCollectFailed((StoreListModel) response);
                            }

                            @Override
                            public void onRequestSuccess(BaseResponse response) {
                                onCollectSucceeded((StoreListModel) response);
                            }
                        }));
    }

    /**
     * 绑定数据
     */
    public final void bindIfNeeded() {
        // Clearing the flag after refreshBinding makes repeated calls cheap until bindBlog sets it
        // again. After bindBlogCompact this does nothing.
        if (needsBind) {
            refreshBinding();
            needsBind = false;
        }
    }

    /**
     * Eager bind that leaves nothing for bindIfNeeded. It always starts a fresh avatar load, shows
     * the friend display name when the owner is in the friend list, sets the time label, then
     * applies the general data. Unlike refreshBinding, it does not re-bind comments beyond what
     * setGeneralData does.
     */
    public void bindBlogCompact(FollowPersonsModel.FeedItem blog, int position, FollowFriendsAdapter scrollstate) {
        scrollState = scrollstate;
        followData = blog;
        needsBind = false;
        itemPosition = position;
        if ("1".equals(blog.getUserInfo().getSex())) {
            ImageLoader.showImage(
                    avatarImage,
                    UploadResponse.buildUrl(blog.getUserInfo().getPhoto()),
                    ScreenUtils.dpToPx(35.0F),
                    ScreenUtils.dpToPx(35.0F),
                    R.drawable.icon_women_default);
        } else {
            ImageLoader.showImage(
                    avatarImage,
                    UploadResponse.buildUrl(blog.getUserInfo().getPhoto()),
                    ScreenUtils.dpToPx(35.0F),
                    ScreenUtils.dpToPx(35.0F),
                    R.drawable.icon_man_default);
        }
        // getFriendById is called twice, once to test for null and once to read the display name.
        String username = FriendManager.getFriendById(blog.getIndexInfo().getOwner()) == null ? blog.getUserInfo().getNickname()
                : FriendManager.getFriendById(blog.getIndexInfo().getOwner()).getDisplayName();
        nameView.setText(username);

        // Both branches set the same date label from the post time, whatever the index type.
        if (blog.getIndexInfo().getType().equals("0")) {
            TimeUtils.setDateLabel(blog.getTime(), timeView);
        } else {
            TimeUtils.setDateLabel(blog.getTime(), timeView);
        }

        setGeneralData(blog);
    }

    /**
     * Deferred half of bindBlog, called only through bindIfNeeded. It reads followData, so a bind
     * must come first.
     */
    protected void refreshBinding() {
        if (!imageLoaded) {
            ImageLoader.showImage(avatarImage, UploadResponse.buildUrl(followData.getUserInfo().getPhoto()), avatarSize, avatarHeight);
        }

        // The friend list's display name replaces the nickname only when the owner is a friend and
        // the two strings differ.
        FriendList.Friend friend = FriendManager.getFriendById(followData.getOwner());
        if (friend != null) {
            final String defaultName = followData.getUserInfo().getNickname();
            final String updatedName = friend.getDisplayName();
            if (!StringUtils.isEqual(defaultName, updatedName)) {
                nameView.setText(updatedName);
            }
        }

        // This only makes the location visible. Hiding an empty location is left to
        // setGeneralData, which has already run.
        if (!TextUtils.isEmpty(followData.getPosition())) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(followData.getPosition());
        }

        if (followData.getIndexInfo().getType().equals("0")) {
            TimeUtils.setDateLabel(followData.getTime(), timeView);
        } else {
            TimeUtils.setDateLabel(followData.getTime(), timeView);
        }

        bindReviews(followData);
    }

    /**
     * Joins nicknames with " , " and then cuts the trailing separator. For ["x", "yz"] it builds
     * "x , yz , " and returns "x , yz". Every caller passes a non-empty list. With an empty list,
     * lastIndexOf returns -1 and substring would throw.
     */
    private String joinPraiseNames(List<FollowPersonsModel.PraiseUser> praiseUsers) {
        final int count = praiseUsers.size();
        String str = "";
        for (int i = 0; i < count; i++) {
            str = str + praiseUsers.get(i).getNickname() + " , ";
        }
        int start = str.lastIndexOf(" , ");
        str = str.substring(0, start);
        return str;
    }

    private void bindReview(TextView view, FollowPersonsModel.ReviewItem el) {
        view.setVisibility(VISIBLE);
        SpannableString span = buildReviewText(el);
        // LinkMovementMethod is needed for the ColoredClickSpan links in the text to receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(span);
    }


    /**
     * Shows the first min(size, 5) comments in the five fixed slots after hiding all of them, so
     * slots left over from a previously bound post never linger. For 3 comments, slots one to
     * three are shown and four and five stay hidden.
     */
    private void bindReviews(final FollowPersonsModel.FeedItem blog) {
        reviewOne.setVisibility(GONE);
        reviewTwo.setVisibility(GONE);
        reviewThree.setVisibility(GONE);
        reviewFour.setVisibility(GONE);
        reviewFive.setVisibility(GONE);
        List<FollowPersonsModel.ReviewItem> reviewlist = blog.getReviewList();
        final int len = reviewlist.size();
        if (len >= 1) {
            bindReview(reviewOne, reviewlist.get(0));
            if (len >= 2) {
                bindReview(reviewTwo, reviewlist.get(1));
                if (len >= 3) {
                    bindReview(reviewThree, reviewlist.get(2));
                    if (len >= 4) {
                        bindReview(reviewFour, reviewlist.get(3));
                        if (len >= 5) {
                            bindReview(reviewFive, reviewlist.get(4));
                        }
                    }
                }
            }
        }

        // The count comes from the post's review count, not the list size. It must be a decimal
        // integer string, or parseInt throws NumberFormatException. With a count of 7, five lines
        // show plus the "watch all" link. With a count of 5 or less the link is hidden.
        int reviewNumer = Integer.parseInt(blog.getReviewCount());
        if (reviewNumer <= 5) {
            watchAllView.setVisibility(View.GONE);
        } else {
            watchAllView.setVisibility(View.VISIBLE);
            watchAllView.setText(LibApplication.getStringFormat(R.string.watch_all_review, blog.getReviewCount()));
            // The listener is set only when the link is visible. It captures the post bound at
            // that moment, so each rebind replaces it.
            watchAllView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openBlogDetail(blog);
                }
            });
        }
    }

    /**
     * Deletes the post for the current user. It returns with a toast when there is no network and
     * no request is made. On success the listener gets the post id, and on failure it gets an
     * empty string, so the listener must treat "" as "nothing deleted".
     */
    private void requestFollowStatus(final String blogId, final String sourceId) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }
        NewsApi.deleteBlog(CurrentUserManager.getCurrentUser().getIya(), blogId, sourceId).execute(((BaseActivity) getContext()).addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse response) {
                ((BaseActivity) getContext()).removeCallback(this);
                deleteListener.onDeleted(blogId);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                ((BaseActivity) getContext()).removeCallback(this);
                deleteListener.onDeleted("");
            }
        }));
    }


    /**
     * A post without a link opens the comment screen with startActivityForResult, request code 1,
     * and an update flag of "1", which requires the context to be an Activity. A linked post opens
     * the web view with its post and site ids instead.
     */
    private void openBlogDetail(FollowPersonsModel.FeedItem blog) {
        if (StringUtils.isEmpty(blog.getLink())) {
            Intent mIntent = new Intent(getContext(), CommentMediaActivity.class);
            mIntent.putExtra("blogid", blog.getBlogId());
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mIntent.putExtra("update_follow_statues_flag", "1");
            ((Activity) getContext()).startActivityForResult(mIntent, 1);

        } else {
            Intent mIntent = new Intent(getContext(), WebViewCircleActivity.class);
            mIntent.putExtra("blogid", blog.getBlogId());
            mIntent.putExtra("blog_siteid", blog.getSiteId());
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(mIntent);
        }
    }

    /**
     * Optimistic like: the view updates immediately and the network call is queued. The current
     * user is added to the shared praise list only if not already present, so repeat likes do not
     * duplicate the name.
     */
    private void praiseBlog(FollowPersonsModel.FeedItem blog) {
        praiseLayout.setVisibility(VISIBLE);
        // 赞一个人
        if (findSelfPraise() == null) {
            FollowPersonsModel.PraiseUser self = new FollowPersonsModel.PraiseUser(
                    CurrentUserManager.getCurrentUser().getAvatar(), null,
                    CurrentUserManager.getCurrentUser().getNickName());
            self.setUserId(CurrentUserManager.getCurrentUser().getUserId());
            praiseList.add(self);
        }
        praiseListView.setText(joinPraiseNames(praiseList));
        praiseButton.setSelected(true);
        // An empty count is treated as 0 before adding one, so "" becomes 1 and "4" becomes 5. A
        // non-numeric value makes parseInt throw.
        final int praiseCount = Integer.parseInt(
                TextUtils.isEmpty(blog.getPraiseCount()) ? "0" : blog.getPraiseCount()) + 1;
        blog.setPraiseCount(String.valueOf(praiseCount));
        // 添加至赞缓存
        PraiseCollectionStore.add(blog.getBlogId());
        // 添加赞任务
        BasePraiseOrder.PraiseData orderData = new BasePraiseOrder.PraiseData();
        orderData.fromIya = CurrentUserManager.getCurrentUser().getIya();
        orderData.id = blog.getBlogId();
        OrderData orderIns = new OrderData(CurrentUserManager.getCurrentUser().getIya(),
                PraiseOrder.class.getName(),
                ApiUrls.BASE_URL + "pub_praise",
                GsonUtils.getGson().toJson(orderData));
        // The order stores both the like endpoint and its opposite, the cancel endpoint, alongside
        // the JSON of the sender id and post id.
        orderIns.setOppositeUrlApi(ApiUrls.BASE_URL + "pub_cancel_praise");
        OrderManager.getInstance().addTask(orderIns);
    }

    /**
     * The current user's entry is found only when both nickname and user id match. An entry whose
     * nickname differs, for example after a rename, is not treated as the user's own.
     */
    private FollowPersonsModel.PraiseUser findSelfPraise() {
        for (FollowPersonsModel.PraiseUser pu : praiseList) {
            if (TextUtils.equals(pu.getNickname(), CurrentUserManager.getCurrentUser().getNickName())
                    && TextUtils.equals(pu.getUserId(), CurrentUserManager.getCurrentUser().getUserId())) {
                return pu;
            }
        }
        return null;
    }

    private void cancelPraise(FollowPersonsModel.FeedItem blog) {
        // The count drops by one but never below zero: "0" gives -1, which becomes 0, and "" is
        // treated as 0.
        final int praiseCount = Integer.parseInt(
                TextUtils.isEmpty(blog.getPraiseCount()) ? "0" : blog.getPraiseCount()) - 1;
        int count = praiseCount >= 0 ? praiseCount : 0;

        FollowPersonsModel.PraiseUser self = findSelfPraise();
        if (self != null) {
            praiseList.remove(self);
        }
        // The praise area hides once the list is empty, so joinPraiseNames is never called on an
        // empty list.
        if (praiseList.size() > 0) {
            praiseLayout.setVisibility(VISIBLE);
            praiseListView.setText(joinPraiseNames(praiseList));
        } else {
            praiseLayout.setVisibility(GONE);
        }

        praiseButton.setSelected(false);
        blog.setPraiseCount(String.valueOf(count));
        PraiseCollectionStore.remove(blog.getBlogId());
        // 添加取消赞任务
        BasePraiseOrder.PraiseData orderData = new BasePraiseOrder.PraiseData();
        orderData.fromIya = CurrentUserManager.getCurrentUser().getIya();
        orderData.id = blog.getBlogId();
        OrderData orderIns = new OrderData(CurrentUserManager.getCurrentUser().getIya(),
                PraiseCancelOrder.class.getName(),
                ApiUrls.BASE_URL + "pub_cancel_praise",
                GsonUtils.getGson().toJson(orderData));
        orderIns.setOppositeUrlApi(ApiUrls.BASE_URL + "pub_praise");
        OrderManager.getInstance().addTask(orderIns);
    }

    /**
     * Shared by both bind paths. It takes over the post's praise list and sets the praise, share,
     * text, location, like-button, income and comment views.
     */
    private void setGeneralData(final FollowPersonsModel.FeedItem blog) {
        praiseList = blog.getPraiseList();
        if (praiseList.size() > 0) {
            // layout_num is the same view as praiseLayout, the tappable area that opens the full
            // praise list.
            findViewById(R.id.layout_num).setVisibility(VISIBLE);
            // 曾经点赞过该对象
            if (findSelfPraise() != null) {
                // If the server list already contains the current user, the local like cache is
                // synced so the button shows as selected below.
                PraiseCollectionStore.add(blog.getBlogId());
            }
            praiseListView.setText(joinPraiseNames(praiseList));
        } else {
            findViewById(R.id.layout_num).setVisibility(GONE);
        }
        // Share is visible when the post has a video or at least one photo, and hidden for
        // text-only posts.
        if (!TextUtils.isEmpty(blog.getVideo())) {
            shareButton.setVisibility(VISIBLE);
        } else if (TextUtils.isEmpty(blog.getVideo()) && blog.getPhotos().size() > 0) {
            shareButton.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
        }
        if (!StringUtils.isEmpty(blog.getContext())) {
            contentView.setText(blog.getContext());
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setVisibility(GONE);
        }

        if (!StringUtils.isEmpty(blog.getPosition())) {
            locationView.setText(blog.getPosition());
            locationView.setVisibility(VISIBLE);
        } else {
            locationView.setVisibility(GONE);
        }


        // The button's selected state comes from PraiseCollectionStore alone, so it also reflects
        // likes made locally that are not yet in the server list.
        if (PraiseCollectionStore.contains(blog.getBlogId())) {
            praiseButton.setSelected(true);
        } else {
            praiseButton.setSelected(false);
        }
        // The price is formatted to two decimals before the check, and the income line shows only
        // when the result is above 0.01. A formatted "0.01" stays hidden, while "0.02" is shown.
        String s = NumberFormatter.formatDoubleString(String.valueOf(blog.getPrice()), 2);
        if (Double.parseDouble(s) > 0.01) {
            findViewById(R.id.follow_friends_hot_income).setVisibility(VISIBLE);
            SpannableString hot = StringUtils.highlight(LibApplication.getStringFormat(R.string.hotrank_info, s), 13, 0, 2);
            ((TextView) findViewById(R.id.follow_friends_hot_income)).setText(hot);
        } else {
            findViewById(R.id.follow_friends_hot_income).setVisibility(GONE);
        }
        bindReviews(blog);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every finger lift inside the row re-enables the adapter flag that the long-click
        // listener cleared, allowing the next options dialog. This relies on a bind having set
        // scrollState before any touch arrives.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                scrollState.setEnabled(true);
                break;
        }
        // The event still goes through normal dispatch, so children receive every touch, including
        // the lift that re-enabled the flag.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starting with an empty list lets findSelfPraise run safely before the first bind
        // replaces it with the post's own list.
        praiseList = new ArrayList<FollowPersonsModel.PraiseUser>();
        avatarImage = (RoundImageView) findViewById(R.id.iv_friend_blog_photo);
        nameView = (TextView) findViewById(R.id.tv_friend_blog_name);
        timeView = (TextView) findViewById(R.id.tv_friend_blog_time);
        locationView = (TextView) findViewById(R.id.tv_friend_blog_location);
        watchAllView = (TextView) findViewById(R.id.watch_all_review);
        reviewOne = (EmoticonTextView) findViewById(R.id.review_one);
        reviewTwo = (EmoticonTextView) findViewById(R.id.review_two);
        reviewThree = (EmoticonTextView) findViewById(R.id.review_three);
        reviewFour = (EmoticonTextView) findViewById(R.id.review_four);
        reviewFive = (EmoticonTextView) findViewById(R.id.review_five);
        praiseButton = (ImageButton) findViewById(R.id.tv_praise_count);
        reviewButton = (ImageButton) findViewById(R.id.tv_review_count);
        shareButton = (ImageButton) findViewById(R.id.tv_content_share);
        moreButton = (ImageButton) findViewById(R.id.circle_more);
        praiseListView = (TextView) findViewById(R.id.folow_praise_list);
        praiseLayout = (LinearLayout) this.findViewById(R.id.layout_num);

        // Each tappable child shares the one click listener, which tells them apart by identity.
        praiseLayout.setOnClickListener(clickListener);
        avatarImage.setOnClickListener(clickListener);
        praiseButton.setOnClickListener(clickListener);
        reviewButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        contentView = (EmoticonTextView) findViewById(R.id.staticlayout);
        // The text view takes both listeners: a tap opens the full text and a long press opens the
        // copy, bookmark and report options.
        contentView.setOnLongClickListener(longClickListener);
        contentView.setOnClickListener(clickListener);



    }

    /**
     * Must be called before the delete action can run, because requestFollowStatus calls the
     * listener without a null check.
     */
    public void setOnDeleteFollowBlogListener(OnDeleteFollowBlogListener listener) {
        deleteListener = listener;
    }

    /**
     * Notified once per delete request, with the deleted post's id on success or an empty string
     * on failure.
     */
    public interface OnDeleteFollowBlogListener {
        void onDeleted(String blogId);
    }

}

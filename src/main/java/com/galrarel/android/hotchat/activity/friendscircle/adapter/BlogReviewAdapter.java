/*
 * Shows the reviews of one BlogStatsModel as list rows and handles the actions on them. Each row
 * shows the sender's nickname, time and avatar, then either a text message or a picture sized from
 * the review's stored width and height. Tapping the picture opens ImageShowActivity, tapping the
 * avatar opens the sender's profile, and a long press on the current user's own review offers a
 * single remove option that calls deleteReview. A successful delete removes the review from the
 * blog's list, refreshes the rows and reports to the ReviewActionListener. setBlog must be called
 * before rows appear, the context must be a BaseActivity because callbacks are registered through
 * it, and pause, refreshVisibleItems and release forward the host's lifecycle to the AudioPlayer
 * field.
 */
package com.galrarel.android.hotchat.activity.friendscircle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.ImageShowActivity;
import com.galrarel.android.hotchat.helper.FriendProfileOpener;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.BlogStatsModel;
import com.galrarel.android.hotchat.core.model.blog.ReviewCountModel;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.ui.audio.AudioPlayer;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

public class BlogReviewAdapter extends ScrollAwareAdapter {

    private BlogStatsModel blog;
    /**
     * Only receives lifecycle calls from pause, refreshVisibleItems and release; row images are
     * loaded through the static ImageLoader instead.
     */
    private AudioPlayer imageLoader;

    private ReviewActionListener listener;

    /**
     * Passed as the second argument of deleteReview when a review is removed.
     */
    private String currentUserId;

    public BlogReviewAdapter(Context context,  String currentUserId) {
        super(context);
        this.currentUserId = currentUserId;

        imageLoader = new AudioPlayer();
    }

    /**
     * The long-click handler passes (fromIya, currentUserId, reviewId, comment); the first three
     * go to BlogApi.deleteReview in that order, and item is the row model removed on success. The
     * context is cast to BaseActivity, so the adapter must be built with one.
     */
    private void deleteReview(String subreason, String subparam, String bigreason, final BlogStatsModel.CommentItem item) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }

        BlogApi.deleteReview(subreason, subparam, bigreason)
                .execute(((BaseActivity) context).addCallback(new RequestCallback<ReviewCountModel>() {

                    // Both callback methods hand off to the helpers below, and each helper
                    // unregisters the callback with removeCallback(this) once it has run.
                    @Override
                    public void onRequestSuccess(ReviewCountModel resp) {
                        onDeleteSuccess(resp);
                    }

                    @Override
                    public void onRequestFailure(ReviewCountModel resp) {
                        onDeleteFailure(resp);
                    }

                    public void onDeleteSuccess(ReviewCountModel model) {
                        // Removes the review from the blog's own list, so getCount drops by one
                        // when the rows refresh.
                        blog.getReviews().remove(item);
                        notifyDataSetChanged();
                        // Reports the response's review flag to the listener through
                        // onReviewRemoved.
                        listener.onReviewRemoved(model.getReviewFlag());
                        ((BaseActivity) context).removeCallback(this);
                    }

                    public void onDeleteFailure(ReviewCountModel model) {
                        // On failure the list is left unchanged and only a toast is shown.
                        ToastUtils.showToast(R.string.request_cancelMystore_fail);
                        ((BaseActivity) context).removeCallback(this);
                    }
                }));
    }

    /**
     * Rows are recycled, so both content views are reset to GONE before each bind; otherwise a
     * reused row could keep the previous review's text or picture visible.
     */
    private void hideContentViews(View row) {
        row.findViewById(R.id.tv_review_message_item).setVisibility(View.GONE);
        row.findViewById(R.id.iv_review_pic).setVisibility(View.GONE);
    }

    public void refreshVisibleItems() {
        imageLoader.onActivityResume();
    }

    public void setListener(ReviewActionListener l) {
        listener = l;
    }

    /**
     * Only a different object triggers a refresh; changes made inside the same object need their
     * own notifyDataSetChanged, as deleteReview does.
     */
    public void setBlog(BlogStatsModel blog) {
        if (blog != this.blog) {
            this.blog = blog;
            notifyDataSetChanged();
        }
    }

    public void pause() {
        imageLoader.onActivityPause();
    }

    public void release() {
        imageLoader.release();
    }

    @Override
    public int getCount() {
        // Returns 0 until setBlog has been given a blog, so getView is not reached while blog is
        // null.
        return blog == null ? 0 : blog.getReviews().size();
    }

    @Override
    public Object getItem(int i) {
        return blog == null ? 0 : blog.getReviews().get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses the recycled row when one is given and inflates a new one otherwise.
        final View row = null == view ? View.inflate(context, R.layout.item_bolg_review_list, null) : view;
        final BlogStatsModel.CommentItem comment = blog.getReviews().get(i);
        hideContentViews(row);
        ((TextView) row.findViewById(R.id.tv_review_from_item)).setText(comment.getFromUser().getNickName());
        TimeUtils.setDateLabel(comment.getTime(), (TextView) row.findViewById(R.id.tv_review_time));
        // Avatar requested at 35dp square, with the women placeholder when sex is "1" and the men
        // placeholder otherwise.
        ImageLoader.showImage(row.findViewById(R.id.iv_review_photo_item),
                UploadResponse.buildUrl(comment.getFromUser().getPhoto()),
                ScreenUtils.dpToPx(35.0F), ScreenUtils.dpToPx(35.0F),
                "1".equals(comment.getFromUser().getSex()) ? R.drawable.icon_women_default : R.drawable.icon_man_default);
        // The message view is shown only for a non-empty message.
        if (!TextUtils.isEmpty(comment.getMsg())) {
            row.findViewById(R.id.tv_review_message_item).setVisibility(View.VISIBLE);
            final String msg = comment.getMsg();
            if(!TextUtils.isEmpty(comment.getToIya())){
                ((TextView) row.findViewById(R.id.tv_review_from_item)).setText(comment.getFromUser().getNickName() + LibApplication.getStringRes(R.string.ad) + comment.getToUser().getNickName());
                ((TextView) row.findViewById(R.id.tv_review_message_item)).setText(msg);
            }else{
                ((TextView) row.findViewById(R.id.tv_review_message_item)).setText(msg);
            }
        }
        // A non-empty photo hides the message view again even when a message exists, so a picture
        // takes precedence over text.
        if (!TextUtils.isEmpty(comment.getPhoto())) {
            if(!TextUtils.isEmpty(comment.getToIya())){
                ((TextView) row.findViewById(R.id.tv_review_from_item)).setText(comment.getFromUser().getNickName() + LibApplication.getStringRes(R.string.ad) + comment.getToUser().getNickName());
                row.findViewById(R.id.tv_review_message_item).setVisibility(View.GONE);
            }else{
                row.findViewById(R.id.tv_review_message_item).setVisibility(View.GONE);
            }
            row.findViewById(R.id.iv_review_pic).setVisibility(View.VISIBLE);
            // Width and height arrive as strings and are parsed as ints; a non-numeric value
            // throws NumberFormatException. For example, width "400" and high "200" give r = 2.0
            // and a height of 100dp / 2, so the picture is 100dp wide and 50dp high.
            float r = (float) (Integer.parseInt(comment.getWidth())) / Integer.parseInt(comment.getHigh());
            int h =(int) (ScreenUtils.dpToPx(100.0F) / r);
            row.findViewById(R.id.iv_review_pic).getLayoutParams().height = h;
            row.findViewById(R.id.iv_review_pic).getLayoutParams().width = ScreenUtils.dpToPx(100.0F);

            ImageLoader.showImage(row.findViewById(R.id.iv_review_pic), UploadResponse
                            .buildUrl(comment.getPhoto()), ScreenUtils.dpToPx(100.0F),
                     h,
                    Color.parseColor(ColorPalette.nextColor()), true);
        }

        // The listener is attached on every bind, even when the picture view is hidden, and opens
        // the comment's photo URL.
        row.findViewById(R.id.iv_review_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageShowActivity.class);
                intent.putExtra("pic_url", UploadResponse
                        .buildUrl(comment.getPhoto()));
                context.startActivity(intent);
            }
        });

        // The profile is opened with a UserInfo2 built from the sender's iya and nickname.
        row.findViewById(R.id.iv_review_photo_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo2 userInfo2 = new UserInfo2(3, null, comment.getFromIya());
                userInfo2.setNickName(comment.getFromUser().getNickName());
                userInfo2.setGender(comment.getFromUser().getPhoto());
                FriendProfileOpener.openFriendProfile(userInfo2, new FriendProfileOpener.ContextFriendCallback(context));
            }
        });
        // Only the current user's own review (matching iya) gets the dialog; returning true
        // consumes the long press, and false lets other rows ignore it.
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (comment.getFromIya().equals(CurrentUserManager.getCurrentUser().getIya())) {
                    ChoiceDialog dialog = new ChoiceDialog<Object>(context, new ItemSelectListener<Object>() {
                        @Override
                        public void onItemSelected(Dialog d, PopupWindow p, int itemIndex, String leftString, String rightString, long itemId, Object passback) {
                            // The dialog holds a single "remove" entry, so index 0 is the only
                            // choice that can arrive.
                            switch (itemIndex) {
                                case 0:
                                    deleteReview(comment.getFromIya(), currentUserId, comment.getReviewId(), comment);
                                    break;
                            }
                        }
                    });
                    dialog.setTitleColor(context.getResources().getColor(R.color.black));
                    dialog.setTitle(context.getResources().getString(R.string.options));
                    dialog.getListController().setTexts(new String[]{context.getResources().getString(R.string.remove)});
                    dialog.show();
                    return true;
                }
                return false;
            }
        });
        // A plain tap is handed to the listener, so setListener must be called before rows can be
        // tapped.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReviewClicked(comment);
            }
        });
        return row;
    }

    /**
     * Callbacks for the host: a successful review removal and a plain tap on a review row.
     */
    public interface ReviewActionListener {

        void onReviewRemoved(String fromIya);

        void onReviewClicked(BlogStatsModel.CommentItem item);
    }
}

/*
 * Backs a list of comments on one post: each review item becomes a row with avatar, name, age,
 * praise count, optional picture and text, and the row's taps lead to profile, image viewer,
 * praise, reply and delete actions. Pages arrive through updateComments, which replaces the list
 * when lastId is "-1" and appends otherwise. Praise and delete go through NewsApi with callbacks
 * registered on the hosting BaseActivity, so the context must be one. Their results update the
 * shared comments list, the PraiseCollectionStore keys built as post id plus review id, and the
 * row views. The listener must be set before a row is tapped or a delete succeeds, since both call
 * it without a null check.
 */
package com.galrarel.android.hotchat.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.ImageShowActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache2.PraiseCollectionStore;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.News.ReviewListResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.PraiseCountModel;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonTextView;
import com.galrarel.android.hotchat.lib.util.ColorPalette;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.NumberParser;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends ScrollAwareAdapter {

    private CommentActionListener listener;
    /**
     * Id of the post the comments belong to; it is sent as the blog id in API calls and prefixed
     * to review ids to form PraiseCollectionStore keys.
     */
    private String ownerId = null;
    // Blocks further praise taps while a praise request is pending
    private boolean praiseEnabled = true;

    /**
     * Backing list for every row; it is never reassigned, only cleared, appended to or shrunk.
     */
    private List<ReviewListResponse.ReviewItem> comments = new ArrayList<ReviewListResponse.ReviewItem>();

    /**
     * onReply gets the tapped row's item; onCountChanged gets the list size after a successful
     * delete together with the removed review id.
     */
    public interface CommentActionListener {
        void onReply(ReviewListResponse.ReviewItem item);
        void onCountChanged(int count, String lastId);
    }

    /**
     * Hands back the adapter's own list rather than a copy, so a caller that changes it changes
     * the rows, which show the change after the next notifyDataSetChanged.
     */
    public List<ReviewListResponse.ReviewItem> refreshVisibleItems() {

        return comments;

    }

    /**
     * id is the post id kept in ownerId; context goes to the base adapter and is later cast to
     * BaseActivity for API callbacks.
     */
    public CommentAdapter(Context context, String id) {
        super(context);
        this.ownerId = id;

    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the first item whose review id matches and starts a delete for it with its author id;
     * an unknown id does nothing, and a null reviewId throws.
     */
    public void removeComment(String reviewId) {

        for (int i = 0; i < comments.size(); i++) {
            ReviewListResponse.ReviewItem item = comments.get(i);
            if (reviewId.equals(item.getReviewId())) {
                deleteComment(item.getFromIya(), ownerId, item.getReviewId(),i);
                break;
            }
        }

    }

    /**
     * On success the comment with reviewId is removed, wherever it then sits. Without a network
     * only a toast is shown.
     */
    private void deleteComment(String id, String blogId, final String reviewId,final int position) {

        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;

        }

        // The callback is registered with the hosting activity and removes itself in both
        // outcomes; a failure only shows a toast and leaves the list untouched.
        NewsApi.deleteReview(id, blogId, reviewId)
                .execute(((BaseActivity) context).addCallback(new RequestCallback<BaseResponse>() {

                    @Override
                    public void onRequestFailure(BaseResponse result) {

                        ToastUtils.showToast(R.string.request_cancelMystore_fail);
                        ((BaseActivity)context).removeCallback(this);

                    }
                    @Override
                    public void onRequestSuccess(BaseResponse result) {

                        // Matching by review id keeps the removal correct even if pages were added
                        // or cleared while the request was pending; if the item is already gone
                        // nothing is removed.
                        for (int i = 0; i < comments.size(); i++) {
                            if (reviewId.equals(comments.get(i).getReviewId())) {
                                comments.remove(i);
                                break;
                            }
                        }
                        listener.onCountChanged(comments.size(),reviewId);
                        // Drops the praised mark for the deleted review so its key does not linger
                        // in the store.
                        if(PraiseCollectionStore.contains(blogId+reviewId)) {

                            PraiseCollectionStore.remove(blogId+reviewId);
                        }

                        notifyDataSetChanged();
                        ((BaseActivity)context).removeCallback(this);
                    }
                }));
    }

    /**
     * A lastId of "-1" marks a fresh first page, so old rows are cleared first; any other value
     * appends, so a repeated page would show twice. lastId must not be null.
     */
    public void updateComments(List<ReviewListResponse.ReviewItem> comments, String lastId) {

        if (lastId.equals("-1")) {

            this.comments.clear();
        }
        this.comments.addAll(comments);
        notifyDataSetChanged();


    }

    /**
     * Empties the list without notifying, so the view keeps drawing the old rows until the next
     * notifyDataSetChanged, such as the one in updateComments.
     */
    public void clearComments() {

        comments.clear();
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments == null ? null : comments.get(i);
    }

    /**
     * Sends one praise request; the caller has already cleared praiseEnabled, and both outcomes
     * set it back. praise is the row's praise view and reviewId its expected tag.
     */
    private void praiseComment(String userId, String blogId, final String reviewId, final TextView praise, final int position) {



        NewsApi.addPraiseReview(userId, blogId, reviewId)
                .execute(((BaseActivity) context).addCallback(new RequestCallback() {

                    @Override
                    public void onRequestSuccess(BaseResponse result) {
                        // The result is cast to PraiseCountModel, so the request must yield that
                        // type.
                        PraiseCountModel model = (PraiseCountModel) result;
                        handlePraiseSuccess(model);
                        ((BaseActivity) context).removeCallback(this);

                    }

                    @Override
                    public void onRequestFailure(BaseResponse result) {
                        PraiseCountModel model = (PraiseCountModel) result;
                        ((BaseActivity) context).removeCallback(this);
                        handlePraiseFailure(model);


                    }

                    public void handlePraiseSuccess(PraiseCountModel result) {

                        praiseEnabled = true;
                        // Updates the model so a later getView draws the new count even if this
                        // row has since been recycled.
                        for (ReviewListResponse.ReviewItem c : comments) {
                            if (reviewId.equals(c.getReviewId())) {
                                c.setPraiseCount(result.getPraiseNum());
                                break;
                            }
                        }
                        // Rows are recycled, so the view is touched only if its tag still holds
                        // this review id; otherwise another comment now owns it and getView draws
                        // from the model.
                        if (reviewId.equals(praise.getTag())) {
                            praise.setSelected(true);
                            praise.setText(result.getPraiseNum());
                        }
                        // Records the praise under post id plus review id, the same key getView
                        // and the click handler check, so the comment cannot be praised twice.
                        PraiseCollectionStore.add(blogId+reviewId);
                        ToastUtils.showToast(R.string.point_success);

                    }

                    // Failure only re-enables praising; count and selection stay as they were and
                    // no toast is shown.
                    public void handlePraiseFailure(PraiseCountModel result) {


                        praiseEnabled = true;


                    }

                }));


    }

    /**
     * Reuses the given view when there is one and rebinds every listener and visible field on each
     * call, so nothing from the previous item survives.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final ReviewListResponse.ReviewItem item = comments.get(position);
        final int pos = position;

        if (view == null) {
            view = View.inflate(context, R.layout.comment_media_item, null);
        }
        view.findViewById(R.id.iv_wb_comments_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a UserInfo2 from the comment author's info and passes it under key_data;
                // CLEAR_TOP closes activities above an existing profile screen in the task.
                UserInfo2 myUser = new UserInfo2(item.getFromIya());
                myUser.setNickName(item.getFromAyaInfo().getNickname());
                myUser.setGender(item.getFromAyaInfo().getPhoto());
                myUser.setVerified("1");
                Intent intent = new Intent(context, FriendHomePageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_data", myUser);
                context.startActivity(intent);
            }
        });

        // A sex of "1" picks the women placeholder, any other value the men placeholder; both
        // avatars load at 34dp square.
        if ("1".equals(item.getFromAyaInfo().getSex())) {

            ImageLoader.showImage(view.findViewById(R.id.iv_wb_comments_icon), UploadResponse.buildUrl(item.getFromAyaInfo().getPhoto()), ScreenUtils.dpToPx(34.0F), ScreenUtils.dpToPx(34.0F), R.drawable.icon_women_default);

        } else {

            ImageLoader.showImage(view.findViewById(R.id.iv_wb_comments_icon), UploadResponse.buildUrl(item.getFromAyaInfo().getPhoto()), ScreenUtils.dpToPx(34.0F), ScreenUtils.dpToPx(34.0F), R.drawable.icon_man_default);

        }

        // A known friend's display name wins over the nickname sent with the comment.
        String tempName = FriendManager.getFriendById(item.getFromIya()) == null ? item.getFromAyaInfo().getNickname() : FriendManager.getFriendById(item.getFromIya()).getDisplayName();
        ((TextView) view.findViewById(R.id.tv_wb_comments_title)).setText(tempName);
        TimeUtils.setTimeAgo(item.getTime(), (TextView) view.findViewById(R.id.tv_wb_comments_date));
        String reviewContent = comments.get(position).getMsg();
        // Tagging the praise view with the review id lets a pending praise callback check that the
        // row still shows this comment.
        view.findViewById(R.id.tv_media_praise).setTag(item.getReviewId());
        // Selection is set in both branches because a recycled view may carry the previous item's
        // state.
        if (PraiseCollectionStore.contains(ownerId + item.getReviewId())) {
            view.findViewById(R.id.tv_media_praise).setSelected(true);


        } else {

            view.findViewById(R.id.tv_media_praise).setSelected(false);

        }

        // Parsed as float and truncated, so "3.0" and "3.7" both show 3; zero or less shows a
        // blank, and a non-numeric string throws NumberFormatException.
        int praiseNum = (int) Float.parseFloat(item.getPraiseCount());

        if (praiseNum > 0) {

            ((TextView) view.findViewById(R.id.tv_media_praise)).setText("" + praiseNum);
        } else {

            ((TextView) view.findViewById(R.id.tv_media_praise)).setText(" ");
        }

        final View rootView = view;
        view.findViewById(R.id.tv_media_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Praise goes ahead only if this comment is not yet recorded as praised and no
                // praise request is pending anywhere in the list, since the flag is shared by all
                // rows.
                if (!PraiseCollectionStore.contains(ownerId + item.getReviewId()) && praiseEnabled) {


                    praiseEnabled = false;
                    praiseComment(CurrentUserManager.getCurrentUser().getUserId(), ownerId, item.getReviewId(), (TextView) rootView.findViewById(R.id.tv_media_praise), pos);

                }

            }
        });


        if (!TextUtils.isEmpty(item.getPhoto())) {

            view.findViewById(R.id.iv_review_pic).setVisibility(View.VISIBLE);

            // Width over height gives the aspect ratio; the picture is fixed at 56dp wide and its
            // height follows, so a 200 by 100 picture gets ratio 2 and a height of 28dp.
            float ratio = (float) (NumberParser.parseDouble(item.getWidth(), new boolean[1]) / NumberParser.parseDouble(item.getHigh(), new boolean[1]));
            int height = (int) (ScreenUtils.dpToPx(56.0F) / ratio);
            view.findViewById(R.id.iv_review_pic).getLayoutParams().height = height;
            view.findViewById(R.id.iv_review_pic).getLayoutParams().width = ScreenUtils.dpToPx(56.0F);
            ImageLoader.showImage(view.findViewById(R.id.iv_review_pic),
                    UploadResponse.buildUrl(item.getPhoto()), ScreenUtils.dpToPx(56.0F), height, Color.parseColor(ColorPalette.nextColor()), true);


        } else {

            view.findViewById(R.id.iv_review_pic).setVisibility(View.GONE);


        }


        // A reply is recognised by a non-empty target id other than the literal "None"; its text
        // is the replay_to string, the target's nickname, a colon and the message.
        if (!comments.get(position).getToIya().isEmpty() && !comments.get(position).getToIya().equals("None")) {

            String content = LibApplication.getStringRes(R.string.replay_to) + comments.get(position).getToAyaInfo().getNickname() + ":  " + reviewContent;

            SpannableString ss = new SpannableString(content);

            // The blue span runs from index 2 to nickname length plus 3, so for a nickname "Ann"
            // it covers indices 2 to 5; which characters those are depends on the replay_to text's
            // length.
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.friend_circle_blue)), 2, comments.get(position).getToAyaInfo().getNickname().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.findViewById(R.id.tv_wb_comments_content).setVisibility(View.VISIBLE);
            ((EmoticonTextView) view.findViewById(R.id.tv_wb_comments_content)).setText(ss);

        } else {

            // A plain comment shows its message unless it is empty or "None"; otherwise the text
            // view is hidden and only the picture, if any, remains.
            if (!comments.get(position).getMsg().isEmpty() && !comments.get(position).getMsg().equals("None")) {
                view.findViewById(R.id.tv_wb_comments_content).setVisibility(View.VISIBLE);
                ((EmoticonTextView) view.findViewById(R.id.tv_wb_comments_content)).setText(comments.get(position).getMsg());
            } else {
                view.findViewById(R.id.tv_wb_comments_content).setVisibility(View.GONE);
            }


        }


        // The listener is set even when the picture is hidden, where it cannot be tapped.
        view.findViewById(R.id.iv_review_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ImageShowActivity.class);
                intent.putExtra("pic_url", UploadResponse.buildUrl(item.getPhoto()));
                context.startActivity(intent);


            }
        });

        // The author's long click is consumed; any other long click is not.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Only the author of a comment may remove it
                if (comments.get(pos).getFromIya().equals(CurrentUserManager.getCurrentUser().getUserId())) {


                    // The dialog lists a single remove entry, so index 0 is the only choice that
                    // acts.
                    ChoiceDialog dialog = new ChoiceDialog<>(context, new ItemSelectListener<Object>() {
                        @Override
                        public void onItemSelected(Dialog dialog, PopupWindow window, int index, String text, String tag, long id, Object extra) {
                            switch (index) {
                                case 0:


                                    // pos is the position captured when this row was bound, and
                                    // the item is read from the list again at the moment the
                                    // choice is made.
                                    deleteComment(comments.get(pos).getFromIya(), ownerId, comments.get(pos).getReviewId(), pos);

                                    break;
                                default:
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


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap elsewhere on the row asks the listener to start a reply to this comment.
                listener.onReply(item);

            }

        });

        return view;
    }

}

/*
 * Backs a list of review comments. Each row shows the author's avatar, name, time, praise count
 * and message, and the "@name:" prefix is styled when the comment replies to someone. Comments are
 * appended with addComments. They leave the list only after the server confirms a delete, started
 * either by the author's long press or by a caller through removeCommentById. Tapping the praise
 * button sends one request at a time, guarded by a shared flag. A success is recorded in
 * PraiseCollectionStore under userId plus review id, the same key getView reads to mark a row as
 * praised. Outcomes reach the owner through OnCommentActionListener.
 */
package com.galrarel.android.hotchat.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.cache2.PraiseCollectionStore;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.model.News.ReviewListResponse.ReviewItem;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.blog.PraiseCountModel;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.widget.dialog.choice.ChoiceDialog;
import com.galrarel.android.hotchat.widget.dialog.choice.ItemSelectListener;

import java.util.ArrayList;
import java.util.List;

public class NewsCommentListAdapter extends ScrollAwareAdapter {

    /**
     * Rows in display order. The list starts empty, grows through addComments and shrinks on
     * confirmed deletes or refreshVisibleItems.
     */
    private List<ReviewItem> comments = new ArrayList<ReviewItem>();

    /**
     * Set at construction. It prefixes every PraiseCollectionStore key and is the second argument
     * of the delete and praise requests.
     */
    private String userId;
    /**
     * Must be set before any row is clicked or any delete succeeds, since both paths call it
     * without a null check.
     */
    private OnCommentActionListener commentListener;
    /**
     * Shared by all rows. It is cleared when a praise request starts and set again on success or
     * failure, so at most one praise is in flight.
     */
    private boolean praiseEnabled = true;

    public interface OnCommentActionListener{
        /**
         * Receives the number of comments left after the removal, and the removed id.
         */
        void onCommentRemoved(int size,String commentId);

        void onCommentClicked(ReviewItem reviewItem);
    }

    public NewsCommentListAdapter(Context context,String userId) {
        super(context);
        this.userId = userId;
    }

    /**
     * Empties the list and redraws; rows come back only through addComments.
     */
    public void refreshVisibleItems() {
        this.comments.clear();
        notifyDataSetChanged();
    }

    public void setCommentListener(OnCommentActionListener commentListener){
        this.commentListener = commentListener;
    }

    /**
     * Starts a server delete for the first comment with this id; nothing happens when no comment
     * matches. commentId must not be null.
     */
    public void removeCommentById(String commentId) {
        for (int i = 0; i < comments.size(); i++) {
            final ReviewItem item = comments.get(i);
            if (commentId.equals(item.getReviewId())) {
                deleteComment(item.getFromIya(), userId, item.getReviewId(), i);
                break;
            }
        }
    }

    /**
     * Both callers pass the comment's author, then the adapter's userId, then the review id.
     */
    private void deleteComment(String userId, final String bId, final String commentId, final int position) {
        // Offline, only a toast is shown and the list is left as it is.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            // The context is cast to BaseActivity, so the adapter must be built with one. The
            // callback is registered there, and each branch below unregisters it when done.
            NewsApi.deleteBlog(userId, bId,commentId).execute(((BaseActivity)context).addCallback(new RequestCallback<BaseResponse>() {

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    // Looks the comment up again by id, because the list may have changed while
                    // the request ran.
                    for (int i = 0; i < comments.size(); i++) {
                        if (commentId.equals(comments.get(i).getReviewId())) {
                            comments.remove(i);
                            break;
                        }
                    }
                    commentListener.onCommentRemoved(comments.size(),commentId);
                    // Drops the praise mark for the deleted comment. bId+commentId equals the
                    // adapter's userId plus the review id, which is the key getView checks.
                    if (PraiseCollectionStore.contains(bId+commentId)){
                        PraiseCollectionStore.remove(bId+commentId);
                    }
                    notifyDataSetChanged();

                    ((BaseActivity)context).removeCallback(this);
                }

                @Override
                public void onRequestFailure(BaseResponse response) {
                    ToastUtils.showToast(R.string.request_cancelMystore_fail);

                    ((BaseActivity)context).removeCallback(this);
                }
            }));
        }
    }

    /**
     * Copies the given items onto the end of the list, so passing the same items twice shows them
     * twice.
     */
    public void addComments(List<ReviewItem> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments == null ? null : comments.get(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every piece of state below (image, text, selection, listeners) is
        // set on each call, not only when inflating.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_globalnews_comments_item, null);
        }

        final ReviewItem item = comments.get(position);
        // Sex "1" picks the women placeholder, and any other value, null included, picks the men
        // one. Both branches load a 34dp square avatar.
        if ("1".equals(item.getFromAyaInfo().getSex())){
            ImageLoader.showImage(convertView.findViewById(R.id.iv_wb_comments_icon), UploadResponse.buildUrl(item.getFromAyaInfo().getPhoto()),
                    ScreenUtils.dpToPx(34.0F), ScreenUtils.dpToPx(34.0F), R.drawable.icon_women_default);
        }else{
            ImageLoader.showImage(convertView.findViewById(R.id.iv_wb_comments_icon), UploadResponse.buildUrl(item.getFromAyaInfo().getPhoto()),
                    ScreenUtils.dpToPx(34.0F), ScreenUtils.dpToPx(34.0F), R.drawable.icon_man_default);
        }
        convertView.findViewById(R.id.iv_wb_comments_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a small profile from the comment's author and opens their home page with
                // FLAG_ACTIVITY_CLEAR_TOP.
                UserInfo2 userInfo = new UserInfo2(item.getFromIya());
                userInfo.setNickName(item.getFromAyaInfo().getNickname());
                userInfo.setGender(item.getFromAyaInfo().getPhoto());
                userInfo.setVerified("1");
                Intent intent = new Intent(context, FriendHomePageActivity.class).setFlags
                        (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_data", userInfo);
                context.startActivity(intent);
            }
        });
        String nickName;
        // When the author is a known friend, the friend's display name is shown instead of the
        // nickname sent with the comment.
        if (FriendManager.getFriendById(item.getFromIya()) == null) {
            nickName = item.getFromAyaInfo().getNickname();
        } else {
            nickName = FriendManager.getFriendById(item.getFromIya()).getDisplayName();
        }
        ((TextView) convertView.findViewById(R.id.tv_wb_comments_title)).setText(nickName);

        TimeUtils.setTimeAgo(item.getTime(),(TextView) convertView.findViewById(R.id.tv_wb_comments_date));
        // Set both ways because a recycled row may still be marked from another comment.
        if (PraiseCollectionStore.contains(userId+item.getReviewId())){
            convertView.findViewById(R.id.tv_comments_praise).setSelected(true);
        }else{
            convertView.findViewById(R.id.tv_comments_praise).setSelected(false);
        }
        // The count is parsed as a float and truncated, so "3.0" shows 3, while zero or a negative
        // value shows a single space. A non-numeric string throws NumberFormatException.
        int count = (int) Float.parseFloat(item.getPraiseCount());
        if (count > 0){
            ((TextView) convertView.findViewById(R.id.tv_comments_praise)).setText(count+"");
        }else{
            ((TextView) convertView.findViewById(R.id.tv_comments_praise)).setText(" ");
        }
        // A final copy lets the click handler reach this row's praise button.
        final View convertView2 = convertView;
        // The tag records which review the button currently shows; praiseComment checks it before
        // touching the button.
        convertView.findViewById(R.id.tv_comments_praise).setTag(item.getReviewId());
        convertView.findViewById(R.id.tv_comments_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if this comment is already recorded as praised or another praise
                // request is still pending.
                if (!PraiseCollectionStore.contains(userId + item.getReviewId()) &&praiseEnabled){
                    praiseEnabled = false;
                    praiseComment(CurrentUserManager.getCurrentUser().getUserId(), userId, item.getReviewId(), (TextView) convertView2.findViewById(R.id.tv_comments_praise),position);
                }
            }
        });

        String msg = item.getMsg();
        // A non-empty reply target turns the text into "@name:  msg". The span runs from 1 to the
        // name length plus 3, exclusive. For "Bob" the text is "@Bob:  hi", and indexes 1 to 5
        // ("Bob: ") get 15dp size and the blue colour, leaving the "@" plain.
        if(!item.getToIya().equals("")){
            msg = "@"+item.getToAyaInfo().getNickname()+":" + "  " + msg;
            SpannableString msp = new SpannableString(msg);
            msp.setSpan(new AbsoluteSizeSpan(15, true), 1,(item.getToAyaInfo().getNickname()).length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体大小
            msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.friend_circle_blue)), 1,(comments.get(position).getToAyaInfo().getNickname()).length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//字体颜色
            ((TextView) convertView.findViewById(R.id.tv_wb_comments_content)).setText(msp);
        }else{
            ((TextView) convertView.findViewById(R.id.tv_wb_comments_content)).setText(item.getMsg());
        }

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Only the comment's author gets the options dialog, whose single item, Remove, is
                // index 0.
                if (comments.get(position).getFromIya().equals(CurrentUserManager.getCurrentUser().getUserId())){
                    ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(context, new ItemSelectListener<Object>() {
                        @Override
                        public void onItemSelected(Dialog dh, PopupWindow pw, int which, String itemTitle, String value,
                                                   long inDbId, Object tag) {
                            switch (which) {
                                case 0: // remove
                                    deleteComment(item.getFromIya(), userId, item.getReviewId(), position);
                                    break;
                            }
                        }
                    });
                    dialog.setTitleColor(context.getResources().getColor(R.color.black));
                    dialog.setTitle(context.getResources().getString(R.string.options));
                    dialog.getListController().setTexts(new String[] {
                            context.getResources().getString(R.string.remove), });
                    dialog.show();
                    return true;
                }
                // For anyone else the long press is left unconsumed, so the row's click listener
                // can still fire when the finger lifts.
                return false;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at click time, at the position captured when the row was bound.
                commentListener.onCommentClicked(comments.get(position));
            }
        });
        return convertView;
    }
    /**
     * 赞
     */
    private void praiseComment(String userId, final String session, final String reviewId, final TextView praiseBt, final int position){
        // The current user's id is sent first and the adapter's userId second as session. The raw
        // callback casts each response to PraiseCountModel and forwards it to the helpers below.
        NewsApi.addPraiseReview(userId,session,reviewId).execute(((BaseActivity) context).addCallback(new RequestCallback() {
            public void onPraiseSuccess(PraiseCountModel countModel) {
                praiseEnabled = true;
                // Stores the new count in the item so the row shows it when it is bound again.
                for (ReviewItem c : comments) {
                    if (reviewId.equals(c.getReviewId())) {
                        c.setPraiseCount(countModel.getPraiseNum());
                        break;
                    }
                }
                // Updates the button only if it still shows this review, so a recycled row now
                // bound to another comment is left alone.
                if (reviewId.equals(praiseBt.getTag())) {
                    praiseBt.setSelected(true);
                    praiseBt.setText(countModel.getPraiseNum());
                }
                // Records the praise under session plus review id, the key that getView and the
                // click guard read.
                PraiseCollectionStore.add(session + reviewId);
                ToastUtils.showToast(R.string.point_success);
                ((BaseActivity) context).removeCallback(this);
            }

            public void onPraiseFailure(PraiseCountModel praiseCountModel) {
                // Re-enables praising without changing the row or the store.
                praiseEnabled = true;
                ((BaseActivity) context).removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                onPraiseFailure((PraiseCountModel) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                onPraiseSuccess((PraiseCountModel) response);
            }
        }));

    }
}

/*
 * Binds each review entry of one blog item to a recycled comment row and handles the row's
 * actions: opening the author's page or the attached picture, praising a review, and letting the
 * author delete it from a long-press dialog. Praise and delete requests go through NewsApi, with
 * callbacks registered on the hosting activity, so the adapter's context must be a BaseActivity.
 * Praise state is shared through PraiseCollectionStore under keys made of the blog id given to the
 * constructor plus a review id, and both getView and the callbacks read them. Row taps and
 * successful deletes are reported through CommentActionListener, which must be set before either
 * can happen.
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
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel;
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

public class CommentListAdapter extends ScrollAwareAdapter {
    /**
     * Callbacks to the owning screen: a row tap passes the tapped entry, and a successful delete
     * passes the remaining entry count with the deleted review's id.
     */
    public interface CommentActionListener {
        void onCommentClick(NewsContentsResultModel.ReviewEntry comment);
        void onCountChanged(int count, String rcommentId);
    }

    /**
     * Entries in display order; position indexes this list directly, so getView relies on it
     * matching what the list view shows.
     */
    private List<NewsContentsResultModel.ReviewEntry> comments;

    private CommentActionListener listener;

    /**
     * Holds the blog id from the constructor; it is the blogId sent with praise and delete
     * requests and the prefix of every PraiseCollectionStore key, e.g. blog "b7" and review "r3"
     * give the key "b7r3".
     */
    private String deleteComment = null;

    public CommentListAdapter(Context context,String blogId) {
        super(context);
        comments = new ArrayList<NewsContentsResultModel.ReviewEntry>();
        deleteComment=blogId;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the first entry whose review id equals commentId and asks the server to delete it on
     * behalf of that entry's author; an id not in the list sends nothing, and commentId must be
     * non-null because equals is called on it.
     */
    public void deleteCommentById(String commentId){
        for (int i = 0; i < comments.size(); i++) {
            final NewsContentsResultModel.ReviewEntry comment = comments.get(i);
            if(commentId.equals(comment.getReviewId())){
                deleteCommentRequest(comment.getFromUser(), deleteComment, comment.getReviewId(), i);
                break;
            }
        }
    }
    /**
     * Shows a toast and sends nothing when offline. Otherwise the callback is registered with the
     * hosting activity and unregisters itself on either outcome; the list only changes after the
     * server confirms.
     */
    private void deleteCommentRequest(String userId,String blogId,String reviewId,final  int postion) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            NewsApi.deleteReview(userId, blogId,reviewId) .execute(((BaseActivity) context).addCallback(new RequestCallback<BaseResponse>() {
                @Override
                public void onRequestFailure(BaseResponse failureResponse) {
                    ToastUtils.showToast(R.string.request_cancelMystore_fail);
                    ((BaseActivity) context).removeCallback(this);
                }

                @Override
                public void onRequestSuccess(BaseResponse successResponse) {
                    // Removes the comment whose reviewId matches, wherever it now sits.
                    for (int i = 0; i < comments.size(); i++) {
                        if (reviewId.equals(comments.get(i).getReviewId())) {
                            comments.remove(i);
                            break;
                        }
                    }
                    // Runs after the removal, so the count already excludes the deleted entry;
                    // with no match the size is unchanged.
                    listener.onCountChanged(comments.size(),reviewId);
                    // Drops any saved praise for the deleted review so its key does not linger;
                    // both callers pass the field as blogId, so the checked and removed keys are
                    // the same.
                    if (PraiseCollectionStore.contains(deleteComment+reviewId)){
                        PraiseCollectionStore.remove(blogId+reviewId);
                    }
                    // Redraws only once both the list and the store are updated.
                    notifyDataSetChanged();
                    ((BaseActivity) context).removeCallback(this);
                }
            }));
        }
    }

    /**
     * Sends a praise for one review. The failure path only unregisters the callback and leaves the
     * row as it was; on success the shown count, the entry's model and the praise store are all
     * updated.
     */
    private void praiseComment(String userId, String blogId, String commentId, final TextView txtPraise,final int postion) {
        NewsApi.addPraiseReview(userId, blogId, commentId).execute(((BaseActivity) context).addCallback(new RequestCallback<PraiseCountModel>() {
            @Override
            public void onRequestFailure(PraiseCountModel failureResponse) {

                ((BaseActivity) context).removeCallback(this);
            }

            @Override
            public void onRequestSuccess(PraiseCountModel successResponse) {
                ToastUtils.showToast(R.string.point_success);
                // The row view may have been recycled for another comment while the request ran;
                // getView tags the praise view with its review id, so the text changes only if the
                // view still shows this comment.
                if (commentId.equals(txtPraise.getTag())) {
                    txtPraise.setText(successResponse.getPraiseNum());
                    txtPraise.setSelected(true);
                }
                // Updating the model keeps the new count when the row is bound again, including
                // when the check above skipped the view.
                for (NewsContentsResultModel.ReviewEntry c : comments) {
                    if (commentId.equals(c.getReviewId())) {
                        c.setPraiseCount(successResponse.getPraiseNum());
                        break;
                    }
                }
                // Recording the key makes later binds draw the praise as selected and makes the
                // click handler ignore further taps.
                PraiseCollectionStore.add(blogId+commentId);
                ((BaseActivity) context).removeCallback(this);
            }
        }));
    }

    /**
     * Keeps the given list itself, not a copy, so later deletes remove entries from the caller's
     * list.
     */
    public void setComments(List<NewsContentsResultModel.ReviewEntry> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments == null ? null : comments.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final NewsContentsResultModel.ReviewEntry comment = comments.get(position);
        // Rows are recycled, so every view state and listener below is set on each bind, with both
        // branches of each choice covered, to clear what the previous comment left behind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.comment_media_item, null);
        }
        // Opens the author's home page with a UserInfo2 built from the comment under the key_data
        // extra; CLEAR_TOP closes activities above an existing instance of that page in the task.
        convertView.findViewById(R.id.iv_wb_comments_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo2 userModel=new UserInfo2(comment.getFromUser());
                userModel.setNickName(comment.getFromUserInfo().getNickname());
                userModel.setGender(comment.getFromUserInfo().getPhoto());
                userModel.setVerified("1");
                Intent intent = new Intent(context,  FriendHomePageActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_data", userModel);
                context.startActivity(intent);
            }
        });

        // When the sex is "1" the female placeholder is used; otherwise the male one is used.
        if("1".equals(comment.getFromUserInfo().getSex()))
        {
            ImageLoader.showImage(convertView.findViewById(R.id.iv_wb_comments_icon), UploadResponse.buildUrl(comment.getFromUserInfo().getPhoto()), ScreenUtils.dpToPx(42), ScreenUtils.dpToPx(42), R.drawable.icon_women_default);
        }else {
            ImageLoader.showImage(convertView.findViewById(R.id.iv_wb_comments_icon), UploadResponse.buildUrl(comment.getFromUserInfo().getPhoto()), ScreenUtils.dpToPx(42), ScreenUtils.dpToPx(42), R.drawable.icon_man_default);
        }

        String remark;
        // A friend's row shows the friend record's display name; anyone else shows the
        // nickname from the comment.
        if(FriendManager.getFriendById(comment.getFromUser())==null)
        {
            remark=comment.getFromUserInfo().getNickname();
        }else {
            remark=FriendManager.getFriendById(comment.getFromUser()).getDisplayName() ;
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_wb_comments_title);
        tv.setText(remark);

        TimeUtils.setTimeAgo(comment.getTime(),
                (TextView) convertView.findViewById(R.id.tv_wb_comments_date));
        String commentStr = comment.getMessage();
        // Selection marks a review the user has already praised, read from the same
        // blog-plus-review key the praise callback writes.
        if(PraiseCollectionStore.contains(deleteComment+ comment.getReviewId())){
            convertView.findViewById(R.id.tv_media_praise).setSelected(true);
        }else {
            convertView.findViewById(R.id.tv_media_praise).setSelected(false);
        }

           final View finalConvertView = convertView;
        // The tag ties this view to its review, so a praise response that arrives later can tell
        // whether the view was reused.
        convertView.findViewById(R.id.tv_media_praise).setTag(comment.getReviewId());
        // The count arrives as text and may have a decimal part, which the cast truncates: "3.0"
        // shows 3, while "0" shows a single space so no count appears. Text that is not a number
        // makes parseFloat throw.
        int num = (int) Float.parseFloat(comment.getPraiseCount());
        if(num > 0){
            ((TextView) convertView.findViewById(R.id.tv_media_praise)).setText(num+"");
        }else {
            ((TextView) convertView.findViewById(R.id.tv_media_praise)).setText(" ");
        }
        convertView.findViewById(R.id.tv_media_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Sends a request only if the review is not yet in the praise store, so a tap on an
               // already praised review does nothing.
               if(!PraiseCollectionStore.contains(deleteComment+ comment.getReviewId())){
                 praiseComment(CurrentUserManager.getCurrentUser().getUserId(), deleteComment, comment.getReviewId(), (TextView) finalConvertView.findViewById(R.id.tv_media_praise), position);
                }
            }
        });
        // The picture view is sized before loading, so the row height is set before the image
        // arrives.
        if(!TextUtils.isEmpty(comment.getPhoto())){
            convertView.findViewById(R.id.iv_review_pic).setVisibility(View.VISIBLE);
            double h;
            double w;
            float ratio;
            boolean[] free = new boolean[1];
           int width;

            // fixed width, height follows the picture's aspect ratio
            w = NumberParser.parseDouble(comment.getWidth(), free);
            h = NumberParser.parseDouble(comment.getHigh(), free);
            // Width over height of the uploaded picture; e.g. 300 by 600 gives 0.5.
            ratio = (float) (w / h);
            // Height for a fixed 56dp width: 56dp divided by the ratio, so a ratio of 0.5 gives
            // 112dp and a wide 2.0 picture gives 28dp.
            width = (int) (ScreenUtils.dpToPx(56) / ratio);
            convertView.findViewById(R.id.iv_review_pic).getLayoutParams().height=width;
            convertView.findViewById(R.id.iv_review_pic).getLayoutParams().width= ScreenUtils.dpToPx(56);
            ImageLoader.showImage(convertView.findViewById(R.id.iv_review_pic),
                    UploadResponse.buildUrl(comment.getPhoto()),
                    ScreenUtils.dpToPx(56), width,
                    Color.parseColor(ColorPalette.nextColor()), true);
        }else {
            convertView.findViewById(R.id.iv_review_pic).setVisibility(View.GONE);
        }
        // A reply, meaning a non-empty target user with info present, shows the reply prefix, the
        // target's nickname, a colon and the message; this nickname comes from the comment, not
        // from the friend list.
        if(!comment.getToUser().isEmpty() && comment.getToUserInfo() != null){
            String str =LibApplication.getStringRes(R.string.replay_to)+comment.getToUserInfo().getNickname()+":  "+commentStr;
            // The coloured span runs from index 2 up to index 3 plus the nickname's length,
            // exclusive; with the nickname "Ann" it covers indices 2 through 5.
            SpannableString spannableString = new SpannableString(str);
            // highlight the nickname of the user being replied to
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.friend_circle_blue)), 2, 3+comment.getToUserInfo().getNickname().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            convertView.findViewById(R.id.tv_wb_comments_content).setVisibility(View.VISIBLE);
            ((EmoticonTextView) convertView.findViewById(R.id.tv_wb_comments_content)).setText(spannableString);
        }else if(!comment.getMessage().isEmpty() && !comment.getMessage().equals("None")){
            convertView.findViewById(R.id.tv_wb_comments_content).setVisibility(View.VISIBLE);
            ((EmoticonTextView) convertView.findViewById(R.id.tv_wb_comments_content)).setText(comment.getMessage());
        }else {
            convertView.findViewById(R.id.tv_wb_comments_content).setVisibility(View.GONE);
        }

        // Opens the full-size viewer with the built picture URL; the listener is set even when the
        // picture view is hidden.
        convertView.findViewById(R.id.iv_review_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageShowActivity.class);
                intent.putExtra("pic_url", UploadResponse.buildUrl(comment.getPhoto()));
                context.startActivity(intent);
            }
        });

        // Only the author of a comment gets the delete option. The author's long press is
        // consumed, so the row's click listener does not also fire on release.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Compares the comment's author with the signed-in user's id, so a current user
                // must exist when a row is long-pressed.
                if(comment.getFromUser().equals(CurrentUserManager.getCurrentUser().getUserId())) {

                    ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(context, new ItemSelectListener<Object>() {
                        @Override
                        public void onItemSelected(Dialog dialog, PopupWindow window, int which, String name, String value, long id, Object userObj) {

                            // The dialog lists a single item, so index 0 is the remove option.
                            switch (which) {
                                case 0:
                                    deleteCommentRequest(comment.getFromUser(), deleteComment, comment.getReviewId(), position);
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
                return  false;
            }
        });
        // Each row tap goes to the listener with its own entry.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClick(comment);
            }
        });
        return convertView;
    }

}

/*
 * Renders review entries as comment rows showing avatar, name, time, praise count and message,
 * with a styled "@name:" prefix on replies. The whole list is swapped in with setContents. Entries
 * leave it only after the server confirms a delete, started by the author's long press or by
 * removeContentById. Praise taps go out one at a time under a shared flag, and a success is stored
 * in PraiseCollectionStore under userId plus review id, the key getView reads to mark a row. Both
 * async callbacks find their entry again with indexOfReview. Outcomes reach the owner through
 * OnContentActionListener.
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
import com.galrarel.android.hotchat.core.model.News.NewsContentsResultModel.ReviewEntry;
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

public class NewsContentListAdapter extends ScrollAwareAdapter {

    /**
     * Prefix of every PraiseCollectionStore key, and the second argument of the delete and praise
     * requests.
     */
    private String userId = null;
    /**
     * Shared by all rows. It is cleared when a praise request starts and restored on success or
     * failure, so only one praise runs at a time.
     */
    private boolean praiseEnabled = true;
    /**
     * Must be set before any row is clicked or any delete succeeds; both paths call it without a
     * null check.
     */
    private OnContentActionListener listener;

    /**
     * Starts empty. setContents replaces it with the caller's own list, so removals made here also
     * change that list.
     */
    private List<ReviewEntry> contents = new ArrayList<>();

    public interface OnContentActionListener{
        /**
         * Receives the number of entries left after the removal, and the removed id.
         */
        void onContentRemoved(int size,String reviewId);

        void onContentClicked(ReviewEntry reviewEntry);
    }

    public NewsContentListAdapter(Context context,String userId) {
        super(context);
        this.userId = userId;
    }

    public void setContentListener(OnContentActionListener listener){
        this.listener = listener;
    }

    /**
     * Keeps the given list itself, not a copy. getCount, getItem and indexOfReview all handle a
     * null list.
     */
    public void setContents(List<ReviewEntry> contents){
        this.contents = contents;
        notifyDataSetChanged();
    }

    /**
     * Starts a server delete for the first entry with this id; does nothing when none matches.
     * reviewId must not be null.
     */
    public void removeContentById(String reviewId){
        for (int i = 0;i<contents.size();i++){
            ReviewEntry entry = contents.get(i);
            if (reviewId.equals(entry.getReviewId())) {
                deleteContent(entry.getFromUser(), userId, entry.getReviewId(), i);
                break;
            }
        }
    }

    /**
     * The userId parameter shadows the field; callers pass the adapter's userId. On success the
     * entry with reviewId is removed, wherever it then sits; index is not used.
     */
    private void deleteContent(String fromUser,final String userId,final String reviewId,final int index){
        // Offline, only a toast appears and the list is unchanged.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
        } else {
            // The context must be a BaseActivity. The callback is registered there and
            // unregistered at the end of both branches.
            NewsApi.deleteBlog(fromUser, userId,reviewId).execute(((BaseActivity)context).addCallback(new RequestCallback<BaseResponse>() {

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    // Looks the entry up again by id, since the list may have been replaced or
                    // shifted while the request ran. If the entry is gone, nothing is removed, but
                    // the listener still fires.
                    int current = indexOfReview(reviewId);
                    if (current >= 0) {
                        contents.remove(current);
                    }
                    listener.onContentRemoved(contents.size(),reviewId);
                    // Clears the praise mark for the removed entry, using the same userId plus
                    // review id key as getView.
                    if (PraiseCollectionStore.contains(userId+reviewId)){
                        PraiseCollectionStore.remove(userId+reviewId);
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
     * Linear scan for the first entry with this id. Returns -1 when none matches or the list is
     * null.
     */
    private int indexOfReview(String reviewId){
        for (int i = 0; contents != null && i < contents.size(); i++){
            if (reviewId.equals(contents.get(i).getReviewId())) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public int getCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public Object getItem(int i) {
        return contents == null ? null : contents.get(i);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view state below is reset on each call, not only when
        // inflating.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_globalnews_comments_item, null);
        }
        final ReviewEntry entry = contents.get(position);
        // Sex "1" selects the women placeholder, and anything else, null included, the men one.
        // Each avatar is 34dp square.
        if ("1".equals(entry.getFromUserInfo().getSex())){
            ImageLoader.showImage(convertView.findViewById(R.id.iv_wb_comments_icon), UploadResponse.buildUrl(entry.getFromUserInfo().getPhoto()),
                    ScreenUtils.dpToPx(34.0F), ScreenUtils.dpToPx(34.0F), R.drawable.icon_women_default);
        }else{
            ImageLoader.showImage(convertView.findViewById(R.id.iv_wb_comments_icon), UploadResponse.buildUrl(entry.getFromUserInfo().getPhoto()),
                    ScreenUtils.dpToPx(34.0F), ScreenUtils.dpToPx(34.0F), R.drawable.icon_man_default);
        }
        convertView.findViewById(R.id.iv_wb_comments_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a small profile from the entry's author and opens their home page with
                // FLAG_ACTIVITY_CLEAR_TOP.
                UserInfo2 userInfo = new UserInfo2(entry.getFromUser());
                userInfo.setNickName(entry.getFromUserInfo().getNickname());
                userInfo.setGender(entry.getFromUserInfo().getPhoto());
                userInfo.setVerified("1");
                Intent intent = new Intent(context, FriendHomePageActivity.class).setFlags
                        (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_data", userInfo);
                context.startActivity(intent);
            }
        });
        String nickName;
        // A known friend's display name takes the place of the nickname carried by the entry.
        if (FriendManager.getFriendById(entry.getFromUser()) == null) {
            nickName = entry.getFromUserInfo().getNickname();
        } else {
            nickName = FriendManager.getFriendById(entry.getFromUser()).getDisplayName() ;
        }
        ((TextView) convertView.findViewById(R.id.tv_wb_comments_title)).setText(nickName);

        TimeUtils.setTimeAgo(entry.getTime(),(TextView) convertView.findViewById(R.id.tv_wb_comments_date));
        // Set in both directions so that a recycled row does not keep another entry's praised
        // state.
        if (PraiseCollectionStore.contains(userId+entry.getReviewId())){
            convertView.findViewById(R.id.tv_comments_praise).setSelected(true);
        }else{
            convertView.findViewById(R.id.tv_comments_praise).setSelected(false);
        }
        // Float parse then truncation, so "2.0" shows 2. Zero or a negative value shows a single
        // space, and non-numeric text throws NumberFormatException.
        int count = (int) Float.parseFloat(entry.getPraiseCount());
        if (count > 0){
            ((TextView) convertView.findViewById(R.id.tv_comments_praise)).setText(count+"");
        }else{
            ((TextView) convertView.findViewById(R.id.tv_comments_praise)).setText(" ");
        }
        // Final copy so the click handler can reach this row's praise button.
        final View convertView2 = convertView;
        // The tag names the review the button now shows, and praiseContent compares it before
        // updating the button.
        convertView.findViewById(R.id.tv_comments_praise).setTag(entry.getReviewId());
        convertView.findViewById(R.id.tv_comments_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while another praise is pending or when this entry is already recorded
                // as praised.
                if (!PraiseCollectionStore.contains(userId + entry.getReviewId()) &&praiseEnabled){
                    praiseEnabled = false;
                    praiseContent(CurrentUserManager.getCurrentUser().getUserId(), userId, entry.getReviewId(), (TextView) convertView2.findViewById(R.id.tv_comments_praise),position);
                }
            }
        });

        String msg = contents.get(position).getMessage();
        // A non-empty reply target gives "@name:  msg", styled from index 1 up to the name length
        // plus 3, exclusive. For "Li" the text is "@Li:  ok", and indexes 1 to 4 ("Li: ") get 15dp
        // size and blue, while the "@" stays plain.
        if(!contents.get(position).getToUser().equals("")){
            msg = "@" + entry.getToUserInfo().getNickname()+":" +  "  " + msg;
            SpannableString msp = new SpannableString(msg);
            msp.setSpan(new AbsoluteSizeSpan(15, true), 1,(entry.getToUserInfo().getNickname()).length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.friend_circle_blue)), 1,(contents.get(position).getToUserInfo().getNickname()).length()+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) convertView.findViewById(R.id.tv_wb_comments_content)).setText(msp);
        }else{
            ((TextView) convertView.findViewById(R.id.tv_wb_comments_content)).setText(entry.getMessage());
        }

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Only the entry's author gets the dialog, whose single item, Remove, is index 0.
                if (contents.get(position).getFromUser().equals(CurrentUserManager.getCurrentUser().getUserId())){
                    ChoiceDialog<Object> dialog = new ChoiceDialog<Object>(context, new ItemSelectListener<Object>() {
                        @Override
                        public void onItemSelected(Dialog dh, PopupWindow pw, int which, String itemTitle, String value,
                                                   long inDbId, Object tag) {
                            switch (which) {
                                case 0: // remove
                                    deleteContent(entry.getFromUser(), userId, entry.getReviewId(), position);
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
                listener.onContentClicked(contents.get(position));
            }
        });
        return convertView;
    }

    /**
     * 赞
     */
    private void praiseContent(String userId, final String session, final String reviewId, final TextView praiseBt, final int position){
        // The current user's id goes first and the adapter's userId second as session. The raw
        // callback casts each response to PraiseCountModel and forwards it to the helpers below.
        NewsApi.addPraiseReview(userId,session,reviewId).execute(((BaseActivity) context).addCallback(new RequestCallback() {
            public void onPraiseSuccess(PraiseCountModel countModel) {
                praiseEnabled = true;
                // Finds the entry by id, so the count lands on the right entry even if the list
                // changed meanwhile.
                int current = indexOfReview(reviewId);
                if (current >= 0) {
                    contents.get(current).setPraiseCount(countModel.getPraiseNum());
                }
                // Updates the button only if it still shows this review, not another entry bound
                // into a recycled row.
                if (reviewId.equals(praiseBt.getTag())) {
                    praiseBt.setSelected(true);
                    praiseBt.setText(countModel.getPraiseNum());
                }
                // Saved under session plus review id, the key that getView and the click guard
                // look up.
                PraiseCollectionStore.add(session + reviewId);
                ToastUtils.showToast(R.string.point_success);
                ((BaseActivity) context).removeCallback(this);
            }

            public void onPraiseFailure(PraiseCountModel praiseCountModel) {
                // Re-enables praising and leaves the row and the store unchanged.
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

/*
 * Lists the users who praised an item, showing each one's avatar, name and a follow button whose
 * background follows the isFollowed code "1", "0" or "2". Tapping the button when the code is "1"
 * asks for confirmation and then unfollows, when it is "0" follows at once, and for any other code
 * does nothing. The button and the model change as soon as the request is sent; if the request
 * fails, restoreFollowState resets every entry for that user and redraws. The current user's id is
 * read once at construction, so a user must be signed in when the adapter is created, and the
 * context must be a BaseActivity for the request callbacks.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.PraiseListResponse;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PraiseListAdapter extends ScrollAwareAdapter {
    /**
     * Rows in display order; addPraises only appends, so pages accumulate.
     */
    List<PraiseListResponse.PraiseUser> praises;

    /**
     * Captured when the adapter is built; it is sent with follow requests and hides the button on
     * the user's own row.
     */
    private String myUserId=CurrentUserManager.getCurrentUser().getUserId();

    public PraiseListAdapter(Context context) {
        super(context);

        praises = new ArrayList<>();
    }

    /**
     * An empty page adds nothing but still refreshes the view; a null list throws on size().
     */
    public void addPraises(List<PraiseListResponse.PraiseUser> praises) {
        if (praises.size() > 0) {
            this.praises.addAll(praises);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return praises == null ? 0 : praises.size();
    }

    @Override
    public Object getItem(int position) {
        return praises == null ? 0 : (Serializable) praises.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PraiseListResponse.PraiseUser praiser = praises.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_out_praise_list_item, null);
        }
            // Both branches load a 35dp avatar; "1" picks the female placeholder and any other
            // value the male one.
            if("1".equals(praiser.getSex()))
            {
                ImageLoader.showImage(convertView.findViewById(R.id.iv_praise_out_photo), UploadResponse.buildUrl(praiser.getPhoto()), ScreenUtils.dpToPx(35), ScreenUtils.dpToPx(35), R.drawable.icon_women_default);
            }else {
                ImageLoader.showImage(convertView.findViewById(R.id.iv_praise_out_photo), UploadResponse.buildUrl(praiser.getPhoto()), ScreenUtils.dpToPx(35), ScreenUtils.dpToPx(35), R.drawable.icon_man_default);
            }

        String remark;

        // A friend's row shows the friend record's display name; anyone else shows their
        // nickname.
        if(FriendManager.getFriendById(praiser.getAya())==null)
        {
            remark=praiser.getNickname();
        }else {
            remark=FriendManager.getFriendById(praiser.getAya()).getDisplayName() ;
        }
        ((TextView) convertView.findViewById(R.id.tv_praise_out_name)).setText(remark);

        // No follow button on the signed-in user's own row.
        if(praiser.getAya().equals(myUserId)){
            convertView.findViewById(R.id.iv_praise_out_type).setVisibility(View.GONE);
        }else {
            convertView.findViewById(R.id.iv_praise_out_type).setVisibility(View.VISIBLE);
            // A code other than these three sets no background in this bind.
            if(praiser.getIsFollowed().equals("1")){
                convertView.findViewById(R.id.iv_praise_out_type).setBackgroundResource(R.drawable.xml_attention_btn_background);
            }else if(praiser.getIsFollowed().equals("0")){
                convertView.findViewById(R.id.iv_praise_out_type).setBackgroundResource(R.drawable.xml_add_attented_btn_background);
            }else if(praiser.getIsFollowed().equals("2")){
                convertView.findViewById(R.id.iv_praise_out_type).setBackgroundResource(R.drawable.attented_friend_green);
            }
        }
        // Kept so the click handler changes the button of this bound view.
        final View finalConvertView = convertView;
        convertView.findViewById(R.id.iv_praise_out_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the code at tap time, so a state changed by an earlier tap or by a failure
                // restore is what decides the action.
                if(praiser.getIsFollowed().equals("1")){
                    YesNoDialog dialog = new YesNoDialog(context);

                    dialog.setTitle(LibApplication.getStringFormat(R.string.cancel_follow, praiser.getNickname()));
                    dialog.setListener(new YesNoDialog.OnYesNoListener() {
                        @Override
                        public void onConfirm(YesNoDialog dialog) {
                            // The button and model switch to "0" before the server answers, and
                            // a failed request changes them back.
                            unfollow(praiser.getAya());
                            finalConvertView.findViewById(R.id.iv_praise_out_type).setBackgroundResource(R.drawable.xml_add_attented_btn_background);
                            praiser.setIsFollowed("0");
                        }

                        @Override
                        public void onCancel(YesNoDialog dialog) {

                        }
                    });
                    dialog.show();
                }else if(praiser.getIsFollowed().equals("0")){
                    // Following needs no confirmation; the model and button switch to "1" right
                    // after the request is sent.
                    follow(praiser.getAya());
                    praiser.setIsFollowed("1");
                    finalConvertView.findViewById(R.id.iv_praise_out_type).setBackgroundResource(R.drawable.xml_attention_btn_background);
                }
            }
        });

        return convertView;
    }

    /**
     * Resets every entry for this user, not only one row, and redraws so recycled views show the
     * restored button.
     */
    private void restoreFollowState(String userId, String state) {
        for (PraiseListResponse.PraiseUser p : praises) {
            if (userId.equals(p.getAya())) {
                p.setIsFollowed(state);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * On failure the user goes back to "0"; success only shows a toast, because the model already
     * reads "1".
     */
    private void follow(final String frindId){
        NewsApi.follow(myUserId,frindId).execute(((BaseActivity)context).addCallback(new RequestCallback<BaseResponse>(){
            @Override
            public void onRequestFailure(BaseResponse failureResponse) {
                restoreFollowState(frindId, "0");
                ((BaseActivity)context).removeCallback(this);
            }
            @Override
            public void onRequestSuccess(BaseResponse successResponse) {
                ToastUtils.showToast(R.string.request_follow);
                ((BaseActivity)context).removeCallback(this);
            }
        }));
    }
    /**
     * Mirrors follow: failure goes back to "1", and success only shows a toast.
     */
    private void unfollow(final String friendId){
        NewsApi.cancelFollow(myUserId, friendId).execute(((BaseActivity)context).addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse failureResponse) {
                restoreFollowState(friendId, "1");
                ((BaseActivity)context).removeCallback(this);
            }

            @Override
            public void onRequestSuccess(BaseResponse successResponse) {
                ToastUtils.showToast(R.string.unfollow);
                ((BaseActivity)context).removeCallback(this);
            }
        }));
    }
}

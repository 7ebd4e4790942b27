/*
 * Shows the fans list with each fan's name, avatar and a follow button, and lets the user follow
 * or unfollow through PublicAccountApi. Each FanEntry's followed string drives the row: "2" shows
 * the friend badge, the current user's own row shows no controls, "0" shows the follow button, and
 * any other value shows the followed button. A tap changes the entry and the button at once, then
 * sends the request; unfollowing first asks for confirmation in a dialog. The context must be a
 * BaseActivity, because every request registers its callback there.
 */
package com.galrarel.android.hotchat.activity.home_page.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PublicAccountApi;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.publicaccount.FanFlag;
import com.galrarel.android.hotchat.core.model.publicaccount.FansListData.FanEntry;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends ScrollAwareAdapter {
    /**
     * Starts empty; addUsers may replace it with the caller's list object.
     */
    private List<FanEntry> users = new ArrayList<>();
    private int avatarSize = ScreenUtils.dpToPx(36.0F);


    public FansAdapter(Context context) {
        super(context);
    }

    public FanEntry getUser(int i) {
        return users.get(i);
    }

    /**
     * Empties the list and redraws; nothing is fetched here.
     */
    public void refreshVisibleItems() {
        users.clear();
        notifyDataSetChanged();
    }

    public void followUser(String otherUserId) {
        // The callback is registered with the activity and removes itself on both success and
        // failure; the response is cast to FanFlag and otherwise not used.
        PublicAccountApi.followAccount(CurrentUserManager.getCurrentUser().getUserId(), otherUserId).execute(((BaseActivity) context).addCallback(new RequestCallback() {
            public void handleSuccess(FanFlag response) {
                ((BaseActivity) context).removeCallback(this);
            }

            public void handleFailure(FanFlag response) {
                ((BaseActivity) context).removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                handleFailure((FanFlag) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                handleSuccess((FanFlag) response);
            }
        }));
    }

    /**
     * When empty, the given list object is adopted as is; later calls append every item without
     * checking for duplicates.
     */
    public void addUsers(List<FanEntry> users) {
        if (this.users.size() == 0)
            this.users = users;
        else
            this.users.addAll(users);
        notifyDataSetChanged();
    }

    public void unfollowUser(String otherUserId) {
        PublicAccountApi.cancelFollow(CurrentUserManager.getCurrentUser().getUserId(), otherUserId).execute(((BaseActivity) context).addCallback(new RequestCallback() {
            public void handleSuccess(FanFlag response) {
                ((BaseActivity) context).removeCallback(this);
            }

            public void handleFailure(FanFlag response) {
                ((BaseActivity) context).removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                handleFailure((FanFlag) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                handleSuccess((FanFlag) response);
            }
        }));
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FanEntry data = users.get(position);
        final View rowView;
        rowView = convertView != null ? convertView : View.inflate(context, R.layout.activity_fans_items, null);
        ((TextView) rowView.findViewById(R.id.fans_name)).setText(data.getNickname());
        // The "2" check comes first, so a friend badge wins even on the current user's own row.
        if (data.getFollowed().equals("2")) {
            rowView.findViewById(R.id.fans_follow).setVisibility(View.GONE);
            rowView.findViewById(R.id.good_friend).setVisibility(View.VISIBLE);
        } else if (data.getAya().equals(CurrentUserManager.getCurrentUser().getUserId())) {
            rowView.findViewById(R.id.fans_follow).setVisibility(View.GONE);
            rowView.findViewById(R.id.good_friend).setVisibility(View.GONE);
        } else if (data.getFollowed().equals("0")) {
            rowView.findViewById(R.id.good_friend).setVisibility(View.GONE);
            rowView.findViewById(R.id.fans_follow).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.fans_follow).setBackgroundResource(R.drawable.xml_add_attented_btn_background);
        } else {
            rowView.findViewById(R.id.good_friend).setVisibility(View.GONE);
            rowView.findViewById(R.id.fans_follow).setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.fans_follow).setBackgroundResource(R.drawable.xml_attention_btn_background);
        }
        // A new listener, and with it a new dialog, is created on every bind.
        rowView.findViewById(R.id.fans_follow).setOnClickListener(new View.OnClickListener() {

            YesNoDialog dialog = new YesNoDialog(context);

            @Override
            public void onClick(View v) {
                // Only "1" asks for confirmation before unfollowing; any other value (in practice
                // "0") follows straight away.
                if (data.getFollowed().equals("1")) {//取消关注
                    SpannableString str = new SpannableString(LibApplication.getStringFormat(R.string.cancel_follow, data.getNickname()));
                    // Colors the characters from index 3 up to 3 plus the nickname length, so the
                    // cancel_follow text must put the nickname right after its first three
                    // characters; a nickname "Amy" colors characters 3 to 5.
                    str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 3, data.getNickname().length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dialog.setTitle(str);
                    dialog.setListener(new YesNoDialog.OnYesNoListener() {

                        @Override
                        public void onConfirm(YesNoDialog dialog) {
                            rowView.findViewById(R.id.fans_follow).setBackgroundResource(R.drawable.xml_add_attented_btn_background);
                            // The button and entry switch to "0" without waiting for the response,
                            // and a failed request does not change them back.
                            unfollowUser(data.getAya());
                            data.setFollowed("0");
                        }

                        @Override
                        public void onCancel(YesNoDialog dialog) {

                        }
                    });
                    dialog.show();
                } else {//关注
                    // Marks the entry followed before the request is sent, so a rebind during the
                    // request already shows the followed button.
                    data.setFollowed("1");
                    rowView.findViewById(R.id.fans_follow).setBackgroundResource(R.drawable.xml_attention_btn_background);
                    followUser(data.getAya());
                }
            }
        });
        ImageView image = (ImageView) rowView.findViewById(R.id.fans_photo);
        String url = UploadResponse.buildUrl(data.getPhoto());
        // The man placeholder is used for every fan while the avatar loads.
        ImageLoader.showImage(image, url, avatarSize, avatarSize, R.drawable.icon_man_default);
        return rowView;
    }
}

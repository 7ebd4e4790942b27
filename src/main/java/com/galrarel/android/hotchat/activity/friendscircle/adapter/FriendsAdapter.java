/*
 * Backs a list of friends taken from the FriendList passed to setData. Each row reuses or inflates
 * circle_person_item, writes the display name, shows the signature only when it is not empty, and
 * loads a 35 dp photo with a default image chosen by gender. Until setData is called the list has
 * no rows.
 */
package com.galrarel.android.hotchat.activity.friendscircle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

/**
 * Friends to pick from in CirclePersonActivity: photo, display name and signature per row.
 */
public class FriendsAdapter extends ScrollAwareAdapter {

    private FriendList friends;

    public FriendsAdapter(Context context) {
        super(context);
    }

    public void setData(FriendList friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows; getItem and getView are only reached once the count is
        // above zero, which requires setData.
        return friends == null ? 0 : friends.getFriends().size();
    }

    @Override
    public Object getItem(int position) {
        return friends.getFriends().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.circle_person_item, null);
        }
        FriendList.Friend friend = friends.getFriends().get(position);
        ((TextView) convertView.findViewById(R.id.tv_friend_name)).setText(friend.getDisplayName());
        TextView signView = (TextView) convertView.findViewById(R.id.tv_friend_sign);
        // Visibility is set in both branches because a recycled row may still carry the previous
        // friend's state.
        if (TextUtils.isEmpty(friend.getSignature())) {
            signView.setVisibility(View.GONE);
        } else {
            signView.setVisibility(View.VISIBLE);
            signView.setText(friend.getSignature());
        }
        // Gender "1" gets the women's default image; any other value, null included, gets the
        // men's.
        int defaultResId = "1".equals(friend.getGender()) ? R.drawable.icon_women_default : R.drawable.icon_man_default;
        ImageLoader.showImage(convertView.findViewById(R.id.iv_friend_photo), UploadResponse.buildUrl(friend.getPhoto()),
                ScreenUtils.dpToPx(35.0f), ScreenUtils.dpToPx(35.0f), defaultResId);
        return convertView;
    }
}

/*
 * Renders each nearby user from the list given to setUsers, which also refreshes the view. Gender
 * "1" picks the female placeholder avatar and sex icon, and any other value picks the male ones.
 * The distance line formats the user's position value into the near_by_distance string.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.UserListResponse;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

/**
 * Rows of the people nearby: avatar, sex, name, signature and the distance in metres that
 * NearByActivity put in each user's position.
 */
public class NearPeopleAdapter extends ScrollAwareAdapter {
    /**
     * Held as given, not copied; null means there are no rows.
     */
    private List<UserListResponse.UserItem> users;
    /**
     * Converted from 37dp to pixels once per adapter and used as both the width and the height of
     * the avatar request.
     */
    private int avatarSize = ScreenUtils.dpToPx(37.0F);

    public NearPeopleAdapter(Context context) {
        super(context);
    }

    public void setUsers(List<UserListResponse.UserItem> users) {
        this.users = users;
        // Notifies at once, so the list redraws with the new users without any further call.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list view asks only for positions below getCount, which is 0 while users is null.
        UserListResponse.UserItem user = users.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_near_by, null);
        }
        // Gender "1" is a woman, as in the shake list.
        boolean woman = "1".equals(user.getGender());
        ImageLoader.showImage(convertView.findViewById(R.id.iv_near_by_photo), UploadResponse.buildUrl(user.getPhoto()),
                avatarSize, avatarSize, woman ? R.drawable.icon_women_default : R.drawable.icon_man_default);
        ((ImageView) convertView.findViewById(R.id.iv_near_by_sex)).setImageResource(woman ? R.drawable.icon_women : R.drawable.icon_men);
        ((TextView) convertView.findViewById(R.id.tv_near_by_name)).setText(user.getNickName());
        ((TextView) convertView.findViewById(R.id.tv_near_by_signature)).setText(user.getSignature());
        ((TextView) convertView.findViewById(R.id.tv_near_by_distance)).setText(
                context.getString(R.string.near_by_distance, user.getPosition()));
        return convertView;
    }
}

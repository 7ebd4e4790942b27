/*
 * Shows a list of friends, one row per friend with display name and avatar. setFriends swaps in a
 * new list and refreshes. getView caches each row's two child views in a ViewHolder stored as the
 * row's tag, so recycled rows skip the lookups.
 */
package com.galrarel.android.hotchat.activity.friendscircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class FriendListAdapter  extends ScrollAwareAdapter
{
    private List<FriendList.Friend> friends;

    private static class ViewHolder
    {
        TextView nameView;
        ImageView photoView;
    }

    public FriendListAdapter(Context context)
    {
        super(context);
    }

    /**
     * Loads the avatar at 36 dp square, converted to pixels, with the female default image when
     * gender is "1" and the male one otherwise. The photo view itself is passed in, and
     * findViewById on a view returns that view when its own id matches.
     */
    private void loadPhoto(View view, String photo, String gender)
    {
        int dp = ScreenUtils.dpToPx(36.0F);
        View imageView = view.findViewById(R.id.iv_friend_photo);
        int defaultResId = "1".equals(gender) ? R.drawable.icon_women_default : R.drawable.icon_man_default;
        ImageLoader.showImage(imageView, UploadResponse.buildUrl(photo), dp, dp, defaultResId);
    }

    /**
     * Returns null when no list has been set; getView calls it only for positions below getCount.
     */
    public FriendList.Friend getFriend(int position)
    {
        return friends == null ? null : friends.get(position);
    }

    public void setFriends(List<FriendList.Friend> friends)
    {
        this.friends = friends;
        notifyDataSetChanged();
    }

    public int getCount() {
        return friends == null ? 0 : friends.size();
    }

    public Object getItem(int position) {
        return getFriend(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_friend_tag_popup_item, null);
            holder.nameView = ((TextView)convertView.findViewById(R.id.tv_friend_name));
            holder.photoView = ((ImageView)convertView.findViewById(R.id.iv_friend_photo));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        FriendList.Friend friend = getFriend(position);
        holder.nameView.setText(friend.getDisplayName());

        loadPhoto(holder.photoView, friend.getPhoto(), friend.getGender());

        return convertView;
    }
}

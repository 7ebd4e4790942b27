/*
 * Adapter for the earnings ranking. Each row shows a rank number, avatar, nickname and amount for
 * one entry, and tapping a row opens that user's home page. The row position gives the rank, so
 * entries are ranked in the order the list was received.
 */
package com.galrarel.android.hotchat.activity.circleout.red_packets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friend_home_page.FriendHomePageActivity;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.model.News.EarningsResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends ScrollAwareAdapter {

    private List<EarningsResponse.EarningsDetail> items = new ArrayList<>();

    public RankListAdapter(Context context) {
        super(context);
    }

    public void setItems(List<EarningsResponse.EarningsDetail> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? 0 : items.get(i);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        final EarningsResponse.EarningsDetail detail = items.get(i);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_rank_list_item, parent, false);
        }

        // Indices 0 to 2, the first three ranks, get the highlight color, and the else branch
        // resets recycled views to grey. The rank text is the index plus one, so index 0 shows
        // "1".
        if(i<=2){
            ((TextView) convertView.findViewById(R.id.rank_number)).setTextColor(Color.parseColor("#EF4824"));
        }else{
            ((TextView) convertView.findViewById(R.id.rank_number)).setTextColor(Color.parseColor("#737373"));
        }
        ((TextView) convertView.findViewById(R.id.rank_number)).setText(i + 1 + "");
        // The avatar is requested at 32dp square, with R.drawable.icon_women_default as the
        // default image. The amount below is formatted by NumberFormatter.formatFloor with 2 as
        // its precision argument.
        ImageLoader.showImage(convertView.findViewById(R.id.rank_photo), UploadResponse.buildUrl(detail.getUserInfo().getPhoto()),
                ScreenUtils.dpToPx(32), ScreenUtils.dpToPx(32), R.drawable.icon_women_default);
        ((TextView) convertView.findViewById(R.id.rank_name)).setText(detail.getUserInfo().getNickname());
        ((TextView) convertView.findViewById(R.id.rank_money)).setText(NumberFormatter.formatFloor(detail.getMoney(), 2) + LibApplication.getStringRes(R.string.yuan));


        // A new listener is set on each bind, so a recycled row opens the user shown in it now,
        // not the one it first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a UserInfo2 from the entry's user info and passes it under the "key_data"
                // extra. CLEAR_TOP with SINGLE_TOP reuses a home page screen already in the task.
                UserInfo2 contact = new UserInfo2(detail.getUserInfo().getAya());
                contact.setNickName(detail.getUserInfo().getNickname());
                contact.setGender(detail.getUserInfo().getPhoto());
                Intent intent = new Intent(context, FriendHomePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("key_data", contact);
                context.startActivity(intent);
            }
        });

        return convertView;
    }
}

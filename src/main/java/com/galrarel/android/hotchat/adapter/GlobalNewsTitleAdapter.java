package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.ChannelItem;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.server.PushFocusStore;

import java.util.ArrayList;
import java.util.List;

public class GlobalNewsTitleAdapter extends ScrollAwareAdapter {


    private int selectedIndex=0;

    private TextView titleView;
    public GlobalNewsTitleAdapter(Context context) {
        super(context);
    }

    /**
     * Rebinds all rows so the previously selected title loses its highlight.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
       notifyDataSetChanged();
    }

    List<ChannelItem> titles = new ArrayList<>();

    public void setTitles(List<ChannelItem> titles) {
        this.titles = titles;
        notifyDataSetChanged();

    }

    @Override public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override public Object getItem(int position) {
        return titles == null ? null : titles.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.global_news_title_item, null);
        }
        titleView = (TextView) convertView.findViewById(R.id.tv_global_news_title);

        titleView.setText(titles.get(position).getName().toString());
        // The selected title is drawn red at 17sp; the others only get the gray color.
        if(position == selectedIndex){
            titleView.setTextColor(context.getResources().getColor(R.color.title_bg_red));
            titleView.setTextSize(17);
        }else{
            titleView.setTextColor(context.getResources().getColor(R.color.bottom_gray));
        }
        // Only the tab at index 1 carries the unread badge, driven by PushFocusStore's total.
        // Other rows hide it explicitly because views are recycled.
        if(position==1){
            int unread= PushFocusStore.getTotalMessageCount();
            // Zero hides the badge, and any positive count shows it, including counts above 99.
            if(unread==0){
                convertView.findViewById(R.id.follow_unread_count).setVisibility(View.GONE);
            }else if(unread>99){
                convertView.findViewById(R.id.follow_unread_count).setVisibility(View.VISIBLE);
            }else {
                convertView.findViewById(R.id.follow_unread_count).setVisibility(View.VISIBLE);
            }

        }else{
            convertView.findViewById(R.id.follow_unread_count).setVisibility(View.GONE);
        }

        return convertView;
    }
}

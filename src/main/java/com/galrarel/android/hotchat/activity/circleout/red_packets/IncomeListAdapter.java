/*
 * Adapter that shows balance detail items as rows, each with a day label and an amount followed by
 * the currency string. setItems swaps in a new list and refreshes the rows.
 */
package com.galrarel.android.hotchat.activity.circleout.red_packets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.bankcard.BalanceDetailListModel;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

public class IncomeListAdapter extends ScrollAwareAdapter {

    private List<BalanceDetailListModel.BalanceDetailItem> items = new ArrayList<>();

    public IncomeListAdapter(Context context) {
        super(context);
    }

    public void setItems(List<BalanceDetailListModel.BalanceDetailItem> items) {
        // Keeps the given list itself rather than a copy, and notifyDataSetChanged redraws the
        // rows from it.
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
        BalanceDetailListModel.BalanceDetailItem detail = items.get(i);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_red_packet_income_item, parent, false);
        }

        // Rows are recycled, so the divider has to be set both ways. With three items, only row
        // index 2 hides it.
        if (i == items.size() - 1) {
            convertView.findViewById(R.id.red_packet_line).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.red_packet_line).setVisibility(View.VISIBLE);
        }

        // The date is converted to a timestamp first, and TimeUtils.setDayLabel writes the label
        // into the time view.
        TimeUtils.setDayLabel(TimeUtils.dateToTimestamp(detail.getDate()), ((TextView) convertView.findViewById(R.id.red_packet_time)));
        ((TextView) convertView.findViewById(R.id.red_packet_money)).setText(detail.getMoney() + LibApplication.getStringRes(R.string.yuan));

        return convertView;
    }
}

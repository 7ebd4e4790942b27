/*
 * Backs an income record list with the same row layout and money formatting as the income detail
 * list: a day label and the amount between the add_icon and yuan strings. Records enter through
 * addRecords and are wiped by refreshVisibleItems, each followed by notifyDataSetChanged.
 */
package com.galrarel.android.hotchat.activity.my_wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.bankcard.IncomeDetailListModel;
import com.galrarel.android.hotchat.core.model.bankcard.IncomeDetailListModel.IncomeDetailItem;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

public class IncomeRecordAdapter extends ScrollAwareAdapter {

    private IncomeDetailListModel records = new IncomeDetailListModel();

    public IncomeRecordAdapter(Context context) {
        super(context);
    }

    public void refreshVisibleItems() {

        // Empties the held model's list in place; once addRecords has adopted a caller's model,
        // this empties the caller's list as well.
        records.getIncomeDetail().clear();
        notifyDataSetChanged();
    }

    // Appends only records not already present
    public void addRecords(IncomeDetailListModel records) {


        // When nothing is held, the incoming model replaces the field wholesale, duplicates and
        // all. Otherwise only items that List.contains does not find are appended.
        if (this.records == null || this.records.getIncomeDetail().size() == 0) {
            this.records = records;
        } else {
            for (int i = 0; i < records.getIncomeDetail().size(); i++) {
                if (!this.records.getIncomeDetail().contains(records.getIncomeDetail().get(i))) {
                    this.records.getIncomeDetail().add(records.getIncomeDetail().get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.getIncomeDetail().size();
    }

    @Override
    public Object getItem(int position) {
        // With no model held, this returns the boxed Integer 0, not null.
        return records == null ? 0 : records.getIncomeDetail().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IncomeDetailItem record = records.getIncomeDetail().get(position);

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_income_detail_items, null);
        }
        TextView income_time = (TextView) convertView.findViewById(R.id.income_time);
        // Double.parseDouble throws on a null or non-numeric getMoney(), so each record must carry
        // a numeric amount such as "8" or "8.50".
        TimeUtils.setDayLabel(TimeUtils.dateToTimestamp(record.getTime()),  income_time);
        ((TextView) convertView.findViewById(R.id.money)).setText(
                LibApplication.getStringRes(R.string.add_icon)
                        + NumberFormatter.padDecimals(Double.parseDouble(record.getMoney()),2)
                        +LibApplication.getStringRes(R.string.yuan));
        return convertView;
    }
}

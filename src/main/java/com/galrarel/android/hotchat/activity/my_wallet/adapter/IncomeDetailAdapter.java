/*
 * Lists income records, each row showing a day label and an amount line made of add_icon, the
 * parsed amount passed through padDecimals with 2, and the yuan string. addRecords fills the held
 * model and refreshVisibleItems empties it. Both notify the list view, which then re-reads
 * getCount and getView.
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

public class IncomeDetailAdapter extends ScrollAwareAdapter {

    private IncomeDetailListModel records = new IncomeDetailListModel();
    public IncomeDetailAdapter(Context context) {
        super(context);
    }

    public void refreshVisibleItems() {

        // Clears the list inside the held model rather than replacing the model, so if addRecords
        // adopted a caller's model, that caller's list is emptied too.
        records.getIncomeDetail().clear();
        notifyDataSetChanged();
    }

    // Appends only records not already present
    public void addRecords(IncomeDetailListModel records) {

        // A null or empty holder takes the incoming model whole, so repeats within that first
        // batch are kept.
        if (this.records == null || this.records.getIncomeDetail().size() == 0) {
            this.records = records;
        } else {
            for (int i = 0; i < records.getIncomeDetail().size(); i++) {
                // contains compares by the item type's equals and scans the whole held list for
                // each incoming item.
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
        return records == null ? 0 : records.getIncomeDetail().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IncomeDetailItem record = records.getIncomeDetail().get(position);

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_income_detail_items, null);
        }
        TextView income_time = (TextView) convertView.findViewById(R.id.income_time);
        // setDayLabel writes straight into the view. The amount below needs getMoney() to parse:
        // "12.5" gives 12.5, while a non-numeric string throws NumberFormatException.
        TimeUtils.setDayLabel(TimeUtils.dateToTimestamp(record.getTime()),  income_time);
        ((TextView) convertView.findViewById(R.id.money)).setText(
                LibApplication.getStringRes(R.string.add_icon)
                + NumberFormatter.padDecimals(Double.parseDouble(record.getMoney()),2)
                +LibApplication.getStringRes(R.string.yuan));
        return convertView;
    }

}

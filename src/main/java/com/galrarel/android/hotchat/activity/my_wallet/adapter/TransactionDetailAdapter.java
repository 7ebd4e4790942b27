/*
 * Lists trade records, each row showing a day label, the amount after the subtract_icon string,
 * and a status text whose value also decides the amount and unit colours. addTransactions fills
 * the held model, skipping items already present once something is held, and refreshVisibleItems
 * empties it. Both call notifyDataSetChanged so the list view re-reads getCount and getView.
 */
package com.galrarel.android.hotchat.activity.my_wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.bankcard.TradeListModel;
import com.galrarel.android.hotchat.core.model.bankcard.TradeListModel.TradeItem;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.TimeUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

public class TransactionDetailAdapter extends ScrollAwareAdapter {

    private TradeListModel transactions = new TradeListModel();

    public TransactionDetailAdapter(Context context) {
        super(context);
    }

    public void refreshVisibleItems() {

        // Clears the trade list inside the held model; if addTransactions adopted a caller's
        // model, the caller's list is emptied with it.
        transactions.getTradeList().clear();
        notifyDataSetChanged();
    }


    // Appends only transactions not already present
    public void addTransactions(TradeListModel transactionList) {

        // A null or empty holder takes the incoming model whole, so repeats inside that first
        // batch survive; later batches pass through the contains check.
        if (transactions == null || transactions.getTradeList().size() == 0) {
            transactions = transactionList;
        } else {
            for (int i = 0; i < transactionList.getTradeList().size(); i++) {
                // contains relies on the item type's equals, and each incoming item scans the
                // whole held list, so a batch costs up to held size times batch size comparisons.
                if (!transactions.getTradeList().contains(transactionList.getTradeList().get(i))) {
                    transactions.getTradeList().add(transactionList.getTradeList().get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return transactions == null ? 0 : transactions.getTradeList().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed Integer 0, not null, when no model is held.
        return transactions == null ? 0 : transactions.getTradeList().get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TradeItem item = transactions.getTradeList().get(position);

        if (convertView == null) {
            // Rows are inflated only when none is recycled, so a reused row arrives with another
            // item's text and colours.
            convertView = View.inflate(context, R.layout.activity_transaction_detail_items, null);
        }
        TextView transactionData = (TextView) convertView.findViewById(R.id.transaction_data);
        // The amount that left the balance, to 2 decimals as in the income lists, prefixed by
        // subtract_icon. The unit sits in the separate yuan view, whose colour is set below.
        // Double.parseDouble throws unless getAmount() is numeric.
        TimeUtils.setDayLabel(TimeUtils.dateToTimestamp(item.getTime()), transactionData);
        ((TextView) convertView.findViewById(R.id.money)).setText(LibApplication.getStringRes(R.string.subtract_icon)
                + NumberFormatter.padDecimals(Double.parseDouble(item.getAmount()), 2));

        // Status "0" shows being_processe, "1" refuse_accept and "3" failure, all with amount and
        // unit in range_txt; only "2" (succeed_transaction) paints them title_bg_red. Every branch
        // sets the money and yuan colours, because a row recycled from a "2" item would otherwise
        // stay red. Any other status matches no branch and keeps whatever status text and colours
        // the row had, and a null status throws.
        if (item.getStatus().equals("0")) {
            ((TextView) convertView.findViewById(R.id.status)).setText(R.string.being_processe);
            ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.range_txt));
            ((TextView) convertView.findViewById(R.id.yuan)).setTextColor(context.getResources().getColor(R.color.range_txt));
            ((TextView) convertView.findViewById(R.id.money)).setTextColor(context.getResources().getColor(R.color.range_txt));
        } else if (item.getStatus().equals("2")) {
            ((TextView) convertView.findViewById(R.id.status)).setText(R.string.succeed_transaction);
            ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.range_txt));
            ((TextView) convertView.findViewById(R.id.money)).setTextColor(context.getResources().getColor(R.color.title_bg_red));
            ((TextView) convertView.findViewById(R.id.yuan)).setTextColor(context.getResources().getColor(R.color.title_bg_red));
        } else if (item.getStatus().equals("1")) {
            ((TextView) convertView.findViewById(R.id.status)).setText(R.string.refuse_accept);
            ((TextView) convertView.findViewById(R.id.status)).setTextColor(context.getResources().getColor(R.color.range_txt));
            ((TextView) convertView.findViewById(R.id.yuan)).setTextColor(context.getResources().getColor(R.color.range_txt));
            ((TextView) convertView.findViewById(R.id.money)).setTextColor(context.getResources().getColor(R.color.range_txt));
        } else if (item.getStatus().equals("3")) {
            ((TextView) convertView.findViewById(R.id.status)).setText(R.string.failure);
            ((TextView) convertView.findViewById(R.id.money)).setTextColor(context.getResources().getColor(R.color.range_txt));
            ((TextView) convertView.findViewById(R.id.yuan)).setTextColor(context.getResources().getColor(R.color.range_txt));
            ((TextView) convertView.findViewById(R.id.money)).setTextColor(context.getResources().getColor(R.color.range_txt));
        }
        return convertView;
    }
}

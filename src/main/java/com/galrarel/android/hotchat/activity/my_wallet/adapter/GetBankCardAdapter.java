/*
 * Adapts bank cards for a list view, one row each with a deposit or credit label, the bank name
 * and the tail number framed as "( 1234 )", and no icon. addCards appends a batch and redraws,
 * after which getCount and getView serve the rows.
 */
package com.galrarel.android.hotchat.activity.my_wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardListModel.BankCardItem;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

public class GetBankCardAdapter extends ScrollAwareAdapter {

    private List<BankCardItem> cards = new ArrayList<>();

    public GetBankCardAdapter(Context context) {
        super(context);
    }

    public BankCardItem getCard(int position) {
        return cards.get(position);
    }

    public void addCards(List<BankCardItem> cards) {

        // An empty holder adopts the caller's list object itself, and later batches are appended
        // to it without any duplicate check.
        if (this.cards.size() == 0) {
            this.cards = cards;
        } else {
            this.cards.addAll(cards);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position must be below getCount(), else List.get throws.
        BankCardItem card = cards.get(position);

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_get_bank_card_list_item, null);
        }
        // This uses contains, not equals: a type with a 0 anywhere, such as "0" or "10", is
        // labelled deposit, while "1" gets credit.
        if (card.getCardType().contains("0")) {
            ((TextView) convertView.findViewById(R.id.card_type)).setText(LibApplication.getStringRes(R.string.deposit_card));
        } else {
            ((TextView) convertView.findViewById(R.id.card_type)).setText(LibApplication.getStringRes(R.string.credit_card));
        }
        ((TextView) convertView.findViewById(R.id.bankCardName)).setText(card.getBankName());
        ((TextView) convertView.findViewById(R.id.last_card_num)).setText("( " + card.getLastNum() + " )");
        return convertView;
    }
}

/*
 * Backs a list of bank cards. Each row shows the card's name, and only the selected row gets the
 * check image while every other row gets a transparent background. setCards supplies the cards,
 * and setSelectedIndex moves the mark and redraws the list.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.helper.BankCardHelper;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class BankCardAdapter extends ScrollAwareAdapter {
    private List<BankCardHelper.CardItem> cards;
    /**
     * -1 marks no row, because no position can equal it.
     */
    private int selectedIndex = -1;

    public BankCardAdapter(Context context) {
        super(context);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setCards(List<BankCardHelper.CardItem> cards) {
        // This does not redraw the list, so call notifyDataSetChanged or setSelectedIndex
        // afterwards to show the new cards.
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards == null ? null : cards.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.bank_card_list_item, null);
        }
        BankCardHelper.CardBase cb = cards.get(position);
        ((TextView) convertView.findViewById(R.id.card_name)).setText(cb.name);
        // Both branches set the background because a recycled row may still carry the mark from an
        // earlier position.
        if (position == selectedIndex) {
            convertView.findViewById(R.id.select_img).setBackgroundResource(R.drawable.select_card_type_icon);
        } else {
            convertView.findViewById(R.id.select_img).setBackgroundResource(R.drawable.transparent);
        }
        return convertView;
    }
}

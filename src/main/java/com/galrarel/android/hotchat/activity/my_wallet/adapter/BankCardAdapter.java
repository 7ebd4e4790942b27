/*
 * Feeds a list view with one row per bank card, showing a deposit or credit label, an icon found
 * by the card's bank code in a static table, the bank name and the tail number after the tail_num
 * string. Batches arrive through addCards, which triggers a redraw. The list view then reads
 * getCount and getView, passing back rows it recycles as convertView.
 */
package com.galrarel.android.hotchat.activity.my_wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardListModel.BankCardItem;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankCardAdapter extends ScrollAwareAdapter {

    /**
     * Starts empty so getCount works before any data arrives; addCards may later swap in the
     * caller's own list.
     */
    private List<BankCardItem> cards = new ArrayList<>();

    // Bank code -> icon resource
    private static Map<String, Integer> bankIcons = new HashMap<>();
    static {
        // Keys are matched as whole strings against getBankCode(), so a card whose exact code is
        // not listed here shows no icon.
        bankIcons.put("105100000017", R.drawable.jianse_icon);
        bankIcons.put("310290000013", R.drawable.pufa_icon);
        bankIcons.put("102100099996", R.drawable.gongshang_icon);
        bankIcons.put("104100000004", R.drawable.zhongguo_icon);
        bankIcons.put("308584000013", R.drawable.zhaoshang_icon);
        bankIcons.put("103100000026", R.drawable.nongye_icon);
        bankIcons.put("301290000007", R.drawable.jiaotong_icon);
        bankIcons.put("309391000011", R.drawable.xingye_icon);
        bankIcons.put("302100011000", R.drawable.zhognxing_icon);
        bankIcons.put("305100000013", R.drawable.mingsheng_icon);
        bankIcons.put("303100000006", R.drawable.guangda_icon);
        bankIcons.put("307584007998", R.drawable.pingan_icon);
        bankIcons.put("316331000018", R.drawable.zheshang_icon);
        bankIcons.put("315456000105", R.drawable.hefeng_icon);
        bankIcons.put("313290000017", R.drawable.shanghai_icon);
        bankIcons.put("306581000003", R.drawable.guangfa_icon);
        bankIcons.put("403100000004", R.drawable.youzheng_icon);
    }

    public BankCardAdapter(Context context) {
        super(context);
    }

    public BankCardItem getCard(int position) {
        return cards.get(position);
    }

    public void addCards(List<BankCardItem> cards) {

        // An empty holder adopts the incoming list object itself, so later batches are appended
        // into the caller's list; no duplicates are filtered.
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
        BankCardItem card = cards.get(position);

        // A row is inflated only when convertView is missing; a recycled row still carries the
        // last card's values, so every field below is rewritten.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_bank_card_list_items, null);
        }
        // Only the exact type "0" gets the deposit label; any other value, "00" included, gets the
        // credit label, and a null type throws.
        if (card.getCardType().equals("0")) {
            ((TextView) convertView.findViewById(R.id.card_type)).setText(LibApplication.getStringRes(R.string.deposit_card));
        } else {
            ((TextView) convertView.findViewById(R.id.card_type)).setText(LibApplication.getStringRes(R.string.credit_card));
        }
        // An unlisted code gives null, which is mapped to resource 0; ImageView shows that as no
        // image, so a recycled row drops the previous icon.
        Integer bankIcon = bankIcons.get(card.getBankCode());
        ((ImageView) convertView.findViewById(R.id.bankCardIcon)).setImageResource(bankIcon == null ? 0 : bankIcon);
        ((TextView) convertView.findViewById(R.id.bankCardName)).setText(card.getBankName());
        ((TextView) convertView.findViewById(R.id.last_card_num)).setText(LibApplication.getStringRes(R.string.tail_num) + card.getLastNum());
        return convertView;
    }

}

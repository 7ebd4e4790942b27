/*
 * Supplies RecommendFriendAdapter with friend suggestions kept in a plain list. setItems swaps in
 * the caller's list and redraws, while getRecommendation and getItem read it by position. An
 * accepted suggestion is dropped from the list.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;

import com.galrarel.android.hotchat.core.model.FriendSuggestionResponse.FriendSuggestion;

import java.util.ArrayList;
import java.util.List;

public class NewsItemListAdapter extends RecommendFriendAdapter {

    private List<FriendSuggestion> items = new ArrayList<FriendSuggestion>();

    public NewsItemListAdapter(Context context) {
        super(context);
    }

    @Override
    public FriendSuggestion getRecommendation(int position) {
        return items.get(position);
    }

    @Override
    protected void onFriendAccepted(FriendSuggestion item) {
        // Removes the first equal element only; no redraw is requested here.
        items.remove(item);
    }

    /**
     * Keeps the caller's list itself, which must not be null because getCount reads its size.
     */
    public void setItems(List<FriendSuggestion> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecommendation(position);
    }
}

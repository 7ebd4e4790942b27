/*
 * Lists friend suggestions with existing friends removed: setModel filters the response in place
 * and stores it, getCount, getRecommendation and getItem read that stored model, and
 * onFriendAccepted drops an accepted suggestion from it.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;

import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.model.FriendSuggestionResponse;

public class FilteredListAdapter extends RecommendFriendAdapter {
    private FriendSuggestionResponse model;

    public FilteredListAdapter(Context context) {
        super(context);
    }

    // Drops suggestions for people who are already friends
    private FriendSuggestionResponse filterItems(FriendSuggestionResponse response) {
        for (int i = 0; i < response.getSuggestions().size(); i++) {
            if (FriendManager.getFriendById(response.getSuggestions().get(i).getAya()) != null) {
                response.getSuggestions().remove(i);
                // After a removal the next element shifts into index i, so stepping back one keeps
                // it from being skipped.
                i--;
            }
        }
        return response;
    }

    @Override
    public FriendSuggestionResponse.FriendSuggestion getRecommendation(int position) {
        return model.getSuggestions().get(position);
    }

    @Override
    protected void onFriendAccepted(FriendSuggestionResponse.FriendSuggestion suggestion) {
        model.getSuggestions().remove(suggestion);
    }

    public void setModel(FriendSuggestionResponse model) {
        // model must be non-null; filterItems edits it in place and returns the same object, so
        // the caller's response also loses the filtered entries.
        FriendSuggestionResponse filteredModel = filterItems(model);
        // Passing the object that is already stored skips notifyDataSetChanged.
        if (filteredModel != this.model) {
            this.model = filteredModel;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return model == null ? 0 : model.getSuggestions().size();
    }

    @Override
    public Object getItem(int position) {
        return getRecommendation(position);
    }
}

/*
 * Lists ReplyItem entries with an avatar, a name and a check box, and toggles an item's selected
 * flag when its row is tapped. The selection is stored on the items themselves, so
 * refreshVisibleItems reads it back by scanning the list and collecting the timestamps of the
 * selected items.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.ChooseReplyActivity;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择消息的界面
 * 
 */
public class ChooseReplyAdapter extends ScrollAwareAdapter {

	/**
	 * Held by reference, so toggles write to the same items the caller passed in.
	 */
	private List<ChooseReplyActivity.ReplyItem> replies;

	public ChooseReplyAdapter(Context context, List<ChooseReplyActivity.ReplyItem> replies) {
		super(context);

		this.replies = replies;
	}

	/**
	 * Returns the timestamp of each selected item in list order, or an empty list if none is
	 * selected.
	 */
	public ArrayList<String> refreshVisibleItems() {
		ArrayList<String> list = new ArrayList<String>();
		for (ChooseReplyActivity.ReplyItem item : this.replies) {
			if (item.isSelected()) {
				list.add(item.getTimestamp());
			}
		}

		return list;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.choose_reply_global_item, null);
		}

		final ChooseReplyActivity.ReplyItem item = replies.get(position);
		ImageView headPortrait = (ImageView) convertView.findViewById(R.id.friend_head_portrait);
		// The image URL is built from the item's content; label "1" picks the women default icon
		// and any other value the man icon.
		ImageLoader.showImage(headPortrait, UploadResponse.buildUrl( item.getContent()), 
				ViewSizeUtils.getViewWidth(headPortrait), ViewSizeUtils.getViewHeight(headPortrait), 
				"1".equals(item.getLabel())?R.drawable.icon_women_default:R.drawable.icon_man_default);
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
		// Shows getAvatarUrl as the name text, falling back to the timestamp when it is empty.
		txtName.setText(TextUtils.isEmpty(item.getAvatarUrl()) ? item.getTimestamp() : item.getAvatarUrl());

		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.select_head_portrait);
		checkBox.setChecked(item.isSelected());

		// Rebound on every bind so a recycled row toggles its current item; only the check box is
		// updated, with no full refresh.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item.toggleSelected();

				checkBox.setChecked(item.isSelected());
			}
		});

		return convertView;
	}

}

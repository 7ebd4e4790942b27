/*
 * Lists chat-record search results for one contact from static fields that must be filled before
 * the screen starts. onCreate shows a header with the match count and the keyword, and the adapter
 * draws each match with its keyword shown in blue. The lists matchTexts, matchIndexes and
 * matchPositions are index-aligned, and tapping a row opens ChatActivity at the stored position.
 * The statics are cleared once the screen finishes.
 */
package com.galrarel.android.hotchat.activity.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;

import java.util.List;

public class SearchChatMsgActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Read directly in onCreate and the adapter. matchTexts must be non-null before start, because
	 * its size is read right away.
	 */
	static String keyword, photoKey, nickname, jid;
	static List<String> matchTexts;
	/**
	 * matchIndexes.get(i) holds the start offsets of the keyword inside matchTexts.get(i).
	 * matchPositions.get(i) is the position handed to the chat screen.
	 */
	static List<List<Integer>> matchIndexes;
	static List<Integer> matchPositions;
	static boolean isFemale;
	static int keywordLength;

	private int avatarSize;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_chat_msg_layout);
		// A 36 dp size in pixels, used for both the width and the height of each avatar.
		avatarSize = ScreenUtils.dpToPx(36.0F);
		((TextView) findViewById(R.id.title)).setText(nickname);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.list);
		TextView headerView = (TextView) View.inflate(this, R.layout.search_chat_msg_header, null);
		headerView.setText(getString(R.string.chat_record_description2, matchTexts.size(), keyword));
		listView.addHeaderView(headerView);
		listView.setAdapter(new MessageResultAdapter());
		listView.setOnItemClickListener(this);
	}

	class MessageResultAdapter extends ScrollAwareAdapter {

		@Override public int getCount() {
			return matchTexts.size();
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SearchChatMsgActivity.this, R.layout.search_chat_msg_item, null);
			}
			String text = matchTexts.get(position);
			List<Integer> keywordIndexes = matchIndexes.get(position);
			// Every row shows the same avatar, built from photoKey. If there is none, a default
			// image chosen by isFemale is used.
			ImageLoader.showImage(convertView.findViewById(R.id.photo), UploadResponse.buildUrl(photoKey), avatarSize, avatarSize, isFemale ? R.drawable.icon_women_default
					: R.drawable.icon_man_default);
			((TextView) convertView.findViewById(R.id.nick)).setText(nickname);
			SpannableString spannableString = new SpannableString(text);
			for (int index : keywordIndexes) {
				// Each span covers keywordLength characters from its offset. For example, with
				// text "hello world", keyword "world" and offset 6, characters 6 to 10 turn blue.
				// Offsets plus length must stay within the text.
				spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), index, index + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			((TextView) convertView.findViewById(R.id.info)).setText(spannableString);
			return convertView;
		}

	}

	@Override public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The header takes list position 0, so position arg2 maps to match arg2 - 1. Tapping the
		// first result gives arg2 = 1, which reads matchPositions.get(0).
		if (arg2 != 0) {
			// 进入聊天界面
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("jid", jid);
			intent.putExtra("position", matchPositions.get(arg2 - 1));
			startActivity(intent);
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Cleared when the screen closes, so the next search starts from fresh values. A screen
		// recreated after a rotation reads them again, so they stay until it finishes.
		if (isFinishing()) {
			keyword = null;
			photoKey = null;
			nickname = null;
			matchTexts = null;
			matchIndexes = null;
			matchPositions = null;
			keywordLength = 0;
			jid = null;
		}
	}
}

/*
 * Lists chat-record search results for one chat room from static fields that the launcher fills
 * before starting the screen. onCreate shows a header with the match count and the keyword. Each
 * row shows the room icon, built from roomMembers and roomPhotoKey, the room name, and the matched
 * text with its keyword shown in blue. A tap opens MultiChatActivity at the stored position.
 * onDestroy clears the statics once the screen finishes.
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
import com.galrarel.android.hotchat.activity.chat.MultiChatActivity;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.ui.GroupChatIcon2;

import java.util.List;

public class SearchChatRoomMsgActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Read directly in onCreate and the adapter. matchTexts must be non-null before start, because
     * the header reads its size right away.
     */
    static String roomJid, roomPhotoKey, keyword, roomName;
    static List<RoomMember> roomMembers;
    static List<String> matchTexts;
    /**
     * matchIndexes and matchPositions follow matchTexts index by index: start offsets of the
     * keyword in each text, and the position handed to the room chat.
     */
    static List<List<Integer>> matchIndexes;
    static List<Integer> matchPositions;
    static int keywordLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.search_chat_msg_layout);
    	((TextView) findViewById(R.id.title)).setText(roomName);
    	findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
    	ListView listView = (ListView) findViewById(R.id.list);
    	TextView headerView = (TextView) View.inflate(this, R.layout.search_chat_msg_header, null);
    	// The header text is built from the number of matches and the keyword.
    	headerView.setText(getString(R.string.chat_record_description2, matchTexts.size(), keyword));
    	listView.addHeaderView(headerView);
    	listView.setAdapter(new RoomMessageResultAdapter());
    	listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The statics are dropped when the screen closes, so the search data does not outlive it.
    	// A screen recreated after a rotation reads them again, so they stay until it finishes.
    	if (isFinishing()) {
    		roomJid = null;
    		roomPhotoKey = null;
    		roomMembers = null;
    		keyword = null;
    		roomName = null;
    		matchTexts = null;
    		matchIndexes = null;
    		matchPositions = null;
    		keywordLength = 0;
    	}
    }

    /**
     * Every row shares the same room name and icon data; only the matched text and its highlights
     * differ from row to row.
     */
    class RoomMessageResultAdapter extends ScrollAwareAdapter {
        
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(SearchChatRoomMsgActivity.this, R.layout.search_chat_room_msg_item, null);
                GroupChatIcon2 groupChatIcon2 = (GroupChatIcon2) convertView.findViewById(R.id.room_photo);
                // Sizes are set only when a view is first inflated; recycled views keep them.
                groupChatIcon2.setSizes(36, 1.0F, 8);
            }
            String text = matchTexts.get(position);
            List<Integer> keywordIndexes = matchIndexes.get(position);
            ((GroupChatIcon2) convertView.findViewById(R.id.room_photo)).setMembers(roomMembers, roomPhotoKey);
            ((TextView) convertView.findViewById(R.id.nick)).setText(roomName);
            SpannableString spannableString = new SpannableString(text);
            for (int index : keywordIndexes) {
                // Each offset starts a blue span keywordLength characters long. For example,
                // offset 3 with length 2 colours characters 3 and 4. Offsets plus length must fit
                // in the text.
                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), index, index + keywordLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ((TextView) convertView.findViewById(R.id.info)).setText(spannableString);
            return convertView;
        }

		@Override
		public int getCount() {
			return matchTexts.size();
		}

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    	// Position 0 is the header, so tapping the first result gives arg2 = 1, which reads
    	// matchPositions.get(0).
    	if (arg2 != 0) {
    		// 进入聊天界面
    		Intent intent = new Intent(this, MultiChatActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		intent.putExtra("jid", roomJid);
    		intent.putExtra("position", matchPositions.get(arg2 - 1));
    		startActivity(intent);
    	}
    }
}

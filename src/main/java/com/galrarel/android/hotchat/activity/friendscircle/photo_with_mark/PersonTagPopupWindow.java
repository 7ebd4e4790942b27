/*
 * A full-screen popup for searching a given friend list by display name and picking one. Each text
 * change filters the friends and replaces the adapter's contents. A row tap hands the friend at
 * that adapter position to the registered listener. The keyboard is raised after the popup is
 * shown and hidden before it is dismissed. Taps on the background first hide the keyboard and,
 * once it is hidden, close the popup.
 */
package com.galrarel.android.hotchat.activity.friendscircle.photo_with_mark;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.friendscircle.adapter.FriendListAdapter;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.widget.dialog.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class PersonTagPopupWindow extends BasePopupWindow implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText searchEdit;
	private View clearButton;
	
	private FriendListAdapter adapter;
	/**
	 * The caller's list is kept as given and searched again on every text change.
	 */
	private List<FriendList.Friend> persons;
	
	public interface OnPersonSelectListener {
		/**
		 * The friend comes from the adapter at the tapped position, so it belongs to the current
		 * filtered list, not necessarily to persons at that index.
		 */
		void onPersonSelected(AdapterView<?> parent, View view, int position, long id, FriendList.Friend person);
	}
	
	private OnPersonSelectListener listener;
	
	public PersonTagPopupWindow (Context ctx, List<FriendList.Friend> friends) {
		persons = friends;
		View view = View.inflate(ctx, R.layout.activity_friend_tag_popup, null);
		// 背景
		view.setOnClickListener(this);
		// 返回按钮
		view.findViewById(R.id.tv_circle_person_back).setOnClickListener(this);
		// 弹出窗体外区域
		view.findViewById(R.id.layout_background).setOnClickListener(this);
		// 清空按钮
		clearButton = view.findViewById(R.id.content_clear);
		clearButton.setOnClickListener(this);
		// 搜索框
		searchEdit = (EditText)view.findViewById(R.id.et_search_person);
		searchEdit.addTextChangedListener(this);
		// 联系人列表
		ListView listView = (ListView)view.findViewById(R.id.list_circle_person);
		adapter = new FriendListAdapter(ctx);
		listView.setSelector(R.color.transparent);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		
		setFocusable(true);
		setTouchable(true);
	}
	
	/**
	 * Keeps friends whose display name contains the key, using case-sensitive String.contains; for
	 * example the key "an" keeps "Jan" but not "Anna". Friends with a null display name are
	 * skipped, and a null key gives an empty list rather than the full one.
	 */
	private List<FriendList.Friend> filterPersons (String key) {
		List<FriendList.Friend> fts = new ArrayList<>();
		if (key != null) {
			for (FriendList.Friend f : persons) {
				if (f.getDisplayName() != null && f.getDisplayName().contains(key)) {
					fts.add(f);
				}
			}
		}
		return fts;
	}
	
	@Override
	public void showFullWidthDropDown(View view) {
		super.showFullWidthDropDown(view);
		// Posting defers the keyboard request until after the show call has returned and the popup
		// is on screen.
		searchEdit.post(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(searchEdit);
			}
		});
	}
	
	public void setOnPersonSelectListener (OnPersonSelectListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void dismiss() {
		// The keyboard is hidden before the window goes away so it does not stay open over the
		// screen underneath.
		if (KeyboardUtils.isKeyboardShown(searchEdit)) {
			KeyboardUtils.hideKeyboard(searchEdit);
		}
		super.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_clear:
			searchEdit.setText(null);
			break;
		case R.id.tv_circle_person_back:
			dismiss();
			break;
		default:
			// Covers the root view and the outer background: the first tap closes the keyboard if
			// it is open, and the next tap dismisses the popup.
			if (KeyboardUtils.isKeyboardShown(searchEdit)) {
				KeyboardUtils.hideKeyboard(searchEdit);
			} else 
				dismiss();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.onPersonSelected(parent, view, position, id, adapter.getFriend(position));
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String filter = null;
		// Empty text, including the null set by the clear button, leaves filter null, so the list
		// is emptied and the clear button hidden.
		if (TextUtils.isEmpty(s.toString())) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
			filter = s.toString();
		}
		List<FriendList.Friend> filteredLst = filterPersons(filter);
		adapter.setFriends(filteredLst);
	}
}

/*
 * Backs an expandable list in which each FriendList group is a header and its member jids are
 * children, resolved to Friend objects through getFriendsByJid. Groups come from
 * UserGroupAdapter.withNoGroupFriends, not straight from the list passed in. A map of
 * SelectionState keyed by jid, filled in loadGroups for every friend, holds the selected and
 * disabled flags. Child taps toggle selected and report to the SelectionListener, while the
 * disable calls lock rows.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.ui.main.center.contacts.user_group.UserGroupAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人分组adapter
 * 
 */
public class ContactGroupAdapter extends BaseExpandableListAdapter {

	/**
	 * May be null; taps then update only the state and the check box.
	 */
	private ContactsAdapter.SelectionListener listener;
	private Context context;

	private FriendList groupData;
	
	public ContactGroupAdapter(Context context, FriendList groupData, ContactsAdapter.SelectionListener listener) {
		this.context = context;
		this.listener = listener;

		// The map must exist before loadGroups, which clears and refills it.
		selections = new HashMap<String, ContactGroupAdapter.SelectionState>();
		this.loadGroups(groupData);
	}
	
	/**
	 * With null data nothing is loaded and every count is 0; otherwise the selection state is
	 * rebuilt for each friend, dropping earlier selections.
	 */
	private void loadGroups(FriendList groupData) {
		if (groupData != null) {
			this.groupData = UserGroupAdapter.withNoGroupFriends(groupData);
			selections.clear();
			for (FriendList.Friend contact : this.groupData.getFriends()) {
				selections.put(contact.getJid(), new SelectionState());
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildContact(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every id is 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.create_friend_group_child, null);
		}
		
		final FriendList.Friend contact = getChildContact(groupPosition, childPosition);
		// The state exists only for jids that appear in getFriends.
		final SelectionState state = selections.get(contact.getJid());
		
		ImageView imageView_photo = (ImageView) convertView.findViewById(R.id.head_portrait);
		
		String url = contact.getPhoto();
		int defaultPhotoRes = R.drawable.icon_man_default;
		int width = ViewSizeUtils.getViewWidth(imageView_photo);
		int height = ViewSizeUtils.getViewHeight(imageView_photo);
		// Both branches load the same URL; only the fallback drawable differs, with gender "1"
		// using the women default.
		if ("1".equals(contact.getGender())) {
			defaultPhotoRes = R.drawable.icon_women_default;
			ImageLoader.showImage(imageView_photo, UploadResponse.buildUrl(url), width, height,defaultPhotoRes);
		}else
			ImageLoader.showImage(imageView_photo, UploadResponse.buildUrl(url), width, height,defaultPhotoRes);
		
		
		// set contact name
		TextView textView_name = (TextView) convertView.findViewById(R.id.name);
		textView_name.setText(contact.getDisplayName());
		
		// set checkbox state 
		View checkbox = convertView.findViewById(R.id.select_friend);
		
		// A disabled row is drawn as selected and cannot be changed, so locked members appear
		// already chosen.
		checkbox.setSelected(state.selected || state.disabled);
		checkbox.setEnabled(!state.disabled);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled rows ignore taps entirely.
				if (state.disabled)
					return;
				
				// toggle selected
				state.selected = !state.selected;
				// Updates the tapped view directly instead of refreshing the whole list.
				v.findViewById(R.id.select_friend).setSelected(state.selected);
				if(listener !=null){
					listener.onSelectionChanged(contact.getJid(), state.selected);
				}

			}
		});
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each level is checked so a missing group list or member list gives 0 children.
		if (groupData != null && 
				groupData.getGroups() != null && 
				groupData.getGroups().get(groupPosition).getMemberIds() != null) {
			return groupData.getGroups().get(groupPosition).getMemberIds().size();
		}
		
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (groupData != null && groupData.getGroups() != null) {
			return groupData.getGroups().size();
		}
		
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.contacts_group, null);
		}
		
		FriendList.Group group = getGroupItem(groupPosition);
		
		ImageView imageView_arrow = (ImageView) convertView.findViewById(R.id.icon_indicator);
		// Arrow points down when the group is expanded and up when it is collapsed.
		if (isExpanded) {
			imageView_arrow.setImageResource(R.drawable.group_manage_arrow_down);
		} else {
			imageView_arrow.setImageResource(R.drawable.group_manage_arrow_up);
		}
		TextView textView_groupName = (TextView) convertView.findViewById(R.id.group_name);
		textView_groupName.setText(group.getGroupName());
		
		TextView textView_count = (TextView) convertView.findViewById(R.id.group_member_count);
		// The empty string turns the count into text; passing the bare int to setText would be
		// read as a resource id.
		textView_count.setText("" + group.getMemberIds().size());
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public FriendList.Friend getChildContact(int groupPosition , int childPosition) {
		if (groupData != null && groupData.getGroups() != null) {
			// The member jid at childPosition is mapped to its Friend; the result is null if the
			// jid has no entry.
			String jid = groupData.getGroups().get(groupPosition).getMemberIds().get(childPosition);
			return groupData.getFriendsByJid().get(jid);
		}
		return null;
	}
	
	/**
	 * get group item
	 * @param groupPosition group position
	 * @return group item
	 */
	public FriendList.Group getGroupItem(int groupPosition) {
		if (groupData != null && groupData.getGroups() != null) {
			return groupData.getGroups().get(groupPosition);
		}
		return null;
	}
	
	/**
	 * Locks one member and refreshes the view at once.
	 */
	public void disableMember(String jid) {
		setDisabled(jid, true);
	}

	/**
	 * Expects a jid that is already a key in selections.
	 */
	public void setSelected(String jid,boolean isSelected){
		SelectionState selectionState = selections.get(jid);
		selectionState.selected = isSelected;
		notifyDataSetChanged();
	}
	/**
	 * Locks each member by short jid without a refresh per item, then refreshes once at the end.
	 */
	public void disableMembers(List<RoomMember> list) {
		for (RoomMember roomMember : list) {
			String jid = roomMember.getShortJid();
			setDisabled(jid, false);
		}
		notifyDataSetChanged();
	}
	private Map<String, SelectionState> selections;
	
	/**
	 * Unknown jids are ignored; this only ever sets the flag to true and never clears it.
	 */
	private void setDisabled(String jid, boolean refresh) {
		if (selections.containsKey(jid)) {
			selections.get(jid).disabled = true;
			if (refresh) {
				notifyDataSetChanged();
			}
		}
	}
	/**
	 * When both flags are set, disabled decides how the row looks and whether it reacts to taps.
	 */
	public class SelectionState {
		boolean disabled;
		boolean selected;
	}
}

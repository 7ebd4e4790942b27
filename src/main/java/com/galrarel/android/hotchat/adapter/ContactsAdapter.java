/*
 * Shows a letter-sectioned friend list with check boxes, built once from a FriendList into
 * PersonInfo entries plus a map from section letter to first position. ContactFilter keeps people
 * whose last name, name or remark starts with the typed text, rebuilds the section map, and swaps
 * visibleContacts and visibleSectionPositions together while the full list and map stay as the
 * source. Rows are checked by tap or setChecked, or pinned by the disable methods so taps are
 * ignored. refreshVisibleItems and getPreselectedContacts read those flags back from the full
 * list.
 */
package com.galrarel.android.hotchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.ImageLoader;
import com.galrarel.android.hotchat.core.chatroom.db.RoomMember;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.lib.widget.ScrollAwareAdapter;
import com.galrarel.android.hotchat.ui.letterview.LetterSections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsAdapter extends ScrollAwareAdapter implements Filterable, SectionIndexer {

	/**
	 * Full list; it stays null when the constructor gets a null FriendList.
	 */
	private List<PersonInfo> contacts;
	/**
	 * Either the full list itself or the last list produced by the filter.
	 */
	private List<PersonInfo> visibleContacts;

	/**
	 * Maps a section letter to the position of its first contact, copied from the FriendList
	 * section index.
	 */
	private Map<Integer, Integer> sectionPositions;
	private Map<Integer, Integer> visibleSectionPositions;

	private ContactFilter filter;

	private SelectionListener listener;

	public ContactsAdapter(Context context, FriendList contacts, SelectionListener listener) {
		super(context);

		if (contacts != null) {
			List<FriendList.Friend> persons = contacts.getFriends();

			this.contacts = new ArrayList<PersonInfo>();

			for (FriendList.Friend contact : persons) {
				this.contacts.add(new PersonInfo(contact.getJid(), contact.getNickName(), 
						UploadResponse.buildUrl(contact.getPhoto()), contact.getInitial(), 
						contact.getPinyin(), contact.getRemark(), "1".equals(contact.getGender())));
			}

			// The visible list and map start out as the same instances as the full ones.
			this.visibleContacts = this.contacts;

			this.sectionPositions = new HashMap<Integer, Integer>(contacts.getSectionIndex());
			this.visibleSectionPositions = this.sectionPositions;
		}

		this.listener = listener;
	}

	/**
	 * Pins the first PersonInfo whose getUrl equals the jid; the search stops at that match.
	 */
	private void markDisabled(String jid, boolean refresh) {
		for (PersonInfo pi : this.contacts) {
			if (TextUtils.equals(pi.getUrl(), jid)) {
				pi.pinned = true;
				break;
			}
		}

		if (refresh) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Collects checked or pinned people from the full list in order, whatever the current filter
	 * shows.
	 */
	public List<PersonInfo> refreshVisibleItems() {
		
		List<PersonInfo> selectedContacts = new ArrayList<PersonInfo>();
		
		for (PersonInfo pi : this.contacts) {
			if (pi.isChecked() || pi.pinned ) {
				selectedContacts.add(pi);
			}
		}

		return selectedContacts;

	}

	public void disableContact(String jid) {
		markDisabled(jid, true);
	}

	public void setChecked(String jid, boolean checked) {
		for (PersonInfo pi : this.contacts) {
			if (TextUtils.equals(pi.getUrl(), jid)) {
				pi.checked = checked;
				break;
			}
		}

		notifyDataSetChanged();
	}

	public void disableContacts(List<RoomMember> list) {
		for (RoomMember info : list) {
			String jid = info.getShortJid();
			markDisabled(jid, false);
		}

		notifyDataSetChanged();
	}

	/**
	 * Only people checked by the user, not pinned ones.
	 */
	public List<PersonInfo> getPreselectedContacts() {
		List<PersonInfo> list = new ArrayList<PersonInfo>();

		for (PersonInfo pi : this.contacts) {
			if (pi.isChecked() && !pi.pinned) {
				list.add(pi);
			}
		}

		return list;
	}

	@Override
	public int getCount() {
		return visibleContacts == null ? 0 : visibleContacts.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ContactFilter();
		}

		return filter;
	}

	@Override
	public int getPositionForSection(int section) {
		Integer result = null;

		if (visibleContacts != null) {
			// Returns -1 when the letter has no entry in the visible map or the list is null.
			result = visibleSectionPositions.get(Integer.valueOf(section));
		}

		return result == null ? -1 : result.intValue();
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section number is the person's first letter, the same key the position maps use.
		return visibleContacts == null ? 0 : visibleContacts.get(position).getFirstLetter();
	}

	private String[] sectionNames;

	@Override
	public Object[] getSections() {
		if (sectionNames == null) {
			// Built once and cached; filtering later does not rebuild it.
			sectionNames = LetterSections.createSections(this);
		}

		return sectionNames;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.chat_room_member_manager_list_item, null);
		}

		int firstLetter = getSectionForPosition(position);
		final PersonInfo contact = this.visibleContacts.get(position);

		// set section
		if (position == getPositionForSection(firstLetter)) {

			// The header shows only on the first row of a letter: if B starts at position 4, row 4
			// shows "B" and rows 5 onward hide it.
			convertView.findViewById(R.id.category).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.middle_line).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.category)).setText(contact.getFirstName());
		} else {
			convertView.findViewById(R.id.category).setVisibility(View.GONE);
			convertView.findViewById(R.id.middle_line).setVisibility(View.VISIBLE);
		}

		// hide middle line at the end of section
		if (position + 1 < getCount()) {
			// The divider stays only while the next row has the same letter; it is hidden before a
			// new letter starts and on the last row.
			if (getSectionForPosition(position + 1) == firstLetter) {
				convertView.findViewById(R.id.middle_line).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.middle_line).setVisibility(View.GONE);
			}
		} else {
			convertView.findViewById(R.id.middle_line).setVisibility(View.GONE);
		}
		
		ImageView headPortrait = (ImageView) convertView.findViewById(R.id.head_portrait);
		
		String url = contact.icon;
		int width = ViewSizeUtils.getViewWidth(headPortrait);
		int height = ViewSizeUtils.getViewHeight(headPortrait);
		if (contact.isSelected()) {
		}
		ImageLoader.showImage(headPortrait, url, width, height, R.drawable.icon_man_default);
		
		TextView nameTextView = (TextView) convertView.findViewById(R.id.nick);
		nameTextView.setText(contact.getDisplayName());
		
		// set checkbox selected
		convertView.findViewById(R.id.select).setEnabled(!contact.pinned);
		// Pinned rows get a disabled check box, but it still shows their checked state.
		convertView.findViewById(R.id.select).setSelected(contact.checked);

		// set listener
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contact.pinned) {
					return;
				}
				
				// Toggles the flag and reports contact.url as the id of the changed contact.
				contact.checked = !contact.checked;
				v.findViewById(R.id.select).setSelected(contact.checked);

				if (listener != null) {
					listener.onSelectionChanged(contact.url, contact.checked);
				}
			}
		});

		return convertView;
	}

	class ContactFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			// Empty input restores the full list and the original section map.
			if (TextUtils.isEmpty(constraint)) {
				result.values = new Object[] { contacts, sectionPositions };
				result.count = contacts.size();
			} else {
				List<PersonInfo> values = contacts;

				List<PersonInfo> list = new ArrayList<PersonInfo>();

				for (PersonInfo person : values) {
					// Plain startsWith, so matching is a case-sensitive prefix match on any of the
					// three fields.
					if ((person.getLastName() != null && person.getLastName().startsWith(constraint.toString()))
							|| (person.getName() != null && person.getName().startsWith(constraint.toString()))
							|| (person.getRemark() != null && person.getRemark().startsWith(constraint.toString()))) {

						list.add(person);
					}
				}

				// Records the first index of each letter in the filtered list, e.g. [Bo, Bi, Ca]
				// gives {B:0, C:2}.
				Map<Integer, Integer> positions = new HashMap<Integer, Integer>();

				for (int i = 0, length = list.size(); i < length; i++) {
					PersonInfo pi = list.get(i);
					int letter = pi.getFirstLetter();
					if (!positions.containsKey(letter)) {
						positions.put(letter, i);
					}
				}

				result.values = new Object[] { list, positions };
				result.count = list.size();
			}

			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Both values are swapped together so the section positions always index into
			// visibleContacts.
			visibleContacts = (List<PersonInfo>) ((Object[]) results.values)[0];
			visibleSectionPositions = (Map<Integer, Integer>) ((Object[]) results.values)[1];

			// An empty result invalidates the view instead of just refreshing it.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	public interface SelectionListener {
		void onSelectionChanged(String clientId, boolean selection);
	}
}

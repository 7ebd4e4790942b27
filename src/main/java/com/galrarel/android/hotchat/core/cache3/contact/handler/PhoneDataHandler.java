/*
 * Routes phone rows to a contact's friend sets, which ContactLoader then checks to drop contacts
 * that have no numbers.
 */
package com.galrarel.android.hotchat.core.cache3.contact.handler;

import com.galrarel.android.hotchat.core.model.ContactIndex.ContactEntry;
import com.galrarel.android.hotchat.core.model.ContactIndex.IndexSets;

import java.util.Map;

public class PhoneDataHandler extends ContactDataHandler {

	public PhoneDataHandler(Map<String, ContactEntry> contactMap) {
		super(contactMap);
	}

	@Override
	public String normalize(String number) {
		// Removes hyphens, spaces and the pipe character, since '|' inside brackets is literal:
		// "12-34 56" becomes "123456". A number made only of these characters becomes empty and is
		// skipped by the loader.
		return number.replaceAll("[-| ]", "");
	}

	@Override
	public IndexSets getDetails(String contactId) {
		ContactEntry entry = contactMap.get(contactId);

		if (entry != null) {
			IndexSets sets = entry.getFriendSets();

			// 首次訪問
			if (sets == null) {
				sets = new IndexSets();

				// meaning the entry has friend indexing
				entry.setFriendSets(sets);
			}

			return sets;
		}

		return null;
	}

}

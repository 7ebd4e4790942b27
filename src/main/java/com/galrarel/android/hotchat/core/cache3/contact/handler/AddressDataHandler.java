/*
 * Routes postal address rows to a contact's tag sets: getDetails finds the entry by contact id and
 * creates its IndexSets on first use, so that ContactLoader.loadDetails can group formatted
 * addresses into it. Unknown ids yield null.
 */
package com.galrarel.android.hotchat.core.cache3.contact.handler;

import com.galrarel.android.hotchat.core.model.ContactIndex.ContactEntry;
import com.galrarel.android.hotchat.core.model.ContactIndex.IndexSets;

import java.util.Map;

public class AddressDataHandler extends ContactDataHandler {

	public AddressDataHandler(Map<String, ContactEntry> contactMap) {
		super(contactMap);
	}

	@Override
	public IndexSets getDetails(String contactId) {
		ContactEntry entry = contactMap.get(contactId);

		if (entry != null) {
			IndexSets sets = entry.getTagSets();

			// 首次訪問
			if (sets == null) {
				sets = new IndexSets();

				// meaning the entry has tag indexing
				entry.setTagSets(sets);
			}

			return sets;
		}

		return null;
	}

}

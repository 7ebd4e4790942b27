/*
 * Routes IM rows to a contact's group sets, which are created on first lookup. The loader reads IM
 * from the generic Data table, so getSelection limits rows to the IM mime type; without it every
 * kind of data row would be grouped as an IM address.
 */
package com.galrarel.android.hotchat.core.cache3.contact.handler;

import android.provider.ContactsContract.Data;

import com.galrarel.android.hotchat.core.model.ContactIndex.ContactEntry;
import com.galrarel.android.hotchat.core.model.ContactIndex.IndexSets;

import java.util.Map;

public class ImDataHandler extends ContactDataHandler {

	public ImDataHandler(Map<String, ContactEntry> contactMap) {
		super(contactMap);
	}

	@Override
	public IndexSets getDetails(String contactId) {
		ContactEntry entry = contactMap.get(contactId);

		if (entry != null) {
			IndexSets sets = entry.getGroupSets();

			// 首次訪問
			if (sets == null) {
				sets = new IndexSets();

				// meaning the entry has group indexing
				entry.setGroupSets(sets);
			}

			return sets;
		}

		return null;
	}

	@Override
	public String getKeyColumn() {
		return Data.CONTACT_ID;
	}

	@Override
	public String getSelection() {
		return "mimetype = 'vnd.android.cursor.item/im'";
	}

}

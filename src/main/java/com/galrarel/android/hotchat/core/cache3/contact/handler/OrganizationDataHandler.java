/*
 * Stores a contact's company name through setPinyin during ContactLoader.loadValues and selects
 * only organization-mimetype rows of the Data table. Later rows for the same contact overwrite
 * earlier ones, which leaves the last company read.
 */
package com.galrarel.android.hotchat.core.cache3.contact.handler;

import android.provider.ContactsContract.Data;

import com.galrarel.android.hotchat.core.model.ContactIndex.ContactEntry;

import java.util.Map;

public class OrganizationDataHandler extends ContactDataHandler {

	public OrganizationDataHandler(Map<String, ContactEntry> contactMap) {
		super(contactMap);
	}

	@Override
	public String getKeyColumn() {
		return Data.CONTACT_ID;
	}

	@Override
	public void putValue(String contactId, String value) {
		if (contactMap.containsKey(contactId)) {
			contactMap.get(contactId).setPinyin(value);
		}
	}

	@Override
	public String getSelection() {
		return "mimetype='vnd.android.cursor.item/organization'";
	}

}

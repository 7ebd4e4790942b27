/*
 * Default handler that ContactLoader calls for every row: it keys rows by the Data contact id
 * column, applies no selection, leaves values unchanged, ignores putValue and returns null from
 * getDetails. A subclass therefore has to override putValue or getDetails to store anything.
 * contactMap is the loader's id-to-entry map, shared by reference.
 */
package com.galrarel.android.hotchat.core.cache3.contact.handler;

import android.provider.ContactsContract.Data;

import com.galrarel.android.hotchat.core.model.ContactIndex.ContactEntry;
import com.galrarel.android.hotchat.core.model.ContactIndex.IndexSets;

import java.util.Map;

public class ContactDataHandler {

	protected Map<String, ContactEntry> contactMap;

	public ContactDataHandler(Map<String, ContactEntry> contactMap) {
		this.contactMap = contactMap;
	}

	public boolean hasContact(String contactId) {
		return contactMap.containsKey(contactId);
	}

	@SuppressWarnings("unused")
	public void putValue(String contactId, String value) {

	}

	public String getKeyColumn() {
		return Data.CONTACT_ID;
	}

	public String getSelection() {
		return null;
	}

	public String normalize(String value) {
		return value;
	}

	@SuppressWarnings("unused")
	public IndexSets getDetails(String contactId) {
		return null;
	}
}

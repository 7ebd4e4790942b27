/*
 * Stores a contact's note text through setSection during ContactLoader.loadValues and selects only
 * note-mimetype rows of the Data table. Each row overwrites the previous one, so a contact with
 * several notes keeps the last one read.
 */
package com.galrarel.android.hotchat.core.cache3.contact.handler;

import android.provider.ContactsContract.Data;

import com.galrarel.android.hotchat.core.model.ContactIndex.ContactEntry;

import java.util.Map;

public class NoteDataHandler extends ContactDataHandler {

	public NoteDataHandler(Map<String, ContactEntry> contactMap) {
		super(contactMap);
	}

	@Override
	public String getKeyColumn() {
		return Data.CONTACT_ID;
	}

	@Override
	public void putValue(String contactId, String value) {
		if (contactMap.containsKey(contactId)) {
			contactMap.get(contactId).setSection(value);
		}
	}

	@Override
	public String getSelection() {
		return "mimetype='vnd.android.cursor.item/note'";
	}

}

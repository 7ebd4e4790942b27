/*
 * Builds a ContactIndex from the device contacts provider in two stages. A first query over
 * Contacts creates one ContactEntry per named contact, keyed in the index by its hashed lookup key
 * and in a local map by its contact _ID. Each later pass uses that id map, through a
 * ContactDataHandler subclass, to find which entry a data row belongs to. Phone numbers load
 * first, and entries left without any are dropped from the index before email, postal, IM,
 * organization and note data are attached.
 */
package com.galrarel.android.hotchat.core.cache3.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache3.contact.handler.AddressDataHandler;
import com.galrarel.android.hotchat.core.cache3.contact.handler.ContactDataHandler;
import com.galrarel.android.hotchat.core.cache3.contact.handler.EmailDataHandler;
import com.galrarel.android.hotchat.core.cache3.contact.handler.ImDataHandler;
import com.galrarel.android.hotchat.core.cache3.contact.handler.NoteDataHandler;
import com.galrarel.android.hotchat.core.cache3.contact.handler.OrganizationDataHandler;
import com.galrarel.android.hotchat.core.cache3.contact.handler.PhoneDataHandler;
import com.galrarel.android.hotchat.core.model.ContactIndex;
import com.galrarel.android.hotchat.core.model.ContactIndex.ContactEntry;
import com.galrarel.android.hotchat.core.model.ContactIndex.IndexSets;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactLoader {

	/**
	 * Returns null after showing a toast when the contacts query throws or yields no cursor, for
	 * example when contacts can't be read; otherwise it returns the index with its entries list
	 * and name map filled.
	 */
	public static ContactIndex loadContacts(Context context) {
		// contact index data structure
		final ContactIndex index = new ContactIndex();

		final List<ContactEntry> contactEntries = index.getEntries();

		final Map<String, ContactEntry> contactNameMap = index.getNameMap();
		// Keyed by the provider's contact _ID, which matches the contact id column of the detail
		// tables, so handlers can tie data rows to entries; the map is never stored in the index.
		final Map<String, ContactEntry> contactMap = new HashMap<>();

		Cursor cursor = null;

		try {
			ContentResolver contentResolver = context.getContentResolver();

			cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		} catch (Exception ex) {

		}

		// fail
		if (cursor == null) {
			// show a hint toast and give up
			ToastUtils.showToast(R.string.read_comments);

			return null;
		}

		ContactEntry entry;
		String contactId;
		String name;
		String lookup;

		int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
		int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		int lookupColumn = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);

		// collect every contact that has a display name
		while (cursor.moveToNext()) {
			contactId = cursor.getString(idColumn);
			name = cursor.getString(nameColumn);

			// just want contacts have any name
			if (!TextUtils.isEmpty(name)) {
				// got lookup key
				lookup = cursor.getString(lookupColumn);

				// hash the lookup key, keep the raw key if hashing is unavailable
				try {
					// The uid and name-map key become the hex MD5 of the lookup key; if MD5 is
					// unavailable the raw lookup key is kept instead.
					lookup = Md5Util.hexDigest(lookup);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}

				// new the entry
				entry = new ContactEntry();

				entry.setUid(lookup);

				// just show user's name
				entry.setName(name);

				// add to map
				contactEntries.add(entry);
				// A second contact with the same hashed key replaces the first in the name map,
				// while both stay in the entries list.
				contactNameMap.put(lookup, entry);

				// contact id both mapped
				contactMap.put(contactId, entry);
			}
		}

		cursor.close();

		// load phone numbers
		loadDetails(context, Phone.CONTENT_URI, Phone.NUMBER, Phone.TYPE, Phone.LABEL, 0, new PhoneDataHandler(contactMap));

		// remove the ones without phone number
		Iterator<ContactEntry> iterator = contactEntries.iterator();

		// PhoneDataHandler fills each entry's friend sets, so an entry with no usable number has
		// null or empty friend sets here; iterator.remove keeps the walk valid while deleting, and
		// the name map is pruned by the same uid.
		while (iterator.hasNext()) {
			entry = iterator.next();

			// if has not phone numbers
			if (entry.getFriendSets() == null || entry.getFriendSets().isEmpty()) {
				// remove it
				iterator.remove();

				contactNameMap.remove(entry.getUid());
			}
		}

		// load email, excuse type 0
		loadDetails(context, Email.CONTENT_URI, Email.DATA, Email.TYPE, Email.LABEL, 0, new EmailDataHandler(contactMap));

		// load postal, excuse type 0
		loadDetails(context, StructuredPostal.CONTENT_URI, StructuredPostal.FORMATTED_ADDRESS, StructuredPostal.TYPE,
				StructuredPostal.LABEL, 0, new AddressDataHandler(contactMap));

		// load im, excuse type -1
		loadDetails(context, Data.CONTENT_URI, Im.DATA, Im.PROTOCOL, Im.CUSTOM_PROTOCOL, -1, new ImDataHandler(contactMap));

		// load organization
		loadValues(context, Data.CONTENT_URI, Organization.COMPANY, new OrganizationDataHandler(contactMap));

		// load note
		loadValues(context, Data.CONTENT_URI, Note.NOTE, new NoteDataHandler(contactMap));

		return index;
	}

	/**
	 * Single-value pass: each row that matches the handler's selection, belongs to a known contact
	 * and has a non-empty value column goes to putValue in cursor order, with no grouping by type
	 * or label as in loadDetails.
	 */
	private static void loadValues(Context context, Uri types, String column, ContactDataHandler handler) {
		Cursor cursor = context.getContentResolver().query(types, null, handler.getSelection(), null, null);

		int contactIdColumn = cursor.getColumnIndex(handler.getKeyColumn());
		int dataColumn = cursor.getColumnIndex(column);

		String contactId;
		String data;

		while (cursor.moveToNext()) {
			contactId = cursor.getString(contactIdColumn);

			// filter out non-contact column
			if (handler.hasContact(contactId)) {
				data = cursor.getString(dataColumn);

				// just want valid data, means data not empty
				if (!TextUtils.isEmpty(data)) {
					handler.putValue(contactId, data);
				}
			}
		}

		cursor.close();
	}

	/**
	 * Groups each contact's normalized values into the IndexSets that handler.getDetails returns,
	 * by row type in the id sets or, for the excused type, by the row's label in the name sets.
	 * Callers pass the provider's custom type (0 for phone, email and postal, -1 for the IM
	 * protocol), so custom values are grouped under the user's own label text. Example: a phone
	 * row of type 2 with number "12-34 56" lands as "123456" in idSets[2], and a type-0 row
	 * labeled "Work2" lands in nameSets["Work2"].
	 */
	@SuppressWarnings("deprecation")
	private static void loadDetails(Context context, Uri types, String dataColumnName, String typeColumnName,
			String nameColumnName, int excusedTypeId, ContactDataHandler handler) {
		Cursor cursor = context.getContentResolver().query(types, null, handler.getSelection(), null, null);

		int contactIdColumn = cursor.getColumnIndex(handler.getKeyColumn());
		int dataColumn = cursor.getColumnIndex(dataColumnName);
		int typeColumn = cursor.getColumnIndex(typeColumnName);
		int labelColumn = cursor.getColumnIndex(nameColumnName);

		// collect details into
		String contactId;
		String value;
		int type;
		String label;

		IndexSets idxMap;

		Map<Integer, Set<String>> localIdxMap;
		Map<String, Set<String>> globalIdxMap;

		Set<String> idxCollector;

		while (cursor.moveToNext()) {
			contactId = cursor.getString(contactIdColumn);

			// skip rows of unknown contacts
			idxMap = handler.getDetails(contactId);

			// A null result means the contact isn't in the map or the handler keeps no detail
			// sets, and the row is ignored.
			if (idxMap != null) {

				// get normalized value
				value = handler.normalize(cursor.getString(dataColumn));

				if (!TextUtils.isEmpty(value)) {
					type = cursor.getInt(typeColumn);
					label = cursor.getString(labelColumn);

					// other than the excused type: group by type id
					if (type != excusedTypeId) {
						localIdxMap = idxMap.getIdSets();

						// first time
						if (localIdxMap == null) {
							localIdxMap = new HashMap<Integer, Set<String>>();

							idxMap.setIdSets(localIdxMap);
						}

						// Maps and sets are created lazily, so a contact's id map holds only types
						// that had a non-empty value; the HashSet drops duplicate values within
						// one type.
						idxCollector = localIdxMap.get(type);

						// first add
						if (idxCollector == null) {
							// new the collector
							idxCollector = new HashSet<String>();

							localIdxMap.put(type, idxCollector);
						}

						idxCollector.add(value);

						// next loop
						continue;
					}

					// excused type: group by label
					globalIdxMap = idxMap.getNameSets();

					// first time access
					if (globalIdxMap == null) {
						globalIdxMap = new HashMap<String, Set<String>>();

						idxMap.setNameSets(globalIdxMap);
					}

					// HashMap accepts a null key, so a custom-type row without label text is
					// grouped under null.
					idxCollector = globalIdxMap.get(label);

					// first add
					if (idxCollector == null) {
						// new the collector
						idxCollector = new HashSet<String>();

						globalIdxMap.put(label, idxCollector);
					}

					// collect
					idxCollector.add(value);
				}
			}
		}

		cursor.close();
	}

}

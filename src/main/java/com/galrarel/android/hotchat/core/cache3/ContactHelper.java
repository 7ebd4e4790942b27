/*
 * Prepares a cached contact index for display, and checks whether an id appears among the contacts
 * stored in the object sub cache. clearContactsModel does nothing for a null index or a null entry
 * list.
 */
package com.galrarel.android.hotchat.core.cache3;

import android.text.TextUtils;

import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.model.ContactIndex;

public class ContactHelper {

	public static void clearContactsModel(ContactIndex contacts) {
		if (contacts != null && contacts.getEntries() != null) {
			for (ContactIndex.ContactEntry contact : contacts.getEntries()) {
				// Letters are computed for every entry before sorting, and positions are built
				// last from the sorted list.
				contact.computeIndexLetter();
			}
			contacts.sortEntries();
			contacts.buildPositions();
		}
	}

	/**
	 * Linear search over every phone number (friend sets) of every entry. initObjectSubCache must have
	 * run, since the sub cache is not null-checked.
	 */
	public static boolean containsContact(String fJid) {
		ContactIndex contacts = (ContactIndex) CacheManager.getObjectSubCache()
				.get(CacheKey.CONTACTS);
		if (contacts != null && contacts.getEntries() != null) {
			for (ContactIndex.ContactEntry contact : contacts.getEntries()) {
				ContactIndex.IndexSets indexSets = contact.getFriendSets();
				if (indexSets != null) {
					for (String item : indexSets.allValues()) {
						// TextUtils.equals counts two nulls as equal, so a null fJid matches a
						// null value.
						if (TextUtils.equals(fJid, item)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}

/*
 * Loads the device contacts off the main thread, drops every entry that carries the current user's
 * own phone number, and stores the rest in the in-memory object cache under CacheKey.CONTACTS.
 * syncContacts shows a progress dialog first. The AsyncTask then filters on its worker thread and,
 * back on the UI thread, caches the index, sends ISSUE_CONTACTS_CHANGED through the EventBus and
 * dismisses the dialog.
 */
package com.galrarel.android.hotchat.core.account;

import android.content.Context;
import android.os.AsyncTask;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ContactHelper;
import com.galrarel.android.hotchat.core.cache3.contact.ContactLoader;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.model.ContactIndex;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.Iterator;

public class ContactSync {
    public static void syncContacts(final Context context) {
        ToastUtils.showProgressDialogRes(context, R.string.read_contacts, true, true);
        new AsyncTask<Object, Void, ContactIndex>() {
            @Override
            protected ContactIndex doInBackground(Object[] params) {
                return filterContacts(params);
            }

            @Override
            protected void onPostExecute(ContactIndex result) {
                onContactsFiltered(result);
            }

            // Runs on the AsyncTask worker thread. A null index from the loader is passed through
            // as null, so nothing is cached. An entry is removed as soon as any one of its values
            // equals the current user's phone, and the inner loop then breaks so it.remove() is
            // called at most once per entry.
            protected ContactIndex filterContacts(Object... params) {
                // load contact entries
                ContactIndex index = ContactLoader.loadContacts(context);
                if (index == null) {
                    return null;
                }

                // filter contact entries
                Iterator<ContactIndex.ContactEntry> it = index.getEntries().iterator();
                while (it.hasNext()) {
                    ContactIndex.ContactEntry entry = it.next();
                    // check whether the contact is current user self
                    for (String tel : entry.getFriendSets().allValues()) {
                        String currentTel = CurrentUserManager.getCurrentUser().getPhone();
                        if (tel.equals(currentTel)) {
                            it.remove();
                            break;
                        }
                    }
                }

                // Called only after filtering, so it works on an index that no longer holds the
                // self entries.
                ContactHelper.clearContactsModel(index);

                return index;
            }

            protected void onContactsFiltered(ContactIndex result) {
                // A null result skips the cache write and the event but still falls through, so
                // the progress dialog is dismissed in both cases.
                if (result != null) {
                    // put the result into memory
                    CacheManager.getObjectSubCache().put(CacheKey.CONTACTS, result);

                    // notify subscribers
                    EventBus.getInstance().subscribe(EventType.ISSUE_CONTACTS_CHANGED);
                }

                ToastUtils.dismissProgressDialog();
            }
        }.execute();
    }
}

/*
 * Drives the contacts screen: a sectioned list of address-book contacts with a letter side bar,
 * and a list header that holds contact counts and a nested list of suggested users who are not yet
 * friends. Contact and friend data come from the shared object cache. refresh() rebinds the
 * section adapter and recomputes the header counts. It runs at construction, when the panel is
 * shown through onStateChanged, after a suggestion upload succeeds, and on contacts- or
 * friends-changed events that arrive while the panel is visible. The sync header triggers
 * ContactSync and loadLocalContacts, which reads phone numbers off the UI thread, posts them to
 * UserListApi, and caches and shows the returned suggestions.
 */
package com.galrarel.android.hotchat.ui.main.center.contacts.list;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.OnToggleListener;
import com.galrarel.android.hotchat.adapter.ContactsAdapterCallbacks;
import com.galrarel.android.hotchat.core.account.ContactSync;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.UserListApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.chat.message.extra.FriendRequestMessage;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.core.model.ContactIndex;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.FriendSuggestionResponse;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ListViewUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.ui.letterview.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsPanel implements View.OnClickListener, AdapterView.OnItemClickListener, ContactsAdapterCallbacks.Listener, OnToggleListener, Observer, SideBar.OnTouchingLetterChangedListener, StrangerAdapter.FriendRequestListener {
    private BaseActivity activity;
    private ListView contactList;
    private LinearLayout phoneNumberLayout;
    private SideBar sideBar;
    private TextView noFriendsText;
    private ContactsSectionAdapter contactsAdapter;
    private StrangerAdapter strangerAdapter;
    private TextView hotchatNumberText;
    private TextView contactsNumberText;
    /**
     * Starts empty so StrangerAdapter gets a non-null list when nothing is cached; it is later
     * replaced as a whole by the cached or server list, not edited in place.
     */
    private List<FriendSuggestionResponse.FriendSuggestion> strangers = new ArrayList<>();
    private ListView strangerList;
    private FriendList friendsModel;
    /**
     * Set true by onStateChanged and false by onModeChanged; onEvent drops events while it is
     * false, and the next onStateChanged calls refresh, so changes made while hidden are still
     * picked up.
     */
    private boolean visible;

    public ContactsPanel(final BaseActivity activity, ObserverScope eventScope) {
        this.activity = activity;
        sideBar = (SideBar) activity.findViewById(R.id.sidebar);
        sideBar.setShowView((TextView) activity.findViewById(R.id.dialog));
        contactList = (ListView) activity.findViewById(R.id.telephone_book_list);
        activity.findViewById(R.id.contacts_enpty_view);
        View headerView = View.inflate(activity, R.layout.iya_contacts_list_header, null);
        phoneNumberLayout = (LinearLayout) headerView.findViewById(R.id.telephone_number_layout);
        noFriendsText = (TextView) headerView.findViewById(R.id.tv_no_friends);
        hotchatNumberText = (TextView) headerView.findViewById(R.id.hotchat_number);
        contactsNumberText = (TextView) headerView.findViewById(R.id.contacts_number);
        strangerList = (ListView) headerView.findViewById(R.id.lv_no_book);
        RelativeLayout contactsAddFriendRefresh = (RelativeLayout) headerView.findViewById(R.id.sync_add_friend_refresh);
        contactsAddFriendRefresh.setOnClickListener(this);
        // The header is added before contactList.setAdapter below, which older ListView versions
        // require; it also shifts list positions by one, which onItemClick and
        // onTouchingLetterChanged account for.
        contactList.addHeaderView(headerView);
        // Cached suggestions are shown at once, without waiting for a sync, and the no-friends
        // label appears whenever a cached response exists, whatever its size.
        if (CacheManager.getObjectSubCache().get(CacheKey.NON_FRIENDS_CONTACTS) != null) {
            strangers = ((FriendSuggestionResponse) CacheManager.getObjectSubCache().get(CacheKey.NON_FRIENDS_CONTACTS)).getSuggestions();
            noFriendsText.setVisibility(View.VISIBLE);
        }
        strangerAdapter = new StrangerAdapter(activity, this, strangers);
        strangerList.setAdapter(strangerAdapter);
        // Called here and again after each setStrangers, so the nested list's height is recomputed
        // whenever its rows change.
        ListViewUtils.setListViewHeight(strangerList);
        contactsAdapter = new ContactsSectionAdapter(activity);
        contactList.setAdapter(contactsAdapter);
        contactList.setOnItemClickListener(this);
        // Fills the list from the cache before subscribing, so the first events only need to
        // refresh what is already bound.
        refresh();
        EventBus.getInstance().subscribe(EventType.ISSUE_CONTACTS_CHANGED, this, eventScope);
        EventBus.getInstance().subscribe(EventType.ISSUE_FRIENDS_LIST_CHANGED, this, eventScope);
    }

    /**
     * Reloads both models from the cache on every call, and stores the friend list in friendsModel
     * for countMatchedContacts. The contact count text is only rewritten when there is at least
     * one entry, so with an empty or missing index the old text stays. For 12 entries the text is
     * "12" followed by the two string resources.
     */
    private void refresh() {
        ContactIndex contactsModel = (ContactIndex) CacheManager.getObjectSubCache().get(CacheKey.CONTACTS);
        friendsModel = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);

        if (contactsModel != null && contactsModel.getEntries().size() > 0) {
            contactsNumberText.setText(new StringBuilder()
                    .append(contactsModel.getEntries().size())
                    .append(LibApplication.getStringRes(R.string.contact_location))
                    .append(LibApplication.getStringRes(R.string.tv_contact)).toString());
        }
        // The model passed here may be null when the cache has no contacts yet.
        contactsAdapter.setContacts(contactsModel);
        contactsAdapter.notifyDataSetChanged();
        sideBar.invalidate();

        // The friendsModel check is needed because countMatchedContacts dereferences it without
        // checking.
        if (contactsAdapter.getCount() > 0 && friendsModel != null) {
            hotchatNumberText.setText(new StringBuilder().append(countMatchedContacts(contactsModel))
                    .append(LibApplication.getStringRes(R.string.contact_location))
                    .append(LibApplication.getStringRes(R.string.rexin_friends)).toString());
        }
    }

    /**
     * Counts contact entries that have at least one phone number present in the friend map keyed
     * by phone. The break makes each entry count at most once. For example, an entry whose numbers
     * A and B are both friends adds 1, and an entry with null friend sets adds 0. Both contacts
     * and friendsModel must be non-null.
     */
    public int countMatchedContacts(ContactIndex contacts) {
        int number = 0;

        for (int i = 0; i < contacts.getEntries().size(); i++) {
            ContactIndex.ContactEntry entry = contacts.getEntries().get(i);
            if (entry.getFriendSets() == null) {
                continue;
            }
            for (String phone : entry.getFriendSets().allValues()) {
                if (friendsModel.getFriendsByPhone().containsKey(phone)) {
                    number++;
                    break;
                }
            }
        }
        return number;
    }

    /**
     * With zero rows only the empty view is shown. Otherwise it is hidden and the phone-number
     * header section is revealed; that section is never hidden again here.
     */
    public void updateEmptyView() {
        if (contactsAdapter.getCount() == 0) {
            activity.findViewById(R.id.contacts_enpty_view).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.contacts_enpty_view).setVisibility(View.GONE);
            phoneNumberLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEvent(EventType event, Object data) {
        if (visible) {
            if (EventType.ISSUE_CONTACTS_CHANGED.equals(event)) {
                refresh();
            } else if (EventType.ISSUE_FRIENDS_LIST_CHANGED.equals(event)) {
                refresh();
            }
        }
    }


    @Override
    public void sendFriendRequest(String jid, String aya, String toDeviceId) {
        UserInfo currentUser = CurrentUserManager.getCurrentUser();
        activity.getService().sendMessage(jid, new FriendRequestMessage(aya, currentUser.getNickName(), currentUser.getAvatar(), currentUser.getAya(), toDeviceId, currentUser.getDeviceId()), null);
    }

    @Override
    public void onStateChanged(boolean idleMode) {
        visible = true;
        refresh();
        updateEmptyView();

        sideBar.setSectionIndexer(contactsAdapter);
        sideBar.invalidate();

        sideBar.setVisibility(View.VISIBLE);
        contactList.setVisibility(View.VISIBLE);

        sideBar.setTouchingLetterChangedListener(this);

        if (strangerAdapter != null) {
            strangerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        int position = contactsAdapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            contactList.setSelection(position + contactList.getHeaderViewsCount() /*used for HeaderView*/);
        }
    }

    /**
     * Reading runs in doInBackground, off the UI thread. Uploading starts from onPostExecute on
     * the UI thread, where the callback's view updates also need to run.
     */
    public void loadLocalContacts() {
        new AsyncTask<Object, Integer, String[]>() {
            @Override
            protected String[] doInBackground(Object[] params) {
                return readPhoneNumbers(params);
            }


            @Override
            protected void onPostExecute(String[] result) {
                uploadContacts(result);
            }

            // The callback is registered with activity.addCallback, and both the success and
            // failure paths remove it again with removeCallback.
            protected void uploadContacts(String[] result) {
                super.onPostExecute(result);
                UserListApi.getUserList(CurrentUserManager.getCurrentUser().getAya(), CurrentUserManager.getCurrentUser().getToken(), result).execute(activity.addCallback(new RequestCallback() {
                    // Only a non-empty result replaces the cache and the shown suggestions, so an
                    // empty reply leaves earlier suggestions in place. The header section and
                    // counts are updated either way.
                    public void handleSuccess(FriendSuggestionResponse result) {
                        if (result.getSuggestions().size() > 0) {
                            CacheManager.getObjectSubCache().put(CacheKey.NON_FRIENDS_CONTACTS, result);
                            strangers = result.getSuggestions();
                            strangerAdapter.setStrangers(strangers);
                            ListViewUtils.setListViewHeight(strangerList);
                            noFriendsText.setVisibility(View.VISIBLE);
                        }
                        phoneNumberLayout.setVisibility(View.VISIBLE);
                        // Indexes suggestions by phone number; if two share a number, the later
                        // one wins.
                        Map<String, FriendSuggestionResponse.FriendSuggestion> map = new HashMap<>();
                        for (FriendSuggestionResponse.FriendSuggestion fs : result.getSuggestions()) {
                            map.put(fs.getPhone(), fs);
                        }
                        result.setSuggestionMap(map);
                        updateEmptyView();
                        refresh();
                        activity.removeCallback(this);
                    }

                    public void handleFailure(FriendSuggestionResponse result) {
                        activity.removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse result) {
                        handleFailure((FriendSuggestionResponse) result);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse result) {
                        handleSuccess((FriendSuggestionResponse) result);
                    }

                }));
            }

            // Queries phone rows with the projection contact id, number and display name, filtered
            // on the TYPE column. A query exception is printed and treated like a null cursor: a
            // toast is shown and an empty array is returned.
            protected String[] readPhoneNumbers(Object... params) {
                String[] phoneNumbers;
                ContentResolver contentResolver = activity.getContentResolver();
                Cursor phoneCursor = null;
                try {
                    phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, ContactsContract.CommonDataKinds.Phone.TYPE + "='2'", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (phoneCursor == null) {
                    ToastUtils.showToast(R.string.read_comments);
                    phoneNumbers = new String[0];
                } else {

                    // Sized from the cursor's row count, so each row fills exactly one slot.
                    phoneNumbers = new String[phoneCursor.getCount()];
                    int index = 0;

                    while (phoneCursor.moveToNext()) {

                        //得到手机号码
                        String phoneNumber = phoneCursor.getString(1);
                        // Column 1 is NUMBER, the second entry of the projection. Spaces are
                        // stripped, so "555 123 4567" becomes "5551234567".
                        phoneNumbers[index++] = phoneNumber.replaceAll(" ", "");
                    }
                    phoneCursor.close();
                }

                return phoneNumbers;
            }

        }.execute();
    }

    @Override
    public void onModeChanged(boolean inputMode) {
        visible = false;
        if (inputMode) {
            sideBar.setVisibility(View.INVISIBLE);
            contactList.setVisibility(View.INVISIBLE);
        }
        activity.findViewById(R.id.contacts_enpty_view).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sync_add_friend_refresh:
                ContactSync.syncContacts(activity);
                loadLocalContacts();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the single header added in the constructor, so list position 3 maps to
        // adapter entry 2.
        if (position > 0) {
            new AddFriendDialog(view.getContext(), contactsAdapter.getEntry(position - 1)).show();
        }
    }
}

/*
 * Fetches one of the current user's contact lists from UserSelectApi and caches the response in
 * the object sub-cache under a key chosen by the list type ("0", "1" or "2"). For the "0" list it
 * also re-marks every cached friend by whether that friend's account is on the returned list. It
 * then calls the event bus and notifies the foreground activity if it implements
 * FriendManager.FriendsChangeListener. The response is handed to the caller's callback last.
 * Failures are ignored, so the callback fires only on success.
 */
package com.galrarel.android.hotchat.core.cache3;

import android.app.Activity;

import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.api.UserSelectApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.model.ContactListResponse;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;

import java.lang.ref.SoftReference;

public class ContactListLoader {

    /**
     * Static and shared by all calls, so it holds the latest start-of-request or success time of
     * any fetch.
     */
    private static long lastRequestTime;

    /**
     * 获取上一次请求的时间
     */
    public static long getLastRequestTime() {
        return lastRequestTime;
    }

    /**
     * @param userId
     *            0-黑名单，1-不看TA 2-不让TA看
     */
    public static void fetchContactList(final String userId, ContactListCallback callback) {
        // Stamped before the request is sent, so a caller can see a fetch is in flight even if it
        // never succeeds.
        lastRequestTime = System.currentTimeMillis();
        // The callback is held softly: if the caller keeps no strong reference, it may be
        // collected, and the result is then cached but not delivered.
        final SoftReference<ContactListCallback> callbackRef = new SoftReference<ContactListCallback>(callback);
        UserSelectApi.getSelectList(CurrentUserManager.getCurrentUser().getJid(), userId)
                .execute(new RequestCallback() {
                    public void handleSuccess(ContactListResponse response) {
                        lastRequestTime = System.currentTimeMillis();
                        // userId must be non-null, since equals is called on it. Any value other
                        // than "0", "1" or "2" caches nothing but still reaches the callback.
                        if (userId.equals("0")) {
                            CacheManager.getObjectSubCache().put(CacheKey.BLACK_LIST, response);
                            FriendList fList = (FriendList) CacheManager.getObjectSubCache().get(
                                    CacheKey.FRIENDS_LIST);
                            if (fList != null) {
                                // The inner loop sets the friend unchecked on each mismatch until
                                // a match sets it checked and breaks. With list [a, b] and a
                                // friend whose getAya() is b, the friend is first set false, then
                                // true, so it ends checked exactly when its account is on the
                                // list.
                                for (FriendList.Friend friend : fList.getFriends()) {
                                    // An empty list leaves every friend unchecked.
                                    if (response.getBlacklist().size() > 0) {
                                        for (ContactListResponse.ContactItem item : response.getBlacklist()) {
                                            if (item.getAccount().equals(friend.getAya())) {
                                                friend.setChecked(true);
                                                break;
                                            } else {
                                                friend.setChecked(false);
                                            }
                                        }
                                    } else {
                                        friend.setChecked(false);
                                    }
                                }
                                // Writes the updated list back under FRIENDS_LIST so later cache
                                // reads see the new checked flags.
                                CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, fList);
                            }
                            EventBus.getInstance().subscribe(EventType.ISSUE_FRIENDS_LIST_CHANGED);
                            Activity activity = ActivityStack.getInstance().getCurrentActivity();
                            // Only the activity on top of ActivityStack is told directly. The
                            // instanceof test already rejects null.
                            if (activity != null && activity instanceof FriendManager.FriendsChangeListener) {
                                ((FriendManager.FriendsChangeListener) activity).onFriendsChanged();
                            }
                        } else if (userId.equals("1")) {
                            CacheManager.getObjectSubCache().put(CacheKey.NOT_WATCH_FRIEND_CIRCLE, response);
                        } else if (userId.equals("2")) {
                            CacheManager.getObjectSubCache().put(CacheKey.NOT_WATCH_MINE_CIRCLE, response);
                        }

                        ContactListCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onContactListLoaded(response);
                        }
                    }

                    // Failures do nothing, so on failure the caller's callback is never invoked
                    // and the cache keeps its previous entry.
                    public void handleFailure(ContactListResponse response) {
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        // Both request hooks cast to ContactListResponse, so the request must
                        // return that type or a ClassCastException follows.
                        handleFailure((ContactListResponse) response);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        handleSuccess((ContactListResponse) response);
                    }
                }, false);
    }

    public interface ContactListCallback {
        public void onContactListLoaded(ContactListResponse response);
    }
}

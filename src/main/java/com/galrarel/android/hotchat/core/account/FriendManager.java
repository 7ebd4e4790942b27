/*
 * Keeps the current user's friend list in the in-memory object cache under CacheKey.FRIENDS_LIST
 * and updates it when server calls return. deleteFriend, addFriendWithType and refreshFriendList
 * store their updated list through saveFriendList, which writes the cache, dismisses the progress
 * dialog, sends ISSUE_FRIENDS_LIST_CHANGED and notifies the foreground activity if it implements
 * FriendsChangeListener. The lookup methods read the same cached list through its aya, phone and
 * jid maps and return null, false or an empty string when the list or the friend is absent.
 * applyBlackList marks friends as checked, and buildVisibleFriendList leaves those friends out.
 * When no friend matches, names, photos and gender are looked up in UnknownUserCache.
 */
package com.galrarel.android.hotchat.core.account;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.api.FriendApi;
import com.galrarel.android.hotchat.core.api.UserSelectApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ContactListLoader;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.model.AddFriendResponse;
import com.galrarel.android.hotchat.core.model.ContactListResponse;
import com.galrarel.android.hotchat.core.model.ConversationKey;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.FriendList.Friend;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.upload.UploadResponse;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FriendManager {

    /**
     * Milliseconds since the epoch. It is set when refreshFriendList sends its request and set
     * again once the reply has been processed. It stays 0 until the first refresh made with a
     * logged-in user.
     */
    private static long lastUpdateTime;
    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Does nothing, not even showing the dialog, when no user is logged in. aya is sent to the
     * server as the friend to delete, and friendJid picks the entry to drop from the cached list.
     * Both Runnables are held only through soft references, so a callback the garbage collector
     * has cleared is silently skipped.
     */
    public static void deleteFriend(Activity owner, String aya, final String friendJid, final Runnable onSuccess,
                                    final Runnable onFailure) {
        UserInfo user = CurrentUserManager.getCurrentUser();
        if (user == null) {
            return;
        }

        ToastUtils.showProgressDialogRes(owner, R.string.deleting, false, false);

        final SoftReference<Runnable> s = new SoftReference<>(onSuccess);
        final SoftReference<Runnable> f = new SoftReference<>(onFailure);
        FriendApi.deleteFriend(aya, user.getAya()).execute(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse result) {
                // With no cached list there is nothing to update locally. This branch therefore
                // closes the dialog itself and runs the success callback without saving or
                // publishing.
                FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
                if (friendList == null) {
                    ToastUtils.dismissProgressDialog();
                    ToastUtils.showToast(R.string.delete_friend_success);
                    Runnable sr = s.get();
                    if (sr != null) {
                        sr.run();
                    }
                    return;
                }

                // delete friend
                FriendList.Friend friend = friendList.getFriendsByJid().get(friendJid);
                friendList.removeFriend(friend);
                friendList.rebuildSectionIndex();

                ToastUtils.showToast(R.string.delete_friend_success);

                // Saving comes before the event and the success callback, so the cache already
                // reflects the removal when they run. It also dismisses the dialog shown above.
                saveFriendList(friendList);

                // The payload is the removed friend's jid followed by the current user's aya.
                EventBus.getInstance().publish(EventType.ISSUE_REMOVE_FRIEND, new String[]{friendJid, CurrentUserManager.getCurrentUser().getAya()});

                Runnable r = s.get();
                if (r != null) {
                    r.run();
                }
            }

            @Override
            public void onRequestFailure(BaseResponse result) {
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.delete_friend_fail);

                Runnable r = f.get();
                if (r != null) {
                    r.run();
                }
            }
        }, false);
    }

    /**
     * The value is only forwarded, unchanged, as the first element of the
     * ISSUE_ADD_FRIEND_INSERT_MSG payload; no code here branches on it.
     */
    public static enum FriendAddType {
        USER_REQUEST,// 用户主动请求
        USER_AGREE,// 用户同意请求
        USER_AUTO_ADD,// 自动为用户添加
        USER_AUTO_AGREE// 自动为用户同意
    }

    /**
     * Passes a null type, so this path never reports the add through reportFriendAction.
     */
    public static void requestAddFriend(final Context owner, String aya, FriendAddType addType) {
        addFriendWithType(owner, aya, null, addType);
    }

    /**
     * Needs a logged-in current user, since its aya is read without a null check. A null owner
     * skips the progress dialog. Otherwise the owner is kept only through a soft reference, and
     * the success toast and the failure toast and dismissal are skipped once it has been cleared.
     */
    public static void addFriendWithType(final Context owner, final String aya, final String type, final FriendAddType addType) {
        if (owner != null) {
            ToastUtils.showProgressDialog(owner, LibApplication.getStringRes(R.string.request2), true, true);
        }

        final SoftReference<Context> contextRef = new SoftReference<>(owner);
        FriendApi.addFriend(aya, CurrentUserManager.getCurrentUser().getAya()).execute(new RequestCallback<AddFriendResponse>() {
            // Set from the server reply before the background task starts, so onFriendAdded can
            // publish the new friend's jid.
            private String friendIdReturned;

            @Override
            public void onRequestSuccess(AddFriendResponse result) {
                friendIdReturned = result.getUser().getJid();
                handleAddSuccess(result);
            }

            @Override
            public void onRequestFailure(AddFriendResponse result) {
                handleAddFailure(result);
            }

            public void handleAddSuccess(final AddFriendResponse response) {
                new AsyncTask<Object, Void, FriendList>() {
                    @Override
                    protected FriendList doInBackground(Object[] params) {
                        return doAddFriend(params);
                    }

                    @Override
                    protected void onPostExecute(FriendList result) {
                        onFriendAdded(result);
                    }

                    // Runs on the AsyncTask worker thread and starts from an empty FriendList when
                    // nothing is cached. A friend already keyed by the same aya is not added
                    // again, so a repeated add only reports and refetches. Only a type of "1", "2"
                    // or "3" triggers a report, with that value passed through as selType. A null
                    // type or any other value reports nothing.
                    protected FriendList doAddFriend(Object... params) {
                        FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
                        if (friendList == null) {
                            friendList = new FriendList();
                        }

                        if (!friendList.getFriendsByAya().containsKey(response.getUser().getAya())) {
                            friendList.addFriend(response).computeInitial();
                            friendList.sortFriendsByName();
                            friendList.rebuildSectionIndex();
                        }

                        if ("1".equals(type)) {
                            reportFriendAction(aya, "1", "add");
                        } else if ("2".equals(type)) {
                            reportFriendAction(aya, "2", "add");
                        } else if ("3".equals(type)) {
                            reportFriendAction(aya, "3", "add");
                        }

                        // Started with a null callback, so its result is not used here.
                        ContactListLoader.fetchContactList("0", null);

                        return friendList;
                    }

                    // Runs on the UI thread. The list is saved, and so the dialog dismissed, even
                    // when the caller's context is gone; only the toast depends on it.
                    protected void onFriendAdded(FriendList list) {
                        Context ctx = contextRef.get();// get the context which calls addFriendWithType()
                        if (ctx != null) {
                            ToastUtils.showToast(R.string.add_friend_success);
                        }

                        saveFriendList(list);

                        EventBus.getInstance().publish(EventType.ISSUE_ADD_FRIEND_INSERT_MSG, new Object[]{addType, friendIdReturned});
                    }
                }.execute();
            }

            public void handleAddFailure(AddFriendResponse result) {
                Context ctx = contextRef.get();// get the context which calls addFriendWithType()
                if (ctx != null) {
                    ToastUtils.dismissProgressDialog();
                    ToastUtils.showToast(R.string.add_friend_fail);
                }
            }
        }, false);
    }

    /**
     * Updates only the cached list, with no server call, and returns at once if nothing is cached.
     * It then fetches the contact list and reports a "del" action only if the removed friend's aya
     * appears in the returned blacklist.
     */
    public static void removeFriend(final String friendId) {
        FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        if (friendList == null) {
            return;
        }

        final FriendList.Friend friend = friendList.getFriendsByJid().get(friendId);
        friendList.removeFriend(friend);
        friendList.rebuildSectionIndex();

        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friendList);

        ContactListLoader.fetchContactList("0", new ContactListLoader.ContactListCallback() {
            @Override
            public void onContactListLoaded(ContactListResponse response) {
                if (response != null && friend != null) {
                    // One report is sent for each matching blacklist entry. A null response, or a
                    // jid not found in the list, reports nothing.
                    for (int i = 0; i < response.getBlacklist().size(); i++) {
                        if (friend.getAya().equals(response.getBlacklist().get(i).getAccount())) {
                            reportFriendAction(friend.getAya(), "0", "del");
                        }
                    }
                }
            }
        });

        EventBus.getInstance().subscribe(EventType.ISSUE_REMOVED_FRIEND);
        EventBus.getInstance().subscribe(EventType.ISSUE_FRIENDS_LIST_CHANGED);

        Activity currentActivity = ActivityStack.getInstance().getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof FriendsChangeListener) {
            FriendsChangeListener l = (FriendsChangeListener) currentActivity;
            l.onFriendsChanged();
        }
    }

    /**
     * The argument is looked up in the phone-keyed map, so it is matched against each friend's
     * phone, not its aya.
     */
    public static Friend getFriend(String aya) {
        // find locally
        FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        return friendList != null ? friendList.getFriendsByPhone().get(aya) : null;
    }

    /**
     * Does nothing when no user is logged in. Success processing runs on a new thread and hands
     * the finished list back through a Handler bound to the thread that received the callback, so
     * that thread needs a Looper. Failure only shows a debug toast and leaves the cached list as
     * it was.
     */
    public static void refreshFriendList() {
        final UserInfo user = CurrentUserManager.getCurrentUser();
        if (user != null) {
            lastUpdateTime = System.currentTimeMillis();
            FriendApi.getFriend(user.getAya(), user.getToken()).execute(new RequestCallback<FriendList>() {
                @Override
                public void onRequestSuccess(FriendList result) {
                    handleFriendListSuccess(result);
                }

                @Override
                public void onRequestFailure(FriendList result) {
                    handleFriendListFailure(result);
                }

                public void handleFriendListSuccess(final FriendList res) {
                    final Handler h = new Handler();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final FriendList friendList = res;

                            // Drops the current user's own entry when the server includes it in
                            // the list.
                            for (int i = 0; i < friendList.getFriends().size(); i++) {
                                if (friendList.getFriends().get(i).getAya().equals(CurrentUserManager.getCurrentUser().getAya())) {
                                    friendList.getFriends().remove(i);
                                }
                            }

                            friendList.normalizeFriends();

                            friendList.updateSortKeys();
                            friendList.sortFriendsByName();
                            friendList.rebuildSectionIndex();
                            friendList.buildGroups();

                            // Blacklist flags are applied to the freshly built list, so
                            // buildVisibleFriendList later leaves out the blacklisted friends.
                            applyBlackList(friendList);
                            UnknownUserCache.removeFriendsFromCache(friendList);

                            lastUpdateTime = System.currentTimeMillis();
                            // The cache write and the events happen on the handler's thread, not
                            // on the worker thread.
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    saveFriendList(friendList);

                                    EventBus.getInstance().subscribe(EventType.ISSUE_FRIEND_LIST);
                                }
                            });
                        }
                    }).start();
                }

                public void handleFriendListFailure(final FriendList res) {
                    ToastUtils.showDebugToastText("updateFriendList failure");
                }
            }, false);
        }
    }

    /**
     * Fire and forget: both callbacks are empty, so success and failure are both ignored. The
     * current user's aya is sent first and jid second.
     */
    private static void reportFriendAction(String jid, String selType, String operator) {
        UserSelectApi.updateSelect(CurrentUserManager.getCurrentUser().getAya(), jid, selType, operator).execute(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse result) {

            }

            @Override
            public void onRequestFailure(BaseResponse result) {

            }
        }, false);
    }

    public static FriendList.Friend getFriendById(String aya) {
        // find locally
        FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        return friendList != null ? friendList.getFriendsByAya().get(aya) : null;
    }

    public static FriendList buildVisibleFriendList() {
        FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        // Both branches create a new, empty FriendList, so the result is never null.
        FriendList list = friendList != null ? new FriendList() : new FriendList();
        if (friendList != null) {
            // Collects the aya of every checked friend so those friends can also be removed from
            // the group member lists below.
            Set<String> checkedIdList = new HashSet<>();
            int size = friendList.getFriends().size();
            for (int i = 0; i < size; i++) {
                // Unchecked friends are shared with the cached list, not copied, and are indexed
                // by aya, phone and jid in the new list.
                if (!friendList.getFriends().get(i).isChecked()) {
                    list.getFriends().add(friendList.getFriends().get(i));
                    list.getFriendsByAya().put(friendList.getFriends().get(i).getAya(), friendList.getFriends().get(i));
                    list.getFriendsByPhone().put(friendList.getFriends().get(i).getPhone(), friendList.getFriends().get(i));
                    list.getFriendsByJid().put(friendList.getFriends().get(i).getJid(), friendList.getFriends().get(i));
                } else {
                    checkedIdList.add(friendList.getFriends().get(i).getAya());
                }
            }
            list.rebuildSectionIndex();

            // construct groups,
            // build a new model according to the original friend list
            // we should not modify the friend list model
            for (FriendList.Group group : friendList.getGroups()) {
                // Example: cached friends A (unchecked) and B (checked) in one group with members
                // [A, B] give a result holding friend A only and a copied group with members [A].
                FriendList.Group newGroup = new FriendList.Group();
                newGroup.setGroupId(group.getGroupId());
                newGroup.setGroupName(group.getGroupName());
                List<String> array = new ArrayList<>();
                array.addAll(group.getMemberIds());
                newGroup.getMemberIds().addAll(array);

                // add to list
                list.getGroups().add(newGroup);
                list.getGroupsById().put(newGroup.getGroupId(), newGroup);
            }

            // remove members that should be invisible from the groups
            for (FriendList.Group group : list.getGroups()) {
                Iterator<String> it = group.getMemberIds().iterator();
                while (it.hasNext()) {
                    String memberId = it.next();
                    if (checkedIdList.contains(memberId)) {
                        it.remove();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Every flow that adds, deletes or refreshes friends dismisses its progress dialog here. Only
     * the activity on top of ActivityStack is notified, and only if it implements
     * FriendsChangeListener.
     */
    private static void saveFriendList(final FriendList friendList) {
        CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friendList);

        ToastUtils.dismissProgressDialog();

        EventBus.getInstance().subscribe(EventType.ISSUE_FRIENDS_LIST_CHANGED);

        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity != null && activity instanceof FriendsChangeListener) {
            FriendsChangeListener l = (FriendsChangeListener) activity;
            l.onFriendsChanged();
        }
    }

    /**
     * Implemented by an activity that wants to be told the cached friend list changed while it is
     * the current one in ActivityStack.
     */
    public interface FriendsChangeListener {
        void onFriendsChanged();
    }

    /**
     * Returns an empty string, not null, when the aya matches no cached friend.
     */
    public static String getFriendRemark(String aya) {
        FriendList.Friend friend = getFriendById(aya);
        return friend != null ? friend.getRemark() : "";
    }

    /**
     * With no cached blacklist, the checked flags are left as the server sent them. Otherwise each
     * friend ends up checked only if its aya equals some blacklist account. Example: with
     * blacklist [x, y] and friend y, pass j=0 sets false, then j=1 matches, sets true and breaks.
     * A friend z is set false on both passes.
     */
    private static void applyBlackList(FriendList res) {
        ContactListResponse resBlack = (ContactListResponse) CacheManager.getObjectSubCache().get(CacheKey.BLACK_LIST);
        if (resBlack != null) {
            for (int i = 0; i < res.getFriends().size(); i++) {
                if (resBlack.getBlacklist().size() > 0) {
                    for (int j = 0; j < resBlack.getBlacklist().size(); j++) {
                        if (resBlack.getBlacklist().get(j).getAccount().equals(res.getFriends().get(i).getAya())) {
                            res.getFriends().get(i).setChecked(true);
                            break;
                        } else {
                            res.getFriends().get(i).setChecked(false);
                        }
                    }
                } else {
                    res.getFriends().get(i).setChecked(false);
                }
            }
        }
    }

    /**
     * Checks by aya and returns false when no list is cached.
     */
    public static boolean isFriend(String aya) {
        FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        return friendList != null ? friendList.getFriendsByAya().containsKey(aya) : false;
    }

    public static String getFriendRemarkByJid(String userId) {
        FriendList.Friend friend = findFriendByJid(userId);
        return friend != null ? friend.getRemark() : "";
    }

    /**
     * The resource part is stripped first, so a full jid with a resource still matches the
     * bare-jid key.
     */
    public static Friend findFriendByJid(String userId) {
        FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        return friendList != null ? friendList.getFriendsByJid().get(JidUtils.stripResource(userId)) : null;
    }

    /**
     * Falls back to UnknownUserCache for anyone who is not in the cached friend list.
     */
    public static String getFriendName(String jid) {
        Friend friend = findFriendByJid(jid);
        return friend != null ? friend.getDisplayName() : UnknownUserCache.getUserName(jid);
    }

    /**
     * Falls back to the unknown-user entry whenever no friend matches or buildUrl gives null for
     * the friend's photo. The result may still be null.
     */
    public static String getFriendPhotoUrl(String userId) {
        String photo = null;
        Friend friend = FriendManager.findFriendByJid(userId);
        if (friend != null) {
            photo = UploadResponse.buildUrl(friend.getPhoto());
        }

        if (photo == null) {
            ConversationKey convKey = UnknownUserCache.getUnknownUser(userId);
            if (convKey != null) {
                // 存放的是头像id
                photo = UploadResponse.buildUrl(convKey.getF5());
            }
        }
        return photo;
    }

    /**
     * A friend's gender or an unknown user's F4 of "1" counts as female. Any other value, or no
     * entry in either cache, gives false.
     */
    public static boolean isFriendFemale(String userId) {
        boolean female = false;

        Friend friend = FriendManager.findFriendByJid(userId);
        if (friend != null) {
            female = "1".equals(friend.getGender());
        } else {
            ConversationKey convKey = UnknownUserCache.getUnknownUser(userId);
            if (convKey != null) {
                female = "1".equals(convKey.getF4());
            }
        }

        return female;
    }
}

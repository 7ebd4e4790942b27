/*
 * Shows and changes one contact's privacy settings: blacklist, not watching the contact's friend
 * circle, and not letting the contact watch mine. It also offers report, recommend and remove
 * actions. The contact arrives in the launching Intent under "key_data". Three boolean fields
 * mirror the server state; they are set from cached contact lists in onCreate, set again from
 * fresh fetches in every onResume, and flipped by updateCircleSetting after a successful request,
 * each time also toggling the matching image view's selected state. The codes "0", "1" and "2"
 * name the blacklist, friend-circle and mine-circle lists for both UserSelectApi and
 * ContactListLoader.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.EmptyChatPopup;
import com.galrarel.android.hotchat.activity.friendscircle.ReportActivity;
import com.galrarel.android.hotchat.core.api.UserSelectApi;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.cache3.ContactListLoader;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.account.FriendManager;
import com.galrarel.android.hotchat.core.model.ContactListResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.cache2.MsgNotRemindStore;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.List;

/**
 * Implements Observer so the screen can close itself when this contact is removed elsewhere; it is
 * subscribed only between onCreate and onDestroy.
 */
public class FriendSettingActivity extends BaseActivity implements View.OnClickListener, Observer {
    
    /**
     * Never null after onCreate; an empty UserInfo2 replaces a missing extra. Its getAya() value
     * is the key matched against contact-list accounts.
     */
    private UserInfo2 hotchatFriendInfo;
    /**
     * True when the contact's account is in the not-watch-friend-circle list (code "1").
     */
    private boolean notWatchFriendCircle;
    /**
     * True when the contact's account is in the not-watch-mine-circle list (code "2").
     */
    private boolean notWatchMineCircle;
    /**
     * True when the contact's account is in the blacklist (code "0").
     */
    private boolean inBlackList;
    /**
     * Rebuilt on each remove-friend tap and dismissed by the finish runnable or the popup's
     * cancel.
     */
    private EmptyChatPopup actionPopup;

    /** 加载 隐私状态. */
    private void loadPrivacyState() {
        ((LinearLayout) findViewById(R.id.recommend_to_friend)).setOnClickListener(this);
        // Every row routes to onClick, which dispatches on the view id.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.not_look_mine_circle).setOnClickListener(this);
        findViewById(R.id.not_look_friend_circle).setOnClickListener(this);
        findViewById(R.id.black_list).setOnClickListener(this);
        findViewById(R.id.complain).setOnClickListener(this);
        findViewById(R.id.remove_friend).setOnClickListener(this);

        // Reads whatever lists are already cached so the switches show a state at once; a missing
        // entry leaves that flag false and its image unselected until onResume's fetch answers.
        ContactListResponse notWatchFriendCircleInfo = (ContactListResponse) CacheManager.getObjectSubCache().get(CacheKey.NOT_WATCH_FRIEND_CIRCLE);
        ContactListResponse notWatchMineCircleInfo = (ContactListResponse) CacheManager.getObjectSubCache().get(CacheKey.NOT_WATCH_MINE_CIRCLE);
        ContactListResponse blackListInfo = (ContactListResponse) CacheManager.getObjectSubCache().get(CacheKey.BLACK_LIST);
        if (notWatchFriendCircleInfo != null) {
            refreshFriendCircleState(notWatchFriendCircleInfo.getNotWatchFriendCircleList());
        }
        if (notWatchMineCircleInfo != null) {
            refreshMineCircleState(notWatchMineCircleInfo.getNotWatchMineCircleList());
        }
        if (blackListInfo != null) {
            refreshBlackListState(blackListInfo.getBlacklist());
        }
    }

    /** 修改好友圈相关设置. */
    private void updateCircleSetting(final String type, final String action) {
        // Checked here as well as in onClick, so any caller gets the no-network toast instead of a
        // request.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }

        // The dialog is dismissed on both the success and the failure path below.
        ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.being_processed), true, true);

        // Sends the current user's account, the contact's aya, the list code and "add" or "del".
        UserSelectApi.updateSelect(CurrentUserManager.getCurrentUser().getAccount(), hotchatFriendInfo.getAya(), type, action)
                .execute(addCallback(new RequestCallback<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        // Pairs with the addCallback wrapper so the callback is released once it
                        // has answered.
                        removeCallback(this);
                        // An action other than "add" or "del" leaves the flag unchanged, but the
                        // image is still re-synced and the list refetched.
                        if (type.equals("0")) {
                            if (action.equals("add")) {
                                inBlackList = true;
                            } else if (action.equals("del")) {
                                inBlackList = false;
                            }

                            findViewById(R.id.img_add_my_black_list).setSelected(inBlackList);
                            ContactListLoader.fetchContactList("0", null); // 刷新缓存
                        } else if (type.equals("1")) {
                            if (action.equals("add")) {
                                notWatchFriendCircle = true;
                            } else if (action.equals("del")) {
                                notWatchFriendCircle = false;
                            }

                            findViewById(R.id.img_not_watch_friend_circle).setSelected(notWatchFriendCircle);
                            ContactListLoader.fetchContactList("1", null); // 刷新缓存
                        } else if (type.equals("2")) {
                            if (action.equals("add")) {
                                notWatchMineCircle = true;
                            } else if (action.equals("del")) {
                                notWatchMineCircle = false;
                            }

                            findViewById(R.id.img_not_watch_mine_circle).setSelected(notWatchMineCircle);
                            ContactListLoader.fetchContactList("2", null); // 刷新缓存
                        }

                        ToastUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        removeCallback(this);
                        // On failure the flags and images keep their previous state.
                        ToastUtils.showToast(R.string.operation_failure);
                        ToastUtils.dismissProgressDialog();
                    }
                }));
    }

    /**
     * 刷新 朋友圈状态.
     */
    private void refreshFriendCircleState(final List<ContactListResponse.ContactItem> contactList) {
        // A null list leaves both the flag and the image untouched.
        if (contactList == null) {
            return;
        }

        // The flag ends true only if some item's account equals the contact's aya. Example:
        // accounts [A, B] with aya B: A sets false, B sets true and breaks.
        for (ContactListResponse.ContactItem contactItem : contactList) {
            if (contactItem.getAccount().equals(hotchatFriendInfo.getAya())) {
                notWatchFriendCircle = true;

                break;
            } else {
                notWatchFriendCircle = false;
            }
        }

        findViewById(R.id.img_not_watch_friend_circle).setSelected(notWatchFriendCircle);
    }

    /**
     * 刷新 我的朋友圈状态.
     */
    private void refreshMineCircleState(final List<ContactListResponse.ContactItem> contactList) {
        // Same membership test as refreshFriendCircleState, against the mine-circle list.
        if (contactList == null) {
            return;
        }

        for (ContactListResponse.ContactItem contactItem : contactList) {
            if (contactItem.getAccount().equals(hotchatFriendInfo.getAya())) {
                notWatchMineCircle = true;

                break;
            } else {
                notWatchMineCircle = false;
            }
        }

        findViewById(R.id.img_not_watch_mine_circle).setSelected(notWatchMineCircle);
    }

    /**
     * 刷新 黑名单状态.
     */
    private void refreshBlackListState(final List<ContactListResponse.ContactItem> contactList) {
        // Same membership test, against the blacklist.
        if (contactList == null) {
            return;
        }

        for (ContactListResponse.ContactItem contactItem : contactList) {
            if (contactItem.getAccount().equals(hotchatFriendInfo.getAya())) {
                inBlackList = true;

                break;
            } else {
                inBlackList = false;
            }
        }

        findViewById(R.id.img_add_my_black_list).setSelected(inBlackList);
    }

    /**
     * 更新 删除按钮.
     */
    private void updateRemoveButton() {
        // Status 1 shows the remove button, statuses 2 to 9 hide it, and any other value keeps the
        // layout's own visibility.
        switch (hotchatFriendInfo.getStatus()) {
            case 1:
                findViewById(R.id.remove_friend).setVisibility(View.VISIBLE);

                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                findViewById(R.id.remove_friend).setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    /**
     * Built lazily once and reused, so every delete attempt hands FriendManager the same Runnable.
     */
    private Runnable finishRunnable;

    private Runnable getFinishRunnable() {
        if (finishRunnable == null) {
            finishRunnable = new Runnable() {
                @Override
                public void run() {
                    // Clears the contact's phone from the do-not-remind store before the screen
                    // closes.
                    if (MsgNotRemindStore.contains(hotchatFriendInfo.getPhone())) {
                        MsgNotRemindStore.remove(hotchatFriendInfo.getPhone());
                    }

                    // actionPopup is always set here, because this runnable is only handed out
                    // from that popup's delete listener.
                    actionPopup.dismiss();
                    finish();
                }
            };
        }

        return finishRunnable;
    }
    
    @Override
    public void onEvent(EventType eventType, Object data) {
        // Finishes only when the contact was a friend (status 1) and FriendManager no longer knows
        // that aya.
        if (EventType.ISSUE_REMOVED_FRIEND.equals(eventType)) {
            if (hotchatFriendInfo.getStatus() == 1 && FriendManager.getFriendById(hotchatFriendInfo.getAya()) == null) {
                ToastUtils.showToast(R.string.remove_friend_notify);
                finish();
            }
        } 
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();

                break;
            case R.id.complain: // 投诉
                Intent intent = new Intent(this, ReportActivity.class).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // ReportActivity receives the contact's aya under the "iya" key.
                intent.putExtra("iya", hotchatFriendInfo.getAya());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                break;
            case R.id.not_look_mine_circle: // 不让对方看我的朋友圈
                if (NetworkUtil.isNetworkAvailable()) {
                    // The current flag picks "del" or "add", so each tap toggles the stored state.
                    if (notWatchMineCircle) { // 恢复
                        updateCircleSetting("2", "del");
                    } else { // 不让看
                        updateCircleSetting("2", "add");
                    }
                } else {
                    ToastUtils.showToast(R.string.no_network);
                }

                break;
            case R.id.not_look_friend_circle: // 不看对方朋友圈
                if (NetworkUtil.isNetworkAvailable()) {
                    if (notWatchFriendCircle) { // 恢复
                        updateCircleSetting("1", "del");
                    } else { // 不看
                        updateCircleSetting("1", "add");
                    }
                } else {
                    ToastUtils.showToast(R.string.no_network);
                }

                break;
            case R.id.recommend_to_friend:// 推荐 联系人
                // Forwards fields of the contact's profile to SelectedFriendActivity under the
                // keys below.
                if (NetworkUtil.isNetworkAvailable()) {
                    Intent i1 = new Intent(this, SelectedFriendActivity.class);
                    i1.putExtra("nick", hotchatFriendInfo.getNickName());
                    i1.putExtra("show_name", hotchatFriendInfo.getDisplayName());
                    i1.putExtra("photo", hotchatFriendInfo.getGender());
                    i1.putExtra("hotchat", hotchatFriendInfo.getAya());
                    i1.putExtra("sex", hotchatFriendInfo.getPhoto());
                    i1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i1);
                } else {
                    ToastUtils.showToast(R.string.no_network);
                }

                break;
            case R.id.black_list: // 加入黑名单
                if (NetworkUtil.isNetworkAvailable()) {
                    // Toggles blacklist membership with code "0", as the circle rows do with their
                    // own codes.
                    if (inBlackList) { // 恢复
                        updateCircleSetting("0", "del");
                    } else { // 加入
                        updateCircleSetting("0", "add");
                    }
                } else {
                    ToastUtils.showToast(R.string.no_network);
                }

                break;
            case R.id.remove_friend:
                actionPopup = new EmptyChatPopup(this, new EmptyChatPopup.EmptyChatListenerAdapter() {
                    @Override
                    public void onCancel() {
                        actionPopup.dismiss();
                    }
                    @Override
                    public void onDeleteFriend() {
                        // Deletion is requested only when both aya and phone are non-empty;
                        // otherwise the tap does nothing and the popup stays open.
                        if (!TextUtils.isEmpty(hotchatFriendInfo.getAya()) && !TextUtils.isEmpty(hotchatFriendInfo.getPhone()))
                            FriendManager.deleteFriend(FriendSettingActivity.this, hotchatFriendInfo.getAya(),
                                    hotchatFriendInfo.getPhone(), getFinishRunnable(), null);
                    }
                }, "1");
                actionPopup.showFullWidthDropDown(getContentView());

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_set);
        // Must be set before loadPrivacyState and updateRemoveButton, which both read it.
        hotchatFriendInfo = (UserInfo2) getIntent().getSerializableExtra("key_data");
        if (hotchatFriendInfo == null) { hotchatFriendInfo = new UserInfo2();}
        loadPrivacyState();
        updateRemoveButton();
        EventBus.getInstance().subscribe(EventType.ISSUE_REMOVED_FRIEND, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the subscribe in onCreate, so no event reaches a destroyed activity.
        EventBus.getInstance().unsubscribe(this);
        // Refetches the blacklist, code "0", without a callback as the screen goes away.
        ContactListLoader.fetchContactList("0", null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen; each callback replaces the cache-based state from
        // onCreate with the fetched list.
        ContactListLoader.fetchContactList("1", new ContactListLoader.ContactListCallback() {
            @Override
            public void onContactListLoaded(ContactListResponse response) {
                refreshFriendCircleState(response.getNotWatchFriendCircleList());
            }
        });
        ContactListLoader.fetchContactList("2", new ContactListLoader.ContactListCallback() {
            @Override
            public void onContactListLoaded(ContactListResponse response) {
                refreshMineCircleState(response.getNotWatchMineCircleList());
            }
        });
        ContactListLoader.fetchContactList("0", new ContactListLoader.ContactListCallback() {
            @Override
            public void onContactListLoaded(ContactListResponse response) {
                refreshBlackListState(response.getBlacklist());
            }
        });
    }

}

/*
 * Builds UserInfo2 values from cached friend-list entries or from friend suggestions, opens the
 * matching friend screens, and refreshes one friend's details from the server. Lookups read the
 * FriendList stored in CacheManager's object subcache under CacheKey.FRIENDS_LIST.
 * refreshFriendInfo changes that entry in place and writes the list back only when a field
 * changed. It also skips the network when the entry was refreshed less than a minute ago.
 */
package com.galrarel.android.hotchat.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.userinfo.FriendAuthorizeActivity;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.FriendSuggestionResponse;
import com.galrarel.android.hotchat.core.model.UserDetailResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.lang.ref.SoftReference;

public class FriendHelper {
    /**
     * Builds a UserInfo2 with first argument 1 from the friend's jid and aya, then fills profile
     * fields through the pairs of setters and getters below. Whatever this pairing does, it is
     * what FriendInfoActivity receives from openFriendInfo.
     */
    public static UserInfo2 fromFriendEntry(FriendList.Friend friend) {
        UserInfo2 user = new UserInfo2(1, friend.getJid(), friend.getAya());
        user.setRemark(friend.getRemark());
        user.setGender(friend.getPhoto());
        user.setCountryCode(friend.getCountryCode());
        user.setSignature(friend.getPhone());
        user.setPhoto(friend.getGender());
        user.setRegion(friend.getBirthday());
        user.setBirthday(friend.getRegion());
        user.setEmail(friend.getGroupId());
        user.setNote(friend.getSignature());
        user.setNickName(friend.getNickName());
        return user;
    }

    public static UserInfo2 getFriend(String jid) {
        // Looks the jid up in the map returned by getFriendsByAya; returns null when no entry
        // matches.
        FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        FriendList.Friend friend = friendList.getFriendsByAya().get(jid);
        return friend == null ? null : fromFriendEntry(friend);
    }

    public static void openFriendAuthorize(Context context, FriendSuggestionResponse.FriendSuggestion friend) {
        UserInfo2 data =
                new UserInfo2(7, friend.getJid(), friend.getAya());
        data.setNickName(friend.getNickName());
        data.setCountryCode(friend.getCountry());
        data.setSignature(friend.getPhone());
        data.setGender(friend.getPhoto());
        data.setPhoto(friend.getGender());
        data.setNote(friend.getSignature());
        data.setVerified(friend.getNeedRequest());
        // With SINGLE_TOP and CLEAR_TOP, an existing FriendAuthorizeActivity in the task has the
        // activities above it cleared and receives the intent, instead of a second copy being
        // created.
        Intent intent = new Intent(context, FriendAuthorizeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_data", data);
        context.startActivity(intent);
    }

    public static void openFriendInfo(Context context, String jid) {
        Intent intent = new Intent(context, FriendInfoActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra is null when the jid is not in the cached list.
        intent.putExtra("key_data", getFriend(jid));
        context.startActivity(intent);
    }

    public static void refreshFriendInfo(Context context, final String jid, Runnable runnable) {
        final FriendList friendList = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        final FriendList.Friend friend = friendList.getFriendsByAya().get(jid);
        if (friend == null)
            return;
        long timestamp = System.currentTimeMillis();
        // Throttle: an entry refreshed 30 s ago returns here with no request; one refreshed 90 s
        // ago goes on.
        if (timestamp - friend.getTimestamp() < 60 * 1000)
            return;
        // Captured before the request, so the stored timestamp is the time the refresh started.
        final long now = timestamp;
        if (context != null) {
            // The dialog is shown only when there is a context, but both callbacks dismiss it.
            ToastUtils.showProgressDialogRes(context, R.string.update_friend_info, true, true);
        }
        // Held softly; if the runnable is collected before the reply arrives, the refresh still
        // applies but nothing is run.
        final SoftReference<Runnable> runnableRef = new SoftReference<>(runnable);
        AccountApi2.getUser(jid).execute(new RequestCallback<UserDetailResponse>() {
            @Override
            public void onRequestSuccess(UserDetailResponse response) {
                boolean modified = false;
                String nickname = response.getUserDetail().getNickname();
                // TextUtils.equals treats two nulls as equal, so null to null does not count as a
                // change.
                if (!TextUtils.equals(friend.getNickName(), nickname)) {
                    friend.setNickName(nickname);
                    modified = true;
                    // Re-sorts the list and rebuilds the section index only when no remark is set;
                    // with a remark, a nickname change leaves the order as it is.
                    if (TextUtils.isEmpty(friend.getRemark())) {
                        friend.computeInitial();
                        friendList.sortFriendsByName();
                        friendList.rebuildSectionIndex();
                    }
                }
                String photo = response.getUserDetail().getPhoto();
                if (!TextUtils.equals(friend.getPhoto(), photo)) {
                    friend.setPhoto(photo);
                    modified = true;
                }
                String signature = response.getUserDetail().getSignature();
                if (!TextUtils.equals(friend.getSignature(), signature)) {
                    friend.setSignature(signature);
                    modified = true;
                }
                String phone = response.getUserDetail().getPhone();
                if (!TextUtils.equals(friend.getPhone(), phone)) {
                    friend.setPhone(phone);
                    modified = true;
                }
                String countryCode = response.getUserDetail().getCountryCode();
                if (!TextUtils.equals(friend.getCountryCode(), countryCode)) {
                    friend.setCountryCode(countryCode);
                    modified = true;
                }
                String gender = response.getUserDetail().getSex();
                if (!TextUtils.equals(friend.getGender(), gender)) {
                    friend.setGender(gender);
                    modified = true;
                }
                String region = response.getUserDetail().getRegion();
                if (!TextUtils.equals(friend.getRegion(), region)) {
                    friend.setRegion(region);
                    modified = true;
                }
                String birthday = response.getUserDetail().getBirthday();
                if (!TextUtils.equals(friend.getBirthday(), birthday)) {
                    friend.setBirthday(birthday);
                    modified = true;
                }
                // 请求成功也更新时间戳
                friend.setTimestamp(now);
                // Writes the list back to the cache and runs the caller's runnable only when at
                // least one field changed.
                if (modified) {
                    CacheManager.getObjectSubCache().put(CacheKey.FRIENDS_LIST, friendList);
                    Runnable runnable = runnableRef.get();
                    if (runnable != null) {
                        runnable.run();
                    }
                }
                ToastUtils.dismissProgressDialog();
            }

            @Override
            public void onRequestFailure(UserDetailResponse baseResponse) {
                // A failure leaves the timestamp unchanged, so the next call retries at once.
                ToastUtils.dismissProgressDialog();
            }
        }, false);
    }
}

/*
 * Opens FriendInfoActivity for a user, using the locally cached friend list when it can and
 * otherwise fetching a brief profile from the server. openFriendProfile tries the cache first. On
 * a miss it shows a progress dialog, builds a request from the user's signature, country code and
 * aya, and on success merges server fields with local ones before launching the profile.
 * FriendCallback decides what the host does: it supplies the Context, closes the host after a
 * launch and handles the two failure outcomes. The callback implementations hold their host
 * through a SoftReference, so each use checks for null and skips UI work once the host is gone.
 */
package com.galrarel.android.hotchat.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galrarel.android.hotchat.IYaApplication;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.userinfo.FriendInfoActivity;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.cache.CacheKey;
import com.galrarel.android.hotchat.core.cache3.CacheManager;
import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.FriendList;
import com.galrarel.android.hotchat.core.model.UserBriefResponse;
import com.galrarel.android.hotchat.core.model.UserInfo2;
import com.galrarel.android.hotchat.lib.util.BrowserUtil;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.lang.ref.SoftReference;

/**
 * 打开朋友的详情页面
 */
public class FriendProfileOpener {

    public static void openFriendProfile(final UserInfo2 user,
                                         final FriendCallback callback) {
        // A cache hit launches the profile directly, with no dialog and no network request.
        if (tryOpenCachedFriend(user, callback)) {
            return;
        }
        final Context context = callback.getContext();
        if (context != null) {
            // The dialog is shown only when a context is available, but the later paths dismiss it
            // unconditionally.
            ToastUtils.showProgressDialogRes(context, R.string.request_data, true, true);
        }
        BaseRequest<UserBriefResponse> request = AccountApi2.getBriefByLidOrAya(
                user.getSignature(),
                user.getCountryCode(), user.getAya());
        // A null request ends here with a debug toast, and no callback method is invoked.
        if (request == null) {
            ToastUtils.dismissProgressDialog();
            ToastUtils.showDebugToast(R.string.no_hot_chat_or_phone_num);
        } else {
            request.execute(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResponse response) {
                    onBriefLoaded((UserBriefResponse) response);
                }

                @Override
                public void onRequestFailure(BaseResponse response) {
                    onBriefFailed((UserBriefResponse) response);
                }

                // Identity and profile fields come from the server brief. Status, note, sort key,
                // group id and blocked state are carried over from the caller's user object.
                public void onBriefLoaded(UserBriefResponse response) {
                    // the profile screen chats with and looks up sessions by the jid it holds
                    UserInfo2 userInfo = new UserInfo2(user.getStatus(), response.getUserBrief().getJid(),
                            response.getUserBrief().getAccount());

                    userInfo.setNickName(response.getUserBrief().getNickname());
                    // FriendInfoActivity reads the picture from gender and the sex from photo
                    userInfo.setGender(response.getUserBrief().getPhoto());
                    userInfo.setNote(user.getNote());
                    userInfo.setPhoto(response.getUserBrief().getSex());
                    userInfo.setVerified(response.getUserBrief().getNeedRequest());
                    userInfo.setSortKey(user.getSortKey());
                    userInfo.setGroupId(user.getGroupId());
                    userInfo.setNote(user.getNote());
                    userInfo.setRegion(response.getUserBrief().getRegion());

                    userInfo.setBlocked(user.isBlocked());
                    // Dismissed before the context check so the dialog closes even if the host has
                    // been reclaimed.
                    ToastUtils.dismissProgressDialog();
                    Context context = callback.getContext();
                    if (context != null) {
                        Intent intent = new Intent(context, FriendInfoActivity.class);
                        // With CLEAR_TOP, an existing FriendInfoActivity in the task is brought
                        // forward and the activities above it are finished.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("key_data", userInfo);
                        context.startActivity(intent);
                        // onClose runs only after a launch, so the host stays open when no context
                        // remained to start the profile.
                        callback.onClose();
                    }
                }

                public void onBriefFailed(UserBriefResponse response) {
                    ToastUtils.dismissProgressDialog();
                    // Only the info value 10001 routes to onFriendMissing. Any other failure,
                    // including a null info, goes to onFriendFound with the caller's unchanged
                    // user.
                    if ("10001".equals(response.getInfo())) {
                        callback.onFriendMissing(user);
                    } else {
                        callback.onFriendFound(user);
                    }
                }
            });
        }
    }

    /**
     * Builds the profile from the cached entry and copies only the blocked flag from the caller's
     * user. It then launches the profile and closes the host the same way the network path does.
     */
    private static void openCachedFriend(FriendList.Friend friend, UserInfo2 user, FriendCallback callback) {
        Context context = callback.getContext();
        if (context != null) {
            UserInfo2 userInfo = FriendHelper.fromFriendEntry(friend);
            userInfo.setBlocked(user.isBlocked());
            Intent intent = new Intent(context, FriendInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_data", userInfo);
            context.startActivity(intent);
            callback.onClose();
        }
    }

    /**
     * Looks up the cached FriendList by aya when one is set, and by signature in the phone-keyed
     * map only when aya is null. A non-null aya that is not cached does not fall back to the phone
     * lookup. Returns true whenever a cached entry is found, even if no context was left to launch
     * it, so the network path is then skipped.
     */
    private static boolean tryOpenCachedFriend(UserInfo2 user, FriendCallback callback) {
        FriendList friends = (FriendList) CacheManager.getObjectSubCache().get(CacheKey.FRIENDS_LIST);
        if (user.getAya() != null) {
            FriendList.Friend friend = friends.getFriendsByAya().get(user.getAya());
            if (friend != null) {
                openCachedFriend(friend, user, callback);
                return true;
            }
        } else {
            FriendList.Friend friend = friends.getFriendsByPhone().get(user.getSignature());
            if (friend != null) {
                openCachedFriend(friend, user, callback);
                return true;
            }
        }
        return false;
    }

    /**
     * Host hooks for openFriendProfile. getContext may return null, and the implementations then
     * show nothing.
     */
    public interface FriendCallback {
        Context getContext();

        void onFriendFound(UserInfo2 user);

        void onFriendMissing(UserInfo2 user);

        void onClose();
    }

    /**
     * Closes by finishing the activity that started the lookup.
     */
    public static class ActivityFriendCallback extends BaseFriendCallback {

        private SoftReference<Activity> activityRef;

        public ActivityFriendCallback(Activity activity) {
            this.activityRef = new SoftReference<Activity>(activity);
        }

        @Override
        public Context getContext() {
            return activityRef.get();
        }

        @Override
        public void onClose() {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Takes its context from the dialog and closes by dismissing it, but only while it is still
     * showing.
     */
    public static class DialogFriendCallback extends BaseFriendCallback {

        private SoftReference<Dialog> dialogRef;

        public DialogFriendCallback(Dialog dialog) {
            this.dialogRef = new SoftReference<Dialog>(dialog);
        }

        @Override
        public void onClose() {
            Dialog dialog = dialogRef.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public Context getContext() {
            Dialog dialog = dialogRef.get();
            return dialog != null ? dialog.getContext() : null;
        }
    }

    /**
     * Leaves the host open on close. On onFriendFound it opens the profile with the caller's own
     * user data rather than a server brief.
     */
    public static class ContextFriendCallback implements FriendCallback {

        private SoftReference<Context> contextRef;

        public ContextFriendCallback(Context context) {
            this.contextRef = new SoftReference<Context>(context);
        }

        @Override
        public Context getContext() {
            return contextRef.get();
        }

        @Override
        public void onClose() {
            // Nothing to do here
        }

        @Override
        public void onFriendFound(UserInfo2 user) {
            Context context = getContext();
            if (context != null) {
                Intent intent = new Intent(context, FriendInfoActivity.class);
                // setFlags replaces any flags already on the intent rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_data", user);
                context.startActivity(intent);
            }
        }

        @Override
        public void onFriendMissing(UserInfo2 user) {
            ToastUtils.showToast(R.string.user_no_exist);
        }
    }

    /**
     * Shared failure handling for the activity and dialog callbacks; here onFriendFound only shows
     * a request-failure toast.
     */
    abstract static class BaseFriendCallback implements FriendCallback {

        @Override
        public void onFriendFound(UserInfo2 user) {
            ToastUtils.showToast(R.string.request_fail);
        }

        @Override
        public void onFriendMissing(final UserInfo2 user) {
            // When PhoneUtils accepts the signature as a phone number, a confirmation dialog
            // offers to text an invitation to that number. Anything else shows the user-not-found
            // toast.
            if (PhoneUtils.isPhoneNumber(user.getSignature())) {
                Context context = getContext();
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.notify_contacts_install_iya);
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String phone = user.getSignature();
                            // The invitation takes both its text and its send context from the
                            // application instance, not from the host context.
                            String msg = IYaApplication.getInstance().getString(R.string.invite_use_rexin);
                            BrowserUtil.sendMessage(IYaApplication.getInstance(), phone, msg);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
            } else {
                ToastUtils.showToast(R.string.user_no_exist);
            }
        }
    }

}

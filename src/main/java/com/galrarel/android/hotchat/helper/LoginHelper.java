/*
 * Runs password login from an activity: it checks connectivity, hashes the password, shows a
 * loading dialog and sends the login request. On success it stores the returned user as current
 * and opens MainActivity. When the activity reports a connection, it also logs into the activity's
 * service with the user's short jid and token. On failure it turns the server's info code into a
 * message through toLoginErrorMessage. Each response path dismisses the loading dialog.
 */
package com.galrarel.android.hotchat.helper;

import android.content.Intent;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.core.api.AccountApi;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.model.LoginResponse;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoadingDialog;

import java.lang.ref.SoftReference;

public class LoginHelper {

    public static void login(BaseActivity activity, String name, final String countryCode,
                                    final String password) {
        // Without a network this returns before any dialog is created.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.check_network);
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(activity,
                LibApplication.getStringRes(R.string.login_util));
        try {
            // The hex MD5 digest is sent to the server in place of the plain password. It is also
            // stored in the UserInfo built on success.
            String passwordHash = Md5Util.hexDigest(password);
            // The activity is held softly so the pending request does not keep it alive, and it is
            // cast back to BaseActivity when the response arrives.
            final SoftReference activityRef = new SoftReference<>(activity);
            // Shown only after hashing succeeds, so the NoSuchAlgorithmException path never leaves
            // the dialog open.
            loadingDialog.show();
            AccountApi.login(name, countryCode, passwordHash).execute(
                    new RequestCallback() {
                        @Override
                        public void onRequestSuccess(BaseResponse response) {
                            handleLoginSuccess((LoginResponse) response);
                        }

                        @Override
                        public void onRequestFailure(BaseResponse response) {
                            handleLoginFailure((LoginResponse) response);
                        }

                        public void handleLoginSuccess(LoginResponse response) {
                            Logger.info("login_check", "loginRequest success");
                            LoginResponse.LoginData loginData = response.getData();
                            // A successful response without data is treated as a failed login.
                            if (loginData != null) {
                                UserInfo user =
                                        new UserInfo(loginData.getUserId(), passwordHash,
                                                loginData.getToken(), loginData.getNickName(),
                                                loginData.getPhoto(), loginData.getGender(),
                                                loginData.getSignature(), loginData.getPhone(),
                                                loginData.getCountryCode(), loginData.getRegion(),
                                                loginData.getAya(), loginData.getBirthday(),
                                                loginData.getEmail(), loginData.getLevel(),
                                                loginData.getQrCode(), loginData.getCreateTime());
                                // The user becomes current before being saved through upsertUser.
                                CurrentUserManager.setCurrentUser(user);
                                CurrentUserManager.upsertUser(user);
                                loadingDialog.dismiss();
                                BaseActivity activity = (BaseActivity) activityRef.get();
                                if (activity != null) {
                                    activity.startActivity(new Intent(activity, MainActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    // The service login is skipped when the activity is not
                                    // connected.
                                    if (activity.isConnected()) {
                                        activity.getService().login(user.getShortJid(), user.getToken());
                                    }
                                }
                            } else {
                                loadingDialog.dismiss();
                                ToastUtils.showToast(R.string.login_failure);
                            }
                        }

                        public void handleLoginFailure(LoginResponse response) {
                            Logger.info("login_check", "loginRequest failure");
                            loadingDialog.dismiss();
                            // Unknown codes yield null here and fall back to the generic failure
                            // text.
                            String error = toLoginErrorMessage(response.getInfo());
                            ToastUtils.showToastText(error == null ? LibApplication.getStringRes(R.string
                                    .login_failure) : error);
                        }

                    }, false);
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Reached before the dialog is shown, so there is nothing to dismiss.
            ToastUtils.showToast(R.string.invalid_password);
        }
    }

    /**
     * Maps the info codes 10000 through 10005 to their string resources. Any other value,
     * including null, returns null, which callers must handle.
     */
    public static String toLoginErrorMessage(String info) {
        String error = null;
        if ("10000".equals(info)) {
            error = LibApplication.getStringRes(R.string.login_failure);
        } else if ("10001".equals(info)) {
            error = LibApplication.getStringRes(R.string.login_user_exist);
        } else if ("10002".equals(info)) {
            error = LibApplication.getStringRes(R.string.login_password_error);
        } else if ("10003".equals(info)) {
            error = LibApplication.getStringRes(R.string.login_user_freeze);
        } else if ("10004".equals(info)) {
            error = LibApplication.getStringRes(R.string.login_user_forsook);
        } else if ("10005".equals(info)) {
            error = LibApplication.getStringRes(R.string.login_user_write);
        }
        return error;
    }
}

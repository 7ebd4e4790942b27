/*
 * Changes the account password. The save button reads two password fields and requires them to
 * match exactly, without trimming, and to pass PasswordValidator. It then hashes the text with
 * Md5Util.hexDigest and sends it through AccountApi2.changePassword together with the current
 * user's stored password, id, account, account type and token. On success the stored user takes
 * the new hashed value and is written back through CurrentUserManager before the screen closes. On
 * failure a toast is shown.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.lib.util.PasswordValidator;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.security.NoSuchAlgorithmException;

/**
 * Description: 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Wires the save and back buttons to onClick.
     */
    private void bindViews() {
        findViewById(R.id.btn_update_pass).setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);

        ((EditText) findViewById(R.id.et_update_pass_new_pwd)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // 更改密码
    private void updatePassword(final String newPassword) {
        UserInfo user = CurrentUserManager.getCurrentUser();
        // The password sent as the current one is the value stored in UserInfo, not anything typed
        // on this screen.
        AccountApi2.changePassword(user.getPassword(), user.getUserId(), user.getAccount(), user.getAccountType(), newPassword, user.getToken()).execute(
                addCallback(new RequestCallback<BaseResponse>() {

                    @Override
                    public void onRequestSuccess(BaseResponse result) {
                        removeCallback(this);
                        UserInfo user = CurrentUserManager.getCurrentUser();
                        // newPassword is already the hex digest, so the stored user keeps the same
                        // form that is sent as the current password next time.
                        user.setPassword(newPassword);
                        CurrentUserManager.setCurrentUser(user);
                        CurrentUserManager.upsertUser(user);
                        ToastUtils.showToast(R.string.update_passwprd_succeed);
                        finish();
                    }

                    @Override
                    public void onRequestFailure(BaseResponse result) {
                        removeCallback(this);
                        ToastUtils.showToast(R.string.update_passwprd_failure);
                    }

                }));
    }

    // 提交密码
    private void submitPassword() {
        String pwd = ((EditText) findViewById(R.id.et_update_pass_old_pwd)).getText().toString();
        String rePwd = ((EditText) findViewById(R.id.et_update_pass_new_pwd)).getText().toString();
        // The two fields are compared untrimmed, so a trailing space in only one of them counts as
        // a mismatch and shows the re-enter toast.
        if (pwd.equals(rePwd)) {
            // Only a password accepted by PasswordValidator is hashed and sent; otherwise the
            // method returns without making a request.
            if (PasswordValidator.isValidPassword(rePwd)) {
                try {
                    // The digest of the typed text, not the text itself, is what updatePassword
                    // sends and later stores.
                    updatePassword(Md5Util.hexDigest(rePwd));
                } catch (NoSuchAlgorithmException exception) {
                    exception.printStackTrace();
                }
            }
        } else {
            ToastUtils.showToast(R.string.password_please_enter_again);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update_pass:
                submitPassword();
                break;
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password_activity);
        bindViews();
    }

}

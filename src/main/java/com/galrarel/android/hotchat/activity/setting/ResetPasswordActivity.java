/*
 * Final step of a password reset. The typed password is checked, MD5-hashed and sent together with
 * the login ID, country code and transaction code passed in by the previous screen. On success
 * LoginHelper logs the user in straight away with the typed password, not the hash. A slide
 * gesture or the back button closes the screen.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.helper.LoginHelper;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.lib.util.PasswordValidator;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.SildingFinishLayout;

import java.security.NoSuchAlgorithmException;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onCreate replaces these defaults. getStringExtra returns null for a missing extra, so an
     * absent "cc" leaves countryCode null rather than "86".
     */
    private String loginId = "";
    private String transactionCode = "";
    private String countryCode = "86";
    private String newPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_activity);
        Intent intent = getIntent();
        loginId = intent.getStringExtra("lid");
        countryCode = intent.getStringExtra("cc");
        transactionCode = intent.getStringExtra("tc");
        findViewById(R.id.et_reset_password);

        findViewById(R.id.reset_password_back).setOnClickListener(this);
        findViewById(R.id.tv_ensure_security).setOnClickListener(this);

        SildingFinishLayout slidingLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        slidingLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {
            @Override
            public void onSlidingFinish() {
                finish();
            }
        });
        slidingLayout.setTouchView(slidingLayout);
    }

    /**
     * 提交新密码
     */
    private void resetPassword(String newPsd) {
        // newPsd is the hex MD5 digest; the plain text stays in newPassword for the login that
        // follows success.
        AccountApi2.resetPassword(loginId, countryCode, newPsd, transactionCode).execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse error) {
                ToastUtils.showToast(R.string.reset_password_failed);
                removeCallback(this);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                // countryCode and loginId are the intent values, so a missing extra reaches the
                // login as null.
                LoginHelper.login(ResetPasswordActivity.this,countryCode, loginId, newPassword);
                removeCallback(this);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_ensure_security:
            // newPassword is stored before validation, so it always holds the last submitted text.
            // Input that fails PasswordValidator sends nothing, and a missing MD5 algorithm only
            // prints the stack trace.
            newPassword = ((EditText) findViewById(R.id.et_reset_password)).getText().toString();
            if (PasswordValidator.isValidPassword(newPassword)) {
                try {
                    resetPassword(Md5Util.hexDigest(newPassword));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            break;
        case R.id.reset_password_back:
            finish();
            break;
        default:
            break;
        }
    }

}

/*
 * Signs in with an account name and a password. onCreate reads the current user from
 * CurrentUserManager, keeps its raw account name in savedAccount and shows a formatted copy. It
 * also picks a default avatar by gender and enables the login button only while the password field
 * has text. onClick routes taps to registration, phone login, password recovery, keyboard hiding
 * or attemptLogin, which passes the username and password to LoginHelper with country code "86".
 * The bottom links hide while the layout shrinks and come back when it grows.
 */
package com.galrarel.android.hotchat.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.register.InputPhoneNumActivity;
import com.galrarel.android.hotchat.activity.register.RegisterData;
import com.galrarel.android.hotchat.helper.LoginHelper;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoginRegisterHeightChangeLinearLayout;

/**
 * Password login screen that prefills the last stored user's account and avatar. The stored
 * password is an MD5 hash, which LoginHelper would hash again, so the password is typed anew.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView usernameView;
    private EditText passwordView;
    /**
     * Stays empty when there is no stored user. Otherwise attemptLogin uses this raw name instead
     * of the field's text, because the field shows the formatted version.
     */
    private String savedAccount = "";


    private void attemptLogin() {
        // With no stored user, typing "138 0013 8000" gives "13800138000". With a stored user, the
        // displayed text is ignored even if the user edited it.
        String username = savedAccount.isEmpty() ? usernameView.getText().toString().replace(" ", "") : savedAccount;
        username = JidUtils.extractUsername(username);
        String password = passwordView.getText().toString();

        // The check runs after extractUsername, so input that reduces to an empty string is also
        // rejected here.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(R.string.user_password_empty);
            return;
        }

        // The country code is fixed at "86". This screen has no picker, unlike
        // ForgetPasswordActivity.
        LoginHelper.login(this, "86", username, password);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.layout_login:
                // Tapping the background layout dismisses the soft keyboard.
                KeyboardUtils.hideKeyboard(LoginActivity.this);
                break;

            case R.id.tv_register:
                startActivity(new Intent(this, InputPhoneNumActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;

            case R.id.login_with_other:

                // Adds a login_flag extra of "login_with_phone". LoginWithIyaActivity opens the
                // same screen without this extra.
                startActivity(new Intent(LoginActivity.this, LoginWithPhoneNumberActivity.class)
                        .putExtra("login_flag", "login_with_phone")
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.tv_forgetPwd:
                startActivity(new Intent(this, ForgetPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;

            case R.id.login:
                attemptLogin();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameView = (TextView) findViewById(R.id.et_username);
        passwordView = (EditText) findViewById(R.id.edit_password);
        UserInfo userInfo = CurrentUserManager.getCurrentUser();

        if (userInfo != null) {
            savedAccount = userInfo.getAccountName();
            usernameView.setText(RegisterData.formatPhoneNumber(userInfo.getAccountName()));
        }

        final View loginButton = findViewById(R.id.login);
        // The button starts disabled and only the password watcher enables it. Prefilling fills
        // only the username, so the button stays off until a password is typed.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);
        findViewById(R.id.tv_forgetPwd).setOnClickListener(this);
        findViewById(R.id.layout_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.login_with_other).setOnClickListener(this);

        // 读取头像
        ImageView avatarView = (ImageView) findViewById(R.id.head_portrait);
        // The avatar is requested at the pixel size of 65sp on this device.
        int imageSize = ScreenUtils.spToPx(65.0F);
        // 根据性别设置默认头像
        if (userInfo != null && "1".equals(userInfo.getGender())) {
            CurrentUserManager.loadCurrentUserAvatar(avatarView, imageSize, R.drawable.icon_women_default);
        } else {
            // This branch runs both when there is no stored user and when the gender is any value
            // other than "1".
            CurrentUserManager.loadCurrentUserAvatar(avatarView, imageSize, R.drawable.icon_man_default);
        }

        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit and keeps the enabled state and the text colour together. An
                // empty field gives a disabled button with gray text, and any text gives an
                // enabled button with white text. findViewById(R.id.login) returns the same view
                // as loginButton.
                if (TextUtils.isEmpty(charSequence.toString())) {
                    loginButton.setEnabled(false);
                    ((Button) findViewById(R.id.login)).setTextColor(getResources().getColor(R.color.register_default_gray));
                } else {
                    loginButton.setEnabled(true);
                    ((Button) findViewById(R.id.login)).setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        LoginRegisterHeightChangeLinearLayout loginLayout = (LoginRegisterHeightChangeLinearLayout) findViewById(R.id.activity_login);
        loginLayout.setHeightChangeListener(new LoginRegisterHeightChangeLinearLayout.HeightChangeListener() {
            @Override
            public void onHeightDecreased() {
                // Hiding the bottom links while the layout is shorter, for example while the
                // keyboard is open, keeps them from crowding the form. onHeightIncreased shows
                // them again.
                findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            }

            @Override
            public void onHeightIncreased() {
                findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the keyboard every time the window gains focus, including when the user returns
        // from a screen opened here.
        if (hasFocus) {
            KeyboardUtils.hideKeyboard(LoginActivity.this);
        }
    }
}

/*
 * Signs in with an 8-character account and a password, sending no country code. onCreate hides the
 * logo and both links while the layout shrinks and shows them again when it grows. It also sends
 * clicks to onClick and attaches watchers that show each field's clear button only while that
 * field has text. onClick opens registration, phone login or password recovery, clears a field,
 * hides the keyboard, or calls attemptLogin. attemptLogin checks the input and passes the account
 * to LoginHelper with an empty country code.
 */
package com.galrarel.android.hotchat.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.register.InputPhoneNumActivity;
import com.galrarel.android.hotchat.helper.LoginHelper;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoginRegisterHeightChangeLinearLayout;

public class LoginWithIyaActivity extends BaseActivity implements View.OnClickListener {
    private LoginRegisterHeightChangeLinearLayout iyaLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_with_iya);
        iyaLayout = (LoginRegisterHeightChangeLinearLayout) findViewById(R.id.login_iya_layout);
        iyaLayout.setHeightChangeListener(new LoginRegisterHeightChangeLinearLayout.HeightChangeListener() {
            @Override
            public void onHeightDecreased() {

                // The logo, register link and phone-login link give way while the keyboard is
                // shown. onHeightIncreased restores all three, so the two lists must stay in step.
                findViewById(R.id.rexin_logo).setVisibility(View.GONE);
                findViewById(R.id.tv_register).setVisibility(View.GONE);
                findViewById(R.id.use_phone_login).setVisibility(View.GONE);
            }

            @Override
            public void onHeightIncreased() {

                findViewById(R.id.rexin_logo).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_register).setVisibility(View.VISIBLE);
                findViewById(R.id.use_phone_login).setVisibility(View.VISIBLE);
            }
        });
        // All seven views share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.hot_chat_code_clear).setOnClickListener(this);
        findViewById(R.id.password_clear).setOnClickListener(this);
        findViewById(R.id.tv_forgetPwd).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.layout_all).setOnClickListener(this);
        findViewById(R.id.use_phone_login).setOnClickListener(this);

        EditText editText1 = (EditText) findViewById(R.id.account);
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the account clear button only while the field has text. The setText("") in
                // onClick also fires this watcher, so clearing the field hides the button again.
                if (TextUtils.isEmpty(charSequence.toString())) {
                    findViewById(R.id.hot_chat_code_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.hot_chat_code_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        EditText editText2 = (EditText) findViewById(R.id.password);
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Does the same for the password clear button. The password_clear branch of
                // onClick relies on this watcher to hide the button.
                if (TextUtils.isEmpty(charSequence.toString())) {
                    findViewById(R.id.password_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.password_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register:

                startActivity(new Intent(this, InputPhoneNumActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

                break;
            case R.id.use_phone_login:
                // Unlike LoginActivity, this opens the phone-login screen without the login_flag
                // extra.
                startActivity(new Intent(this, LoginWithPhoneNumberActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.tv_forgetPwd:

                startActivity(new Intent(this, ForgetPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

                break;
            case R.id.login:

                attemptLogin();
                break;

            case R.id.layout_all:

                KeyboardUtils.hideKeyboard(this);
                break;

            case R.id.hot_chat_code_clear:

                EditText editText1 = (EditText) findViewById(R.id.account);
                // The cleared text reaches the account watcher, which hides this clear button.
                editText1.setText("");
                break;

            case R.id.password_clear:

                EditText editText2 = (EditText) findViewById(R.id.password);
                editText2.setText("");
                break;
        }
    }

    private void attemptLogin() {

        EditText editText1 = (EditText) findViewById(R.id.account);
        // Spaces are not stripped here, unlike LoginActivity, so they remain and count toward the
        // length check below.
        String account = editText1.getText().toString();

        account = JidUtils.extractUsername(account);

        EditText editText2 = (EditText) findViewById(R.id.password);
        String password = editText2.getText().toString();

        // The empty check comes first, so a blank field gets the generic toast rather than the
        // length toast.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.showToast(R.string.user_password_empty);
            return;
        }

        // The length is checked after extractUsername. "1234567" has 7 characters and is rejected
        // with the input_hontchat_number toast, while any 8-character value passes. The characters
        // themselves are not checked.
        if (account.length() != 8) {
            ToastUtils.showToast(R.string.input_hontchat_number);
            return;
        }

        // Passes an empty country code, where LoginActivity passes "86".
        LoginHelper.login(this, "", account, password);
    }
}

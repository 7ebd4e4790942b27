/*
 * Runs a login screen with two modes: a phone number with a country code, or an eight-character
 * hot chat number, each with a password. The boolean hotChatMode picks which input rows are shown,
 * which field attemptLogin reads and how the text watchers set the login button;
 * switchToPhoneLogin and switchToHotChatLogin are the only places that change it. onCreate picks
 * the starting mode from the login_flag intent extra, then registers click handlers and watchers
 * that keep the clear buttons and the login button's enabled state in step with the fields. Clicks
 * go through onClick to validation and LoginHelper.login, to other screens, or to country
 * selection, whose answer returns through onActivityResult.
 */
package com.galrarel.android.hotchat.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.activity.area.CountryCodeActivity;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.register.InputPhoneNumActivity;
import com.galrarel.android.hotchat.activity.register.RegisterData;
import com.galrarel.android.hotchat.helper.LoginHelper;
import com.galrarel.android.hotchat.core.xmpp.JidUtils;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoginRegisterHeightChangeLinearLayout;

public class LoginWithPhoneNumberActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Nothing in this class changes this flag, so a phone entry is reformatted by the phone
     * watcher whenever PhoneUtils.isPhoneNumber accepts it.
     */
    private boolean autoFormatPhone = true;
    /**
     * Starts as "86" until the country picker returns a code; only phone-mode login sends it, and
     * the label shows it with a leading plus sign.
     */
    private String countryCode = "86";
    /**
     * Stays false until onCreate calls one of the switch methods.
     */
    private boolean hotChatMode;
    /**
     * Read only in onCreate to choose the starting mode; any value other than "login_with_iya"
     * leads to phone mode.
     */
    private String loginFlag;
    private LoginRegisterHeightChangeLinearLayout heightChangeLayout;

    /**
     * Reads all three fields on each call, validates only those of the current mode and either
     * shows one toast or calls LoginHelper.login.
     */
    private void attemptLogin() {
        // Spaces are stripped, so a displayed "138 0013 8000" is checked and sent as
        // "13800138000".
        String phone = ((EditText) findViewById(R.id.edit_phone_num)).getText()
                .toString().replace(" ", "");
        String iya = ((EditText) findViewById(R.id.edit_iya_num)).getText()
                .toString();
        // Only the phone branch uses userName; the hot chat branch checks and sends the raw iya
        // text instead.
        String userName = !(hotChatMode) ? JidUtils.extractUsername(phone)
                : JidUtils.extractUsername(iya);
        String password = ((EditText) findViewById(R.id.edit_password))
                .getText().toString();


        // 手机号码登录
        if (!hotChatMode) {
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                ToastUtils.showToast(R.string.user_password_empty);
            } else if (!(PhoneUtils.isPhoneNumber(userName))) {
                ToastUtils.showToast(R.string.correct_phone_number);
            } else {
                // The country code comes from the field, so it is "86" unless the picker changed
                // it.
                LoginHelper.login(this, this.countryCode, userName, password);
            }
        }
        // 嗨聊号登录
        else {
            if (TextUtils.isEmpty(iya) || TextUtils.isEmpty(password)) {
                ToastUtils.showToast(R.string.user_password_empty);
            } else if (!(iya.length() == 8)) {
                ToastUtils.showToast(R.string.input_hontchat_number);
            } else {
                // Hot chat login passes an empty country code.
                LoginHelper.login(this, "", iya, password);
            }
        }
    }

    /**
     * Shows the hot chat row, hides the phone row and relabels the switch button so it offers
     * phone login next.
     */
    private void switchToHotChatLogin() {
        findViewById(R.id.layout_with_iya).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_with_iya_line).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_with_phone_line).setVisibility(View.GONE);
        findViewById(R.id.layout_with_phone).setVisibility(View.GONE);
        ((Button) findViewById(R.id.login_with_other)).setText(getResources()
                .getString(R.string.login_use_phone));
        KeyboardUtils.showKeyboard(findViewById(R.id.edit_phone_num));
        ((EditText) findViewById(R.id.edit_phone_num)).setText("");
        findViewById(R.id.edit_iya_num).requestFocus();
        // Set last, so any watcher fired by the clearing above still sees phone mode.
        this.hotChatMode = true;
    }

    /**
     * Shows the country and phone rows, hides the hot chat row and relabels the switch button so
     * it offers hot chat login next.
     */
    private void switchToPhoneLogin() {
        findViewById(R.id.layout_with_iya).setVisibility(View.GONE);
        findViewById(R.id.password_txt).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_with_county).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_with_phone_line).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_with_county_line).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_with_iya_line).setVisibility(View.GONE);
        findViewById(R.id.layout_with_phone).setVisibility(View.VISIBLE);
        ((EditText) findViewById(R.id.edit_iya_num)).setText("");
        ((Button) findViewById(R.id.login_with_other))
                .setText(getResources().getString(
                        R.string.login_with_hot_chat));
        ((TextView) findViewById(R.id.icon_text)).setText(LibApplication
                .getStringRes(R.string.user_login_use_phone));
        // Set after the hot chat field is cleared, so that field's watcher runs while hotChatMode
        // is still true.
        this.hotChatMode = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer with request code 0 is handled; other results leave the state as
        // it was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // country selection result
                    case 0:
                        data.getStringExtra("country_name");
                        // The chosen code replaces the value that attemptLogin sends, and the
                        // label shows it with a plus, so "44" appears as "+44".
                        this.countryCode = data
                                .getStringExtra("country_code");
                        ((TextView) findViewById(R.id.country_english_name))
                                .setText(data
                                        .getStringExtra("country_english_name"));
                        ((TextView) findViewById(R.id.country_code))
                                .setText("+" + this.countryCode);
                        break;
                }
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forgetPwd:
                // FLAG_ACTIVITY_SINGLE_TOP reuses that screen if it is already on top of the task
                // instead of stacking a second copy.
                startActivity(new Intent(this, ForgetPasswordActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.phone_clear:
                ((EditText) findViewById(R.id.edit_phone_num)).setText("");
                break;
            case R.id.password_clear:
                ((EditText) findViewById(R.id.edit_password)).setText("");
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, InputPhoneNumActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.hot_chat_code_clear:
                ((EditText) findViewById(R.id.edit_iya_num)).setText("");
                break;
            case R.id.login:
                attemptLogin();
                break;
            case R.id.country_english_name:
                // Request code 0 matches the case that onActivityResult reads.
                startActivityForResult(new Intent(this, CountryCodeActivity.class), 0);
                break;
            case R.id.login_with_other:
                // Toggles the mode, so each tap moves between the two forms.
                if (this.hotChatMode)
                    switchToPhoneLogin();
                else
                    switchToHotChatLogin();
                ((EditText) findViewById(R.id.edit_password)).setText("");
                break;

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_new_user);
        this.loginFlag = getIntent().getStringExtra("login_flag");

        // Starts disabled because only the text watchers, which are attached further down, ever
        // enable it.
        findViewById(R.id.login).setEnabled(false);
        // A missing or unknown flag falls back to phone mode, the same as "login_with_phone".
        if ("login_with_phone".equals(this.loginFlag)) {
            switchToPhoneLogin();
        } else if ("login_with_iya".equals(this.loginFlag)) {
            switchToHotChatLogin();
        } else {
            switchToPhoneLogin();
        }
        // The layout reports height changes, and the listener hides or restores the secondary
        // links to match.
        heightChangeLayout = (LoginRegisterHeightChangeLinearLayout) this.findViewById(R.id.login_phone_layout);
        heightChangeLayout.setHeightChangeListener(new LoginRegisterHeightChangeLinearLayout.HeightChangeListener() {

            @Override
            public void onHeightDecreased() {
                // When the layout shrinks, the switch button and the register link with its
                // divider are hidden; onHeightIncreased shows them again.
                findViewById(R.id.login_with_other).setVisibility(View.GONE);
                findViewById(R.id.tv_register).setVisibility(View.GONE);
                findViewById(R.id.tv_register_line).setVisibility(View.GONE);
                // Both callbacks set the same mode-dependent title, so it matches the current mode
                // whichever change happens.
                if (!(hotChatMode)) {
                    ((TextView) findViewById(R.id.icon_text)).setText(LibApplication
                            .getStringRes(R.string.user_login_use_phone));
                } else {
                    ((TextView) findViewById(R.id.icon_text)).setText(LibApplication
                            .getStringRes(R.string.user_login_hotchat_number));
                }
            }

            @Override
            public void onHeightIncreased() {
                findViewById(R.id.login_with_other).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_register).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_register_line).setVisibility(View.VISIBLE);
                if (!(hotChatMode)) {
                    ((TextView) findViewById(R.id.icon_text)).setText(LibApplication
                            .getStringRes(R.string.user_login_use_phone));
                } else {
                    ((TextView) findViewById(R.id.icon_text)).setText(LibApplication
                            .getStringRes(R.string.user_login_hotchat_number));
                }
            }
        });
        // Every listed view routes to onClick, which dispatches on the view id.
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.login_with_other).setOnClickListener(this);
        findViewById(R.id.country_english_name).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forgetPwd).setOnClickListener(this);

        findViewById(R.id.password_clear).setOnClickListener(this);
        findViewById(R.id.phone_clear).setOnClickListener(this);
        findViewById(R.id.hot_chat_code_clear).setOnClickListener(this);
        ((EditText) findViewById(R.id.edit_phone_num))
                .addTextChangedListener(new TextWatcher() {
                    // Shows the clear button while the field has text and, in phone mode only,
                    // enables login when both phone and password are non-empty.
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                        if (TextUtils.isEmpty(s.toString())) {
                            findViewById(R.id.phone_clear)
                                    .setVisibility(View.GONE);
                            // In hot chat mode the phone field does not touch the login button.
                            if (!(hotChatMode))
                                findViewById(R.id.login).setEnabled(false);
                        } else {
                            findViewById(R.id.phone_clear)
                                    .setVisibility(View.VISIBLE);
                            if (!(hotChatMode)) {
                                if (TextUtils.isEmpty(((EditText) findViewById(R.id.edit_password))
                                        .getText().toString()))
                                    findViewById(R.id.login).setEnabled(false);
                                else
                                    findViewById(R.id.login).setEnabled(true);
                            }

                        }
                        // Replacing the text calls this watcher again with the formatted value,
                        // and also resets the cursor, which is why it is moved to the end next.
                        if (autoFormatPhone
                                && PhoneUtils.isPhoneNumber(s
                                .toString())) {
                            ((EditText) LoginWithPhoneNumberActivity.this
                                    .findViewById(R.id.edit_phone_num))
                                    .setText(RegisterData
                                            .formatPhoneNumber(s.toString()));
                            // Keeps typing at the end of the reformatted number.
                            ViewSizeUtils
                                    .moveCursorToEnd((EditText) findViewById(R.id.edit_phone_num));
                        }
                    }

                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
        ((EditText) findViewById(R.id.edit_password))
                .addTextChangedListener(new TextWatcher() {
                    // Sets the login button from this field together with the identity field of
                    // the current mode: the phone field in phone mode or the hot chat field in hot
                    // chat mode.
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                        if (TextUtils.isEmpty(s.toString())) {
                            findViewById(R.id.password_clear).setVisibility(
                                    View.GONE);
                            // An empty password in hot chat mode leaves the button as it is here;
                            // the hot chat field's watcher or a mode switch handles that case.
                            if (!(hotChatMode))
                                findViewById(R.id.login).setEnabled(false);
                        } else {
                            findViewById(R.id.password_clear).setVisibility(
                                    View.VISIBLE);
                            if (!(hotChatMode)) {
                                if (TextUtils.isEmpty(((EditText) findViewById(R.id.edit_phone_num))
                                        .getText().toString()))
                                    findViewById(R.id.login).setEnabled(false);
                                else
                                    findViewById(R.id.login).setEnabled(true);
                            } else {
                                if (TextUtils.isEmpty(((EditText) findViewById(R.id.edit_iya_num))
                                        .getText().toString()))
                                    findViewById(R.id.login).setEnabled(false);
                                else
                                    findViewById(R.id.login).setEnabled(true);
                            }

                        }
                    }

                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
        ((EditText) findViewById(R.id.edit_iya_num))
                .addTextChangedListener(new TextWatcher() {
                    // Shows the clear button while the field has text and, in hot chat mode,
                    // enables login when both this field and the password are filled.
                    public void onTextChanged(CharSequence s,
                                              int start, int before, int count) {
                        if (TextUtils.isEmpty(s.toString())) {
                            findViewById(R.id.hot_chat_code_clear)
                                    .setVisibility(View.GONE);
                            // When this field becomes empty, the button is disabled only if the
                            // password is also empty, whatever the mode.
                            if (TextUtils.isEmpty(((EditText) findViewById(R.id.edit_password))
                                    .getText().toString()))
                                findViewById(R.id.login).setEnabled(false);
                        } else {
                            findViewById(R.id.hot_chat_code_clear)
                                    .setVisibility(View.VISIBLE);
                            // In phone mode, edits to this field leave the login button to the
                            // phone and password watchers.
                            if (hotChatMode) {
                                if (TextUtils.isEmpty(((EditText) findViewById(R.id.edit_password))
                                        .getText().toString()))
                                    findViewById(R.id.login).setEnabled(false);
                                else
                                    findViewById(R.id.login).setEnabled(true);
                            }

                        }
                    }

                    public void beforeTextChanged(CharSequence s,
                                                  int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
    }
}

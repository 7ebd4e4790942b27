/*
 * Runs a verification-code screen in one of two modes chosen by the "change_phone_number" intent
 * extra: "1" binds a new phone number to the current account, and "2" checks a password-reset code
 * before opening the reset screen. onCreate reads the mode's numbers from the intent or the
 * current user, shows the target number and requests a code at once. The resend button is disabled
 * while a request runs and stays disabled through a 60-second countdown driven by messages posted
 * to the shared handler. The confirm button reads the typed code and calls bindAccount or
 * verifyResetCode, depending on the mode.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.api.PhoneBindApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.PbacResponse;
import com.galrarel.android.hotchat.core.model.TokenResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.SildingFinishLayout;

public class EnterSecurityCodeActivity extends BaseActivity implements View.OnClickListener, MessageHandler.HandlerCallback {
    /**
     * Account id of the current user; filled only in mode "1" and sent with the bind request.
     */
    private String accountId = "";
    /**
     * Phone number the code belongs to: the user's current phone in mode "1", the intent's "lid"
     * in mode "2".
     */
    private String lid = "";
    private String racCode = "";
    /**
     * Reset token taken from a successful verification reply and passed on to
     * ResetPasswordActivity.
     */
    private String tc = "";
    /**
     * Default used only until onCreate replaces it with the intent's "new_cc" or "cc" value.
     */
    private String countryCode = "86";
    /**
     * New phone number to bind in mode "1", from the intent's "new_lid" extra.
     */
    private String newLid = "";
    private String ensureCode = "";

    private MessageHandler handler;
    /**
     * Seconds left before a code can be requested again; set by startCountdown and decremented by
     * handleMessage.
     */
    private int countdownSeconds;
    private String changeType = "1";               // 2代表是找回密码类型的验证码
    private EditText ensureCodeInput;

    /**
     * Inserts spaces only into 11-character numbers and returns any other length unchanged. The
     * second insert counts the space already added, so "13800138000" becomes "138 00138000" and
     * then "138 0013 8000".
     */
    private String formatPhoneNumber(String phoneNumber) {
        String result = phoneNumber;
        if (phoneNumber.length() == 11) {
            StringBuilder builder = new StringBuilder(phoneNumber);
            builder.insert(3, " ");
            builder.insert(8, " ");
            result = builder.toString();
        }
        return result;
    }

    /**
     * Requests a password-reset code. The resend button stays disabled on success until the
     * countdown ends, and is re-enabled at once on failure.
     */
    private void sendSmsCode(String lid, String cc) {
        ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.send_ver_code), true, true);
        findViewById(R.id.btn_re_input_code).setEnabled(false);
        AccountApi2.genResetAuthCode(lid, cc).execute(addCallback(new RequestCallback<TokenResponse>() {
            @Override
            public void onRequestFailure(TokenResponse result) {
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.get_ver_failure);
                findViewById(R.id.btn_re_input_code).setEnabled(true);
                removeCallback(this);
            }

            @Override
            public void onRequestSuccess(TokenResponse result) {
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.ver_code_sending);
                startCountdown();
                removeCallback(this);
            }
        }));
    }

    /**
     * Removing any pending message 0 first stops an earlier countdown, so two loops never tick
     * together. The first tick runs at once and shows 60.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    /**
     * Sends the account id, the current short jid, the current phone and country, the new phone
     * and its country code, and the typed code. On success the new number is stored on the current
     * user. CLEAR_TOP then returns to an existing AccountSecurityActivity and closes the
     * activities above it.
     */
    public void bindAccount() {
        PhoneBindApi.bindPhone(accountId, CurrentUserManager.getCurrentUser().getShortJid(), lid,
                CurrentUserManager.getCurrentUser().getCountry(), newLid, countryCode, ensureCode).execute(addCallback(new
                                                                                                           RequestCallback<BaseResponse>() {
                                                                                                               @Override
                                                                                                               public void onRequestFailure(BaseResponse result) {
                                                                                                                   ToastUtils.showToast(com.galrarel.android.hotchat.R.string._bind_ver_code_error);
                                                                                                                   removeCallback(this);
                                                                                                               }

                                                                                                               @Override
                                                                                                               public void onRequestSuccess(BaseResponse result) {
                                                                                                                   ToastUtils.showToast(R.string.binding_success);
                                                                                                                   CurrentUserManager.getCurrentUser().setLid(newLid);
                                                                                                                   Intent it = new Intent(EnterSecurityCodeActivity.this, AccountSecurityActivity.class);
                                                                                                                   it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                                                   startActivity(it);
                                                                                                                   removeCallback(this);
                                                                                                               }
                                                                                                           }));
    }

    /**
     * Each message 0 shows the remaining seconds, decrements them and reposts itself one second
     * later. The button shows 60 down to 1, and on the tick that finds zero it is re-enabled and
     * gets its normal label back.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (countdownSeconds > 0) {
                    ((Button)findViewById(R.id.btn_re_input_code)).setText(LibApplication.getStringFormat(R.string.also_seconds_to_obtain, countdownSeconds));
                    countdownSeconds--;
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    findViewById(R.id.btn_re_input_code).setEnabled(true);
                    ((Button)findViewById(R.id.btn_re_input_code)).setText(LibApplication.getStringRes(R.string.ge_ver_code));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求新的电话号码验证码
     */
    public void requestNewPhoneCode(String newPhone, String countryCode) {                         //用于更改手机
        ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.send_ver_code), true, true);
        findViewById(R.id.btn_re_input_code).setEnabled(false);
        PhoneBindApi.genPhoneBindingAuthCode(newPhone, countryCode).execute(addCallback(new RequestCallback<PbacResponse>() {
            @Override
            public void onRequestFailure(PbacResponse result) {
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.get_ver_failure);
                findViewById(R.id.btn_re_input_code).setEnabled(true);
                removeCallback(this);
            }

            @Override
            public void onRequestSuccess(PbacResponse result) {
                ToastUtils.dismissProgressDialog();
                ToastUtils.showToast(R.string.request_success);
                startCountdown();
                removeCallback(this);
            }
        }));
    }

    /**
     * 验证码正确后,进入重置密码页面
     */
    public void verifyResetCode() {
        // lid, countryCode and racCode must already be set; in mode "2" onClick overwrites racCode
        // with the typed code just before this call.
        AccountApi2.verifyResetAuthCode(lid, countryCode, racCode).execute(addCallback(new RequestCallback<TokenResponse>() {
            @Override
            public void onRequestFailure(TokenResponse result) {
                ToastUtils.showToast(R.string.ver_code_error);
                removeCallback(this);
            }

            @Override
            public void onRequestSuccess(TokenResponse result) {
                tc = result.getTc();
                Intent it = new Intent(EnterSecurityCodeActivity.this, ResetPasswordActivity.class);
                // SINGLE_TOP reuses a ResetPasswordActivity already at the top of the stack
                // instead of stacking a second copy.
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                it.putExtra("lid", lid);
                it.putExtra("cc", countryCode);
                it.putExtra("tc", tc);
                startActivity(it);
                removeCallback(this);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_security_back:
                finish();
                break;
            case R.id.tv_ensure_security:
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_network);
                    findViewById(R.id.btn_re_input_code).setEnabled(true);
                } else {
                    // The typed code goes into ensureCode for binding or into racCode for reset
                    // verification. An empty entry only shows a toast and sends nothing.
                    if (changeType.equals("1")) {
                        ensureCode = ensureCodeInput.getText().toString();
                        if (!ensureCode.isEmpty()) {
                            bindAccount();
                        } else {
                            ToastUtils.showToast(R.string.ver_code_empty);
                        }
                    } else if (changeType.equals("2")) {
                        racCode = ensureCodeInput.getText().toString();
                        if (!racCode.isEmpty()) {
                            verifyResetCode();
                        } else {
                            ToastUtils.showToast(R.string.ver_code_empty);
                        }
                    }
                }
                break;
            case R.id.btn_re_input_code:
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_network);
                    findViewById(R.id.btn_re_input_code).setEnabled(true);
                    return;
                } else {
                    // Any mode other than "1" resends the password-reset code.
                    if (changeType.equals("1")) {
                        requestNewPhoneCode(newLid, countryCode);
                    } else {
                        sendSmsCode(lid, countryCode);
                    }
                    break;
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_code);
        findViewById(R.id.iv_security_back).setOnClickListener(this);
        findViewById(R.id.tv_ensure_security).setOnClickListener(this);
        findViewById(R.id.btn_re_input_code).setOnClickListener(this);
        handler = new MessageHandler(this);
        ensureCodeInput = (EditText) findViewById(R.id.edt_input_ensure);

        // Both the extra and the mode's other extras must be present, because their values are
        // dereferenced directly.
        changeType = getIntent().getStringExtra("change_phone_number");
        if (changeType.equals("1")) {                 //更改手机类型
            newLid = getIntent().getStringExtra("new_lid");
            // bindAccount names the account by its id and current number.
            accountId = CurrentUserManager.getCurrentUser().getAccountId();
            lid = CurrentUserManager.getCurrentUser().getPhone();
            countryCode = getIntent().getStringExtra("new_cc");
            // Starts with an empty input, and the first code is requested as soon as the screen
            // opens.
            ensureCodeInput.setText("");
            // 在界面上显示手机号码
            ((TextView)findViewById(R.id.phone_num)).setText("+" + countryCode + " " + formatPhoneNumber(newLid));
            requestNewPhoneCode(newLid, countryCode);
        } else if (changeType.equals("2")) {            //忘记密码后重置密码类型
            lid = getIntent().getStringExtra("lid");
            countryCode = getIntent().getStringExtra("cc");
            // This intent value is replaced by whatever the user types before verification.
            racCode = getIntent().getStringExtra("rac");
            ((TextView)findViewById(R.id.phone_num)).setText("+" + countryCode + " " + formatPhoneNumber(lid));
            sendSmsCode(lid, countryCode);
        }

        // A slide gesture on the root layout closes the screen the same way the back icon does.
        SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {
            @Override
            public void onSlidingFinish() {
                finish();
            }
        });

        mSildingFinishLayout.setTouchView(mSildingFinishLayout);
    }
}

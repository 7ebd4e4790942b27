/*
 * Confirms an SMS code before the pay password is set again, in one of two modes read from the
 * jump_card_info_page extra. Mode "2" sends the code to the PHONE_NUM extra and forwards the
 * forgotten card's info; mode "8" sends it to the reservation info's phone and forwards the new
 * card's details. onCreate reads the extras, shows the masked number and requests a code at once.
 * A sent code starts a 60-second countdown driven by delayed messages to handleMessage, and a
 * successful check opens PayPasswordActivity with that mode's extras.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.encrypt.WalletEncrypt;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardModel.BankCardInfo;
import com.galrarel.android.hotchat.core.model.bankcard.UserInfoModel.RealNameInfo;
import com.galrarel.android.hotchat.core.model.bankcard.VerifyCodeModel;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

/**
 * 验证手机号界面
 */
public class ForgetPayPwdVerifyPhoneNumActivity extends BaseActivity implements View.OnClickListener, MessageHandler.HandlerCallback {
    private MessageHandler messageHandler;
    /**
     * Seconds left before the get-code button is restored; handleMessage counts it down.
     */
    private int remainingSeconds;
    /**
     * Sign forwarded to PayPasswordActivity. It is set from the encrypted card number in onCreate
     * and on each get-code click, then replaced by the sign in the send-code response.
     */
    private String bankSign;
    private EditText authCodeEdit;
    /**
     * Code typed by the user, kept in a field because mode "8" forwards it after verification.
     */
    private String authCode;
    private String cardNum;
    private String codeSign;
    // 账号
    private String accountId;
    // 忘记密码的手机号码
    private String phoneNumber;
    // 绑定银行卡的手机号码
    private RealNameInfo reservationInfo;
    private BankCardInfo forgetBankCardInfo;

    private String bankName, bankId, cardType;
    /**
     * Mode code, "2" or "8", from the intent. Any other value makes sending, verifying and
     * forwarding do nothing.
     */
    private String jumpCardInfoPage;

    /**
     * Sets 60 seconds and posts the first message right away, so the display starts at 60.
     */
    private void startCountdown() {
        remainingSeconds = 60;
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (remainingSeconds > 0) {
                    ((TextView) findViewById(R.id.time)).setText(LibApplication.getStringFormat(R.string.time, remainingSeconds));
                    remainingSeconds--;
                    messageHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    findViewById(R.id.get_auth_code).setEnabled(true);
                    findViewById(R.id.get_auth_code).setBackgroundResource(R.drawable.xml_btn_remove_friend);
                    ((TextView) findViewById(R.id.re_auth_code)).setText(LibApplication.getStringRes(R.string.again_get));
                    ((TextView) findViewById(R.id.time)).setText(LibApplication.getStringRes(R.string.code));
                    ((TextView) findViewById(R.id.re_auth_code)).setTextColor(getResources().getColor(R.color.white));
                    ((TextView) findViewById(R.id.time)).setTextColor(getResources().getColor(R.color.white));
                }
                break;
        }
    }

    /**
     * The get-code button is disabled before the request, and the end of the countdown or a
     * failed request enables it again.
     */
    public void sendAuthCode(final String accountId, String phoneNumber) {
        // Either outcome of the request closes this progress dialog.
        ToastUtils.showProgressDialog(ForgetPayPwdVerifyPhoneNumActivity.this, LibApplication.getStringRes(R.string.send_ver_code), true, true);
        findViewById(R.id.get_auth_code).setEnabled(false);
        RequestFactory.requestPasswordReset(accountId, phoneNumber).execute(
                addCallback(new RequestCallback() {
                    public void onCodeSent(VerifyCodeModel model) {
                        removeCallback(this);
                        ToastUtils.dismissProgressDialog();
                        ToastUtils.showToastText(LibApplication.getStringRes(R.string.ver_code_sending_phone));
                        // The response sign replaces bankSign, so once a code has been sent, the
                        // value forwarded after verification comes from the response.
                        bankSign = model.getSign();
                        codeSign = model.getSign();
                        startCountdown();
                    }

                    public void onCodeFailed(VerifyCodeModel model) {
                        removeCallback(this);
                        ToastUtils.dismissProgressDialog();
                        ToastUtils.showDebugToastText("验证码失败！");
                        findViewById(R.id.get_auth_code).setEnabled(true);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        onCodeFailed((VerifyCodeModel) response);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        onCodeSent((VerifyCodeModel) response);
                    }
                }));

    }

    /**
     * Success hides the error hint and opens PayPasswordActivity with CLEAR_TOP, which removes any
     * activities above an existing instance of it in the task. Failure shows the hint along with a
     * toast.
     */
    public void verifyAuthCode(final String accountId, String phone, String code) {
        RequestFactory.requestVerifyCode(accountId, phone, code).execute(
                addCallback(new RequestCallback<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        removeCallback(this);
                        findViewById(R.id.auth_code_string).setVisibility(View.INVISIBLE);
                        // Mode "2" forwards the forgotten card's info and the sign, then shows a
                        // success toast. Mode "8" forwards the bank, card type, reservation info,
                        // card number, sign and typed code.
                        if (jumpCardInfoPage.equals("2")) {
                            Intent intent = new Intent(ForgetPayPwdVerifyPhoneNumActivity.this, PayPasswordActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("again_set_pay_password", "6");
                            intent.putExtra("forget_bank_card_info", forgetBankCardInfo);
                            intent.putExtra("banksign", bankSign);
                            startActivity(intent);
                            ToastUtils.showToastText(LibApplication.getStringRes(R.string.succeed));
                        } else if (jumpCardInfoPage.equals("8")) {
                            Intent intent = new Intent(ForgetPayPwdVerifyPhoneNumActivity.this, PayPasswordActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("again_set_pay_password", "8");
                            intent.putExtra("bank_name", bankName);
                            intent.putExtra("bank_id", bankId);
                            intent.putExtra("card_type", cardType);
                            intent.putExtra("reservation_info", reservationInfo);
                            intent.putExtra("banksign", bankSign);
                            intent.putExtra("authcode", authCode);
                            intent.putExtra("card_num", cardNum);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        removeCallback(this);
                        ToastUtils.showToastText(LibApplication.getStringRes(R.string.failure));
                        findViewById(R.id.auth_code_string).setVisibility(View.VISIBLE);
                    }
                })
        );

    }

    /**
     * 按钮点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next_step_btn:
                // authCode is stored before the check because the mode "8" success callback
                // forwards it.
                authCode = authCodeEdit.getText().toString();
                if (TextUtils.isEmpty(authCodeEdit.getText())) {
                    findViewById(R.id.auth_code_string).setVisibility(View.VISIBLE);
                }
                // In each mode the phone checked is the same one the code was sent to.
                if (jumpCardInfoPage.equals("2")) {
                    verifyAuthCode(accountId, phoneNumber, authCode);
                } else if (jumpCardInfoPage.equals("8")) {
                    verifyAuthCode(accountId, reservationInfo.getPhone(), authCode);
                }
                break;
            case R.id.get_auth_code:
                findViewById(R.id.auth_code_string).setVisibility(View.INVISIBLE);
                // Resets the sign before requesting a new code; the response then replaces it
                // again.
                bankSign = WalletEncrypt.encrypt("" + cardNum);
                if (jumpCardInfoPage.equals("2")) {
                    sendAuthCode(accountId, phoneNumber);
                } else if (jumpCardInfoPage.equals("8")) {
                    sendAuthCode(accountId, reservationInfo.getPhone());
                }
                break;
            case R.id.aude_coude_clear:
                // When the field held text, clearing it fires the TextWatcher, which hides this
                // clear button and disables the next button.
                TextView tv = (TextView) findViewById(R.id.input_auth_code);
                tv.setText("");
                findViewById(R.id.auth_code_string).setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_num);
        accountId = CurrentUserManager.getCurrentUser().getAccountId();
        cardNum = getIntent().getStringExtra("card_num");
        phoneNumber = getIntent().getStringExtra("PHONE_NUM");
        forgetBankCardInfo = (BankCardInfo) getIntent().getSerializableExtra("forget_bank_card_info");
        bankName = getIntent().getStringExtra("bank_name");
        bankId = getIntent().getStringExtra("bank_id");
        cardType = getIntent().getStringExtra("card_type");
        reservationInfo = (RealNameInfo) getIntent().getSerializableExtra("reservation_info");
        // The mode extra must be present: the equals calls below throw NullPointerException on a
        // null value.
        jumpCardInfoPage = getIntent().getStringExtra("jump_card_info_page");

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.aude_coude_clear).setOnClickListener(this);
        findViewById(R.id.next_step_btn).setOnClickListener(this);
        findViewById(R.id.get_auth_code).setOnClickListener(this);
        // The next button stays disabled until the TextWatcher sees text.
        findViewById(R.id.next_step_btn).setEnabled(false);

        messageHandler = new MessageHandler(this);
        authCodeEdit = (EditText) findViewById(R.id.input_auth_code);
        // Same view as authCodeEdit, held in a final local so the TextWatcher can use it.
        final EditText inputEdit = (EditText) findViewById(R.id.input_auth_code);
        bankSign = WalletEncrypt.encrypt("" + cardNum);

        if (jumpCardInfoPage.equals("2")) {
            int phoneLength = phoneNumber.length();
            String newPhoneNum;
            // Masks the middle of the number. Below 15 characters it keeps the first length - 8
            // characters, then "****", then the last 4, so "13812345678" shows as "138****5678".
            // From 15 characters on, it keeps the first length - 12. A number shorter than 8
            // characters makes substring throw StringIndexOutOfBoundsException.
            if (phoneLength < 15) {
                newPhoneNum = phoneNumber.substring(0, phoneLength - 8) + "****" + phoneNumber.substring(phoneLength - 4);
            } else {
                newPhoneNum = phoneNumber.substring(0, phoneLength - 12) + "****" + phoneNumber.substring(phoneLength - 4);
            }
            ((TextView) findViewById(R.id.phone_num)).setText(newPhoneNum);
            sendAuthCode(accountId, phoneNumber);
        } else if (jumpCardInfoPage.equals("8")) {
            // Same masking applied to the reservation phone for mode "8".
            int phoneLength = reservationInfo.getPhone().length();
            String newPhoneNum;
            if (phoneLength < 15) {
                newPhoneNum = reservationInfo.getPhone().substring(0, phoneLength - 8) + "****" + reservationInfo.getPhone().substring(phoneLength - 4);
            } else {
                newPhoneNum = reservationInfo.getPhone().substring(0, phoneLength - 12) + "****" + reservationInfo.getPhone().substring(phoneLength - 4);
            }
            ((TextView) findViewById(R.id.phone_num)).setText(newPhoneNum);
            sendAuthCode(accountId, reservationInfo.getPhone());
        }

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The next button is enabled only while the field has text, and the clear button
                // is shown under the same rule.
                if (TextUtils.isEmpty(inputEdit.getText())) {
                    findViewById(R.id.next_step_btn).setEnabled(false);
                } else {
                    findViewById(R.id.next_step_btn).setEnabled(true);
                }

                if (TextUtils.isEmpty(s.toString())) {
                    findViewById(R.id.aude_coude_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.aude_coude_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}

/*
 * Runs a multi-screen pay-password flow by restarting this same activity with a step code in the
 * again_set_pay_password extra. It uses PasswordEditText for the six digits. onCreate reads the
 * step plus the bank, card and earlier-entry extras and sets the explanation text. For steps "4"
 * and "6" it lets the widget call onNextStep as soon as six digits are typed. onNextStep restarts
 * the activity at confirm step "5" or "7", carrying the first entry as CONFIRM_PASSWORD. The
 * next-step button then compares entries and either restarts entry or sends a RequestFactory
 * request, whose success returns to WalletActivity with CLEAR_TOP.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.encrypt.WalletEncrypt;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardModel;
import com.galrarel.android.hotchat.core.model.bankcard.UserInfoModel;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.widget.dialog.YesNoDialog;

public class PayPasswordActivity extends BaseActivity implements  View.OnClickListener ,PasswordEditText.NextStepListener{


    private PasswordEditText passwordEditText;
    /**
     * Step code from the again_set_pay_password extra; null when the extra is absent, which
     * selects the first-set text in onCreate.
     */
    private String passwordStep;
    /**
     * Card chosen in the steps "6" and "7" branch; its number is used for the sign and its fields
     * for submitCardInfo.
     */
    private BankCardModel.BankCardInfo forgetBankCardInfo;
    /**
     * Mixed into each WalletEncrypt sign and passed on to every next step.
     */
    private String bankSign;
    private String phoneNumber;



    private String bankName;
    private String bankId;
    private String cardType;
    private UserInfoModel.RealNameInfo reservationInfo;
    private String authCode;
    private String cardNum;
    private String firstPassword;
    /**
     * The previous screen's entry, compared with the new one at steps "5" and "7".
     */
    private String confirmPassword;


    /**
     * Without a network it only shows a toast and returns. Otherwise the callback is registered
     * with addCallback and removes itself with removeCallback on both failure and success.
     */
    private void requestSetPassword(String accountId, String userPayPwd, String bindBankInfoSign) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }

            RequestFactory.setPayPassword(accountId, userPayPwd, bindBankInfoSign).execute(addCallback(new RequestCallback<BaseResponse>() {
                @Override
                public void onRequestFailure(BaseResponse response) {
                    removeCallback(this);
                    ToastUtils.showToast(R.string.pwd_fail);

                }

                @Override
                public void onRequestSuccess(BaseResponse response) {
                    removeCallback(this);
                    ToastUtils.showToast(R.string.pwd_success);

                    // CLEAR_TOP removes the chain of restarted password screens above
                    // WalletActivity.
                    Intent intent =new Intent(PayPasswordActivity.this, WalletActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            }));

    }

    /**
     * Confirm returns to WalletActivity with CLEAR_TOP; cancel only dismisses the dialog.
     */
    private void showGiveUpDialog() {
        YesNoDialog dialog = new YesNoDialog(this);
        dialog.setTitle(getResources().getString(R.string.give_up_change_password));
        dialog.setListener(new YesNoDialog.OnYesNoListener() {
            @Override
            public void onConfirm(YesNoDialog dialog) {
                startActivity(new Intent(PayPasswordActivity.this, WalletActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            @Override
            public void onCancel(YesNoDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onNextStep() {


        // Step "4" restarts at "5" and step "6" restarts at "7", the latter also carrying the
        // selected card. Each passes the value now read from WalletInfo as CONFIRM_PASSWORD. Any
        // other step does nothing here.
        if (passwordStep.equals("4")) {

            Intent intent = new Intent(PayPasswordActivity.this,PayPasswordActivity.class);
            firstPassword = WalletInfo.getPayPasswordHash();
            intent.putExtra("again_set_pay_password","5");
            intent.putExtra("banksign",bankSign);
            intent.putExtra("CONFIRM_PASSWORD",firstPassword);
            startActivity(intent);

        }else if (passwordStep.equals("6")) {
            Intent intent = new Intent(PayPasswordActivity.this,PayPasswordActivity.class);
            firstPassword = WalletInfo.getPayPasswordHash();
            intent.putExtra("again_set_pay_password","7");
            intent.putExtra("forget_bank_card_info",forgetBankCardInfo);
            intent.putExtra("banksign",bankSign);
            intent.putExtra("CONFIRM_PASSWORD",firstPassword);
            startActivity(intent);

        }
    }


    /**
     * Every card field is sent unchanged. updateFlag is passed through, and both callers in this
     * class pass "0". On success it returns to WalletActivity with CLEAR_TOP.
     */
    public void submitCardInfo(String accountId, String cardnum, String cardtype, String bankname, String bankcode, String cardName, String cardId, String phone, String userpaypwd, String bindbankinfosign, String updateFlag) {
        RequestFactory.resetPayPasswordByBankCard(accountId, cardnum, cardtype, bankname, bankcode, cardName, cardId, phone, userpaypwd, bindbankinfosign, updateFlag).execute(addCallback(new RequestCallback<BaseResponse>() {
            @Override
            public void onRequestFailure(BaseResponse response) {
                removeCallback(this);
                ToastUtils.showToast(R.string.failure);

            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                removeCallback(this);
                ToastUtils.showToast(R.string.succeed);
                startActivity(new Intent(PayPasswordActivity.this, WalletActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));


            }
        }));
    }

    @Override
    public void onClick(View v) {
        // Steps "4" to "7" ask before leaving via the dialog; any other step, including none, just
        // finishes.
        switch (v.getId()) {
            case R.id.back:
                if("4".equals(passwordStep)){
                    showGiveUpDialog();
                }else if ("5".equals(passwordStep)) {
                    showGiveUpDialog();
                } else if ("6".equals(passwordStep)) {
                    showGiveUpDialog();
                }else if ("7".equals(passwordStep)) {
                    showGiveUpDialog();
                }else {
                    finish();
                }
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_password);

        passwordEditText = (PasswordEditText) findViewById(R.id.mEdt_num);
        findViewById(R.id.back).setOnClickListener(this);
        TextView setTitle = (TextView) findViewById(R.id.set_title);
        setTitle.setText(R.string.set_pay_pwd);


        // Read first because the branches below and the button handler all dispatch on it.
        passwordStep = getIntent().getStringExtra("again_set_pay_password");
        forgetBankCardInfo = (BankCardModel.BankCardInfo) getIntent().getSerializableExtra("forget_bank_card_info");
        bankSign = getIntent().getStringExtra("banksign");
        //获取手机号码
        phoneNumber = getIntent().getStringExtra("PHONE_NUM");

        //获取银行卡信息
        bankName = getIntent().getStringExtra("bank_name");
        bankId = getIntent().getStringExtra("bank_id");
        cardType = getIntent().getStringExtra("card_type");
        reservationInfo = (UserInfoModel.RealNameInfo) getIntent().getSerializableExtra("reservation_info");
        authCode = getIntent().getStringExtra("authcode");
        cardNum = getIntent().getStringExtra("card_num");
        // Only steps "5" and "7" are opened with this extra, by onNextStep.
        confirmPassword = getIntent().getStringExtra("CONFIRM_PASSWORD");



        passwordEditText.findViewById(R.id.next_step_btn).setOnClickListener(this);
        // Steps "4" and "6" switch the widget to call onNextStep directly once six digits are in,
        // so the user need not press the button.
        if (TextUtils.isEmpty(passwordStep)) {
            ((TextView)passwordEditText.findViewById(R.id.txt_explain)).setText(R.string.set_pay_pwd_txt);



        }else if (passwordStep.equals("4")) {
            ((TextView)passwordEditText.findViewById(R.id.txt_explain)).setText(R.string.set_pay_pwd_txt2);
            passwordEditText.setNextFlag("no_need_next_step");
            passwordEditText.setNextStepListener(this);

        } else if (passwordStep.equals("confirm_pay_password")) {
            ((TextView)passwordEditText.findViewById(R.id.txt_explain)).setText(R.string.set_pay_pwd_txt2);

        } else if (passwordStep.equals("6")) {
            ((TextView)passwordEditText.findViewById(R.id.txt_explain)).setText(R.string.set_pay_pwd_txt2);
            passwordEditText.setNextFlag("no_need_next_step");
            passwordEditText.setNextStepListener(this);

        }else if (passwordStep.equals("7")) {
            ((TextView)passwordEditText.findViewById(R.id.txt_explain)).setText(R.string.set_pay_pwd_txt3);
        }else if (passwordStep.equals("8")) {
            ((TextView)passwordEditText.findViewById(R.id.txt_explain)).setText(R.string.set_pay_pwd_txt2);
        }else if (passwordStep.equals("5")) {
            ((TextView)passwordEditText.findViewById(R.id.txt_explain)).setText(R.string.set_pay_pwd_txt3);

        }else if (passwordStep.equals("8")) {
            ((TextView)passwordEditText.findViewById(R.id.txt_explain)).setText(R.string.set_pay_pwd_txt2);
            passwordEditText.setNextFlag("no_need_next_step");
            passwordEditText.setNextStepListener(this);
            passwordEditText.findViewById(R.id.pay_pwd_fail).setVisibility(View.VISIBLE);
        }



        // Replaces the listener set on the same button above, so the activity's onClick handles
        // only the back view.
        passwordEditText.findViewById(R.id.next_step_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = WalletInfo.getPayPasswordHash();
                // Empty values and values shorter than 6 stop here with a toast; for example,
                // "12345" gives the pay_pwd_less message.
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showToastText(LibApplication.getStringRes(R.string.pay_pwd_null));
                    return;
                } else if (pwd.length() < 6 ) {

                    ToastUtils.showToastText(LibApplication.getStringRes(R.string.pay_pwd_less));
                    return;
                } else {

                    // Step "10" hands the phone number on to VerifyPhoneNumActivity.
                    if ("10".equals(passwordStep)) {
                        Intent intent = new Intent(PayPasswordActivity.this, VerifyPhoneNumActivity.class);
                        intent.putExtra("PHONE_NUM", phoneNumber);
                        startActivity(intent);

                    }else if ("4".equals(passwordStep)) {
                        onNextStep();
                    } else if ("5".equals(passwordStep)) {
                        // The sign here is built from the password plus bankSign. If the first
                        // entry was "123456" and this one is "123457", the mismatch restarts at
                        // step "4" to enter both again.
                        String sign = WalletEncrypt.encrypt(pwd + bankSign);
                        if(!pwd.equals(confirmPassword)){
                            ToastUtils.dismissProgressDialog();
                            ToastUtils.showToastText(LibApplication.getStringRes(R.string.pwd_not_unified));
                            Intent intent  = new Intent(PayPasswordActivity.this,PayPasswordActivity.class);
                            intent.putExtra("again_set_pay_password","4");
                            intent.putExtra("banksign",bankSign);
                            startActivity(intent);

                        }else{
                            requestSetPassword(CurrentUserManager.getCurrentUser().getAccountId(), pwd, sign);
                        }


                    } else if ("6".equals(passwordStep)) {
                        onNextStep();

                    } else if ("7".equals(passwordStep)) {
                        // Unlike step "5", the sign here is built from the card number plus
                        // bankSign. A mismatch restarts at step "6" with CLEAR_TOP and the same
                        // card.
                        String sign = WalletEncrypt.encrypt(forgetBankCardInfo.getCardNum() + bankSign);
                        if((!pwd.equals(confirmPassword))){
                            ToastUtils.dismissProgressDialog();
                            ToastUtils.showToastText(LibApplication.getStringRes(R.string.pwd_not_unified));

                            Intent intent = new Intent(PayPasswordActivity.this,PayPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("again_set_pay_password", "6");
                            intent.putExtra("forget_bank_card_info", forgetBankCardInfo);
                            intent.putExtra("banksign", bankSign);
                            startActivity(intent);

                        }else{
                            submitCardInfo(CurrentUserManager.getCurrentUser().getAccountId(), forgetBankCardInfo.getCardNum(), forgetBankCardInfo.getCardType(), forgetBankCardInfo.getBankName(), forgetBankCardInfo.getBankCode(), forgetBankCardInfo.getCardName(), forgetBankCardInfo.getCardId(), forgetBankCardInfo.getPhone(), WalletInfo.getPayPasswordHash(), sign, "0");
                        }

                    }else if ("8".equals(passwordStep)) {

                        // Forwards all bank extras to step "9" without CONFIRM_PASSWORD, so no
                        // second-entry comparison follows.
                        Intent intent = new Intent(PayPasswordActivity.this, PayPasswordActivity.class);
                        intent.putExtra("again_set_pay_password", "9");
                        intent.putExtra("bank_name", bankName);
                        intent.putExtra("bank_id", bankId);
                        intent.putExtra("card_type", cardType);
                        intent.putExtra("reservation_info", reservationInfo);
                        intent.putExtra("banksign", bankSign);
                        intent.putExtra("authcode", authCode);
                        intent.putExtra("card_num", cardNum);
                        startActivity(intent);

                    } else if ("9".equals(passwordStep)) {
                        // The holder name, id and phone come from reservationInfo, and the bank
                        // fields come from this screen's extras.
                        String bindbankinfosign = WalletEncrypt.encrypt(cardNum + bankSign);
                        submitCardInfo(CurrentUserManager.getCurrentUser().getAccountId(), cardNum, cardType, bankName, bankId, reservationInfo.getCardName(), reservationInfo.getCardId(), reservationInfo.getPhone(), WalletInfo.getPayPasswordHash(), bindbankinfosign, "0");

                    }
                }

            }
        });



    }



}

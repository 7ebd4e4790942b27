/*
 * Runs the last step of a bank-card withdrawal: the user types the pay password for a card passed
 * in by intent, and a chain of three requests carries the withdrawal out. Confirm hashes the typed
 * text with MD5 and hands it to verifyPayPassword. Its success returns a sign, which applyWithdraw
 * folds into an encrypted request signature. That response gives a URL and a second sign, from
 * which submitCashApplication builds a trade signature and posts the transfer. Each step starts
 * only from the previous step's success callback and checks the network first, and the shared
 * bankCard field must be set by onCreate before any of them runs.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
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
import com.galrarel.android.hotchat.core.model.SignResponse;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardListModel;
import com.galrarel.android.hotchat.core.model.bankcard.SignedUrlModel;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.security.NoSuchAlgorithmException;

public class VerifyWithdrawDepositActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Bound in onCreate to pay_pwd_ed, the same view that the clear button and a failed
     * verification look up by id and empty.
     */
    private EditText payPwdInput;
    /**
     * Card chosen on the previous screen, read from the "bank_card_model" extra; it supplies the
     * bank, card and type fields sent in the withdrawal requests.
     */
    private BankCardListModel.BankCardItem bankCard;
    /**
     * Set once in onCreate from whether the card type is "0", and used only for the label under
     * the bank name.
     */
    private String cardTypeName;

    /**
     * 验证支付密码
     * @param accountId
     * @param payPassword
     */
    private void verifyPayPassword(final String accountId, String payPassword) {
        // With no network the request is skipped and only a toast is shown; each later step has
        // the same guard, so a drop partway through stops the chain at that step.
        if (NetworkUtil.isNetworkAvailable()) {
            RequestFactory.verifyPayPassword(accountId,payPassword)
                    .execute(addCallback(new RequestCallback() {
                        @Override
                        public void onRequestSuccess(BaseResponse response) {
                            // The response is cast to SignResponse; its sign is the only value
                            // from this step carried into the withdrawal request.
                            handleSuccess((SignResponse) response);
                        }

                        @Override
                        public void onRequestFailure(BaseResponse response) {
                            handleFailure((SignResponse) response);
                        }

                        public void handleSuccess(SignResponse response) {
                            // Each callback goes through addCallback when its request starts and
                            // through removeCallback as soon as either outcome arrives, before any
                            // other work in the handler.
                            removeCallback(this);
                            ToastUtils.dismissProgressDialog();
                            // Arguments bind by position: the cardType parameter gets an empty
                            // string and the businessType parameter gets the card's own type. The
                            // amount is whatever WalletInfo.getBalanceText() returns at this
                            // moment.
                            applyWithdraw(CurrentUserManager.getCurrentUser().getAccountId(),
                                    bankCard.getBankName(),
                                    bankCard.getBankCode(),
                                    "",
                                    bankCard.getCardNum(),
                                    bankCard.getCardName(),
                                    WalletInfo.getBalanceText(),
                                    bankCard.getCardType(),
                                    response.getSign());
                        }

                        public void handleFailure(SignResponse response) {
                            removeCallback(this);
                            ToastUtils.showToast(R.string.pwd_fail);
                            // Emptying the field fires the TextWatcher from onCreate, which
                            // disables confirm and hides the clear button until the user types
                            // again.
                            TextView input = (TextView) findViewById(R.id.pay_pwd_ed);
                            input.setText("");
                        }
                    }));
        } else {
            ToastUtils.showToast(R.string.no_network);
        }
    }
    private void applyWithdraw(final String accountId,
                               final String bankName,
                               final String bankCode,
                               final String cardType,
                               final String cardNum,
                               final String cardName,
                               final String money,
                               final String businessType,
                               final String sign) {
        if (NetworkUtil.isNetworkAvailable()) {
            // The signature argument encrypts the plain concatenation of accountId, bankCode,
            // cardNum, money and sign with no separators. For example, account "7", bank code
            // "01", card "62", money "10.00" and sign "s" are joined into "7016210.00s" before
            // encrypting, so changing the order or any part changes the signature.
            RequestFactory.requestWithdraw(accountId,bankName,bankCode,cardType,cardNum,cardName,money,businessType,
                    WalletEncrypt.encrypt(accountId + bankCode + cardNum + money + sign))
                    .execute(addCallback(new RequestCallback() {
                        @Override
                        public void onRequestSuccess(BaseResponse baseResponse) {
                            handleSuccess((SignedUrlModel) baseResponse);
                        }

                        @Override
                        public void onRequestFailure(BaseResponse baseResponse) {
                           handleFailure((SignedUrlModel) baseResponse);
                        }

                        public void handleSuccess(SignedUrlModel signedUrlModel) {
                            removeCallback(this);
                            // The trade signature covers only the card number followed by the sign
                            // from this response; for example, card "62" and sign "t" are joined
                            // into "62t" before encrypting.
                            String tradeSign = WalletEncrypt.encrypt(cardNum + signedUrlModel.getSign());
                            // The transfer is posted to the URL returned by this response, with
                            // the same card fields and money that went into requestWithdraw.
                            submitCashApplication(signedUrlModel.getUrl(),accountId,
                                    bankName,bankCode,cardType,cardNum,cardName,money,businessType,
                                    tradeSign);
                        }

                        public void handleFailure(SignedUrlModel signedUrlModel) {
                            removeCallback(this);
                            ToastUtils.showToast(R.string.cash_application_fail);
                        }
                    }));
        } else {
            ToastUtils.showToast(R.string.no_network);
        }
    }
    private void submitCashApplication(String url, String accountId,
                                       String bankName, String bankCode,
                                       String cardType, String cardNum,
                                       String cardName, String money,
                                       String businessType,
                                       String sign) {
        if (NetworkUtil.isNetworkAvailable()) {
            // The field list matches requestWithdraw, but the last argument is the trade signature
            // built in applyWithdraw rather than the first request signature.
            RequestFactory.postTransferByUrl(url, accountId,
                    bankName,bankCode,cardType,cardNum,cardName,money,businessType,sign)
                    .execute(addCallback(new RequestCallback<BaseResponse>() {
                        @Override
                        public void onRequestSuccess(BaseResponse response) {
                            removeCallback(this);
                            // A null response counts as neither success nor failure: no message is
                            // shown and the screen stays open.
                            if (null != response) {
                                // CLEAR_TOP with SINGLE_TOP returns to an existing WalletActivity
                                // in the task and finishes the screens above it, this one
                                // included, instead of stacking a new wallet. The wallet's
                                // onResume then reloads its figures.
                                startActivity(new Intent(VerifyWithdrawDepositActivity.this,
                                        WalletActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                ToastUtils.showToast(R.string.cash_application_success);
                            }
                        }

                        @Override
                        public void onRequestFailure(BaseResponse response) {
                            removeCallback(this);
                            // Shows the same message as a failure in applyWithdraw.
                            ToastUtils.showToast(R.string.cash_application_fail);
                        }
                    }));
        } else {
            ToastUtils.showToast(R.string.no_network);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pay_pad_clear:
                // After the field is cleared, the TextWatcher disables confirm and hides this
                // clear button again.
                TextView input = (TextView) findViewById(R.id.pay_pwd_ed);
                input.setText("");
                break;
            case R.id.confirm_withdraw_btn:
                String payPassword = null;
                try {
                    // The request receives the MD5 hex digest of the typed text, not the text
                    // itself.
                    payPassword = Md5Util.hexDigest(payPwdInput.getText().toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                verifyPayPassword(CurrentUserManager.getCurrentUser().getAccountId(), payPassword);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_withdraw_deposit);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm_withdraw_btn).setOnClickListener(this);
        findViewById(R.id.pay_pad_clear).setOnClickListener(this);

        // The caller must put a BankCardItem under "bank_card_model"; the label setup below and
        // every withdrawal step read bankCard.
        bankCard = (BankCardListModel.BankCardItem) getIntent().getSerializableExtra("bank_card_model");

        // A card type of "0" is labelled as a deposit card and any other value as a credit card;
        // the label is the bank name, two spaces, then that type name.
        if (bankCard.getCardType().equals("0")) {
            cardTypeName = LibApplication.getStringRes(R.string.deposit_card);
        } else {
            cardTypeName = LibApplication.getStringRes(R.string.credit_card);
        }
        String str = bankCard.getBankName() + "  " + cardTypeName;
        TextView selectCardTypeTxt = (TextView) findViewById(R.id.select_card_type_txt);
        selectCardTypeTxt.setText(str);

        TextView lastCardNum = (TextView) findViewById(R.id.last_card_num);
        // Shows the tail_num string followed by the card's last digits from getLastNum.
        lastCardNum.setText(LibApplication.getStringRes(R.string.tail_num) + bankCard.getLastNum());

        payPwdInput = (EditText) findViewById(R.id.pay_pwd_ed);
        // Confirm starts disabled, and only the TextWatcher enables it once the field holds text,
        // so an empty password cannot be submitted by a tap.
        findViewById(R.id.confirm_withdraw_btn).setEnabled(false);
        payPwdInput.addTextChangedListener(new  TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Both checks run after every change and read the same field content: confirm is
                // enabled only when the field is not empty, and the clear button is shown only in
                // that same case.
                if(TextUtils.isEmpty(payPwdInput.getText().toString())){
                    findViewById(R.id.confirm_withdraw_btn).setEnabled(false);
                }else {
                    findViewById(R.id.confirm_withdraw_btn).setEnabled(true);
                }
                if (TextUtils.isEmpty(s.toString())){
                    findViewById(R.id.pay_pad_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pay_pad_clear).setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s){
            }
        });
    }
}

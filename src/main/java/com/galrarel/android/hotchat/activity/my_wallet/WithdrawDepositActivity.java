/*
 * Lets the user withdraw wallet balance to a bound bank card. onCreate shows the balance from the
 * total_amount extra and loads the bound cards, preselecting the first one. Picking another card
 * through WithdrawBankCardActivity overwrites the same card fields. Pressing next validates the
 * amount and password, then runs three chained requests: verifyPayPassword returns a sign,
 * prepareWithdraw sends an encrypted signature and gets back a URL and a new sign, and
 * submitWithdraw posts the transfer to that URL and returns to WalletActivity. Each callback is
 * registered with addCallback and removed with removeCallback in both its success and failure
 * paths.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawDepositActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cards from the last successful load; only the first entry is read, to preselect it.
     */
    private List<BankCardListModel.BankCardItem> bankCards;
    /**
     * These fields hold the currently selected card. loadBankCards or onActivityResult sets them,
     * and they are read when the withdrawal chain starts. lastNum is used only in the card label.
     */
    private String bankName;
    private String lastNum;
    private String bankId;
    /**
     * Raw balance string from the intent, used only for the balance label. The balance check on
     * next reads WalletInfo.getBalance() instead.
     */
    private String totalAmount;
    private EditText moneyEdit;
    private EditText payPasswordEdit;
    private String cardName;
    private String cardNum;
    private String cardType;
    /**
     * Maps a card's bank code to its icon resource; a code not in the map shows no icon.
     */
    private static Map<String, Integer> bankIcons = new HashMap<>();

    static {
        // Keys are compared against bankId in loadBankCards and onActivityResult.
        bankIcons.put("105100000017", R.drawable.jianse_icon);
        bankIcons.put("310290000013", R.drawable.pufa_icon);
        bankIcons.put("102100099996", R.drawable.gongshang_icon);
        bankIcons.put("104100000004", R.drawable.zhongguo_icon);
        bankIcons.put("308584000013", R.drawable.zhaoshang_icon);
        bankIcons.put("103100000026", R.drawable.nongye_icon);
        bankIcons.put("301290000007", R.drawable.jiaotong_icon);
        bankIcons.put("309391000011", R.drawable.xingye_icon);
        bankIcons.put("302100011000", R.drawable.zhognxing_icon);
        bankIcons.put("305100000013", R.drawable.mingsheng_icon);
        bankIcons.put("303100000006", R.drawable.guangda_icon);
        bankIcons.put("307584007998", R.drawable.pingan_icon);
        bankIcons.put("316331000018", R.drawable.zheshang_icon);
        bankIcons.put("315456000105", R.drawable.hefeng_icon);
        bankIcons.put("313290000017", R.drawable.shanghai_icon);
        bankIcons.put("306581000003", R.drawable.guangfa_icon);
        bankIcons.put("403100000004", R.drawable.youzheng_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.next_step_btn).setOnClickListener(this);
        findViewById(R.id.withdraw_amount_clear).setOnClickListener(this);
        findViewById(R.id.card_type).setOnClickListener(this);
        findViewById(R.id.total_assets_num).setOnClickListener(this);
        findViewById(R.id.pay_password_clear).setOnClickListener(this);
        findViewById(R.id.add_bank_card).setOnClickListener(this);
        totalAmount = getIntent().getStringExtra("total_amount");
        ((TextView) findViewById(R.id.balance_account)).setText(NumberFormatter.formatDoubleString(totalAmount, 2) + LibApplication.getStringRes(R.string.yuan));
        loadBankCards(CurrentUserManager.getCurrentUser().getAccountId());
        payPasswordEdit = (EditText) findViewById(R.id.pay_password_et);
        moneyEdit = (EditText) findViewById(R.id.money);
        // Each watcher shows its clear button only while its field has text, so emptying the field
        // hides the button again.
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById(R.id.withdraw_amount_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.withdraw_amount_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        payPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById(R.id.pay_password_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pay_password_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    public void loadBankCards(String accountId) {
        // The progress dialog is dismissed in both callbacks, so it stays up only while the
        // request is pending.
        ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.request2), true, true);
        RequestFactory.fetchBoundBankCards(accountId)
                .execute(addCallback(new RequestCallback() {
                    public void handleSuccess(BankCardListModel response) {
                        removeCallback(this);
                        ToastUtils.dismissProgressDialog();
                        // A null response dismisses the dialog but leaves the card row and the add
                        // button as they were.
                        if (null != response) {
                            bankCards = response.getCardList();
                            // With at least one card, the card row replaces the add button; with
                            // none, only the add button is shown.
                            if (response.getCardList().size() > 0) {
                                findViewById(R.id.card_type).setVisibility(View.VISIBLE);
                                findViewById(R.id.add_bank_card).setVisibility(View.GONE);
                                // The first card becomes the selection and is shown as its icon
                                // and a label such as the bank name plus "(1234)". containsKey is
                                // checked before get because a missing code would return null, and
                                // unboxing that into the int argument would throw. The value 0
                                // leaves the icon empty.
                                bankName = bankCards.get(0).getBankName();
                                lastNum = bankCards.get(0).getLastNum();
                                bankId = bankCards.get(0).getBankCode();
                                cardName = bankCards.get(0).getCardName();
                                cardType = bankCards.get(0).getCardType();
                                cardNum = bankCards.get(0).getCardNum();
                                ((ImageView) findViewById(R.id.bankCardIcon)).setImageResource(bankIcons.containsKey(bankId) ? bankIcons.get(bankId) : 0);
                                ((TextView) findViewById(R.id.select_card_type_txt)).setText(bankName + '(' + lastNum + ')');
                            } else {
                                findViewById(R.id.card_type).setVisibility(View.GONE);
                                findViewById(R.id.add_bank_card).setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    public void handleFailure(BankCardListModel response) {
                        removeCallback(this);
                        ToastUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        // The base callback delivers a BaseResponse, and each typed handler casts
                        // it to the model this request returns.
                        handleFailure((BankCardListModel) response);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        handleSuccess((BankCardListModel) response);
                    }
                }));
    }


    /**
     * 验证支付密码。
     *
     * @param accountId  帐号ID
     * @param payPassword 支付密码
     */
    private void verifyPayPassword(String accountId, String payPassword) {
        // payPassword is the MD5 hex digest computed in onClick. Without a network, the user gets
        // a toast and no request is made.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }
        RequestFactory.verifyPayPassword(accountId,
                payPassword).execute(addCallback(new RequestCallback() {
            public void handleSuccess(SignResponse response) {
                removeCallback(this);
                // The amount text and card fields are read when verification succeeds, so they
                // reflect the screen at that moment. The card province is passed as empty, and the
                // returned sign feeds the next step.
                prepareWithdraw(CurrentUserManager.getCurrentUser().getAccountId(), bankName, bankId, "", cardNum, cardName, moneyEdit.getText().toString(), cardType, response.getSign());
            }

            public void handleFailure(SignResponse response) {
                removeCallback(this);
                ToastUtils.showToast(R.string.pwd_fail);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                handleFailure((SignResponse) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                handleSuccess((SignResponse) response);
            }
        }));
    }


    /**
     * Second step of the chain. The callback uses these parameters rather than the activity
     * fields, so a card change after this call does not affect the request.
     */
    private void prepareWithdraw(String accountId, String bankName, String bankId, String cardProvince, String cardNum, String cardName, String transAmt, String cardType, String sign) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            return;
        }
        // The signature encrypts the five values joined with no separator. For example, accountId
        // "a1", bankId "b2", cardNum "c3", transAmt "100" and sign "s" give "a1b2c3100s", so
        // changing the order or any value changes the signature.
        RequestFactory.requestWithdraw(accountId,
                bankName,
                bankId,
                cardProvince,
                cardNum,
                cardName,
                transAmt,
                cardType,
                WalletEncrypt.encrypt(accountId + bankId + cardNum + transAmt + sign)).execute(addCallback(new RequestCallback() {
            public void handleSuccess(SignedUrlModel response) {
                removeCallback(this);
                // This local sign shadows the parameter. The value passed on is built from the
                // card number and the sign returned by this request, not the earlier sign.
                String sign = WalletEncrypt.encrypt(cardNum + response.getSign());
                // The transfer is posted to the URL the server returned, with the same card and
                // amount values sent in this step.
                submitWithdraw(response.getUrl(), accountId, bankName, bankId, cardProvince, cardNum, cardName, transAmt, cardType, sign);
            }

            public void handleFailure(SignedUrlModel response) {
                removeCallback(this);
                ToastUtils.showToast(R.string.cash_application_fail);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                handleFailure((SignedUrlModel) response);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                handleSuccess((SignedUrlModel) response);
            }
        }));
    }

    private void submitWithdraw(String url, String accountId, String bankName, String bankId, String cardProvince, String cardNum, String cardName, String transAmt, String cardType, String sign) {
         if (!NetworkUtil.isNetworkAvailable()) {
             ToastUtils.showToast(R.string.no_network);
             return;
         }
        // Final step: on failure a toast is shown and this screen stays open.
        RequestFactory.postTransferByUrl(url, accountId, bankName, bankId, cardProvince, cardNum, cardName, transAmt, cardType, sign).execute(addCallback(new RequestCallback<BaseResponse>() {

            @Override
            public void onRequestFailure(BaseResponse response) {
                removeCallback(this);
                ToastUtils.showToast(R.string.cash_application_fail);
            }

            @Override
            public void onRequestSuccess(BaseResponse response) {
                removeCallback(this);
                // A null response ends with no toast and no navigation.
                if (null != response){
                    // CLEAR_TOP with SINGLE_TOP reuses a WalletActivity already in the task and
                    // closes the activities above it, this screen included. If none is there, a
                    // new one is started.
                    Intent intent = new Intent(WithdrawDepositActivity.this,
                            WalletActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    ToastUtils.showToast(R.string.cash_application_success);
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK is treated as a card choice; the only request started
        // here is code 1 from the card_type row. All six fields are overwritten, so a missing
        // extra becomes null.
        if (RESULT_OK == resultCode) {
            bankName = data.getStringExtra("bank_name");
            bankId = data.getStringExtra("bank_id");
            cardType = data.getStringExtra("card_type");
            lastNum = data.getStringExtra("last_num");
            cardName = data.getStringExtra("card_name");
            cardNum = data.getStringExtra("card_num");
            ((ImageView) findViewById(R.id.bankCardIcon)).setImageResource(bankIcons.containsKey(bankId) ? bankIcons.get(bankId) : 0);
            ((TextView) findViewById(R.id.select_card_type_txt)).setText(bankName + '(' + lastNum + ')');
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next_step_btn:
                // The edits are looked up by id for the empty checks, while the values are read
                // from moneyEdit and payPasswordEdit; both pairs refer to the same views.
                EditText amountEdit = ((EditText) findViewById(R.id.money));
                EditText passwordEdit = (EditText) findViewById(R.id.pay_password_et);
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    ToastUtils.showToast(R.string.money_view_null);
                    break;
                }
                if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    ToastUtils.showToast(R.string.pwd_view_null);
                    break;
                }
                String payPassword = null;
                try {
                    // Only the MD5 hex digest of the typed password is passed on to
                    // verifyPayPassword.
                    payPassword = Md5Util.hexDigest(payPasswordEdit.getText().toString());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                String transAmt = moneyEdit.getText().toString();
                // WalletInfo must already hold a numeric balance, because Double.parseDouble
                // throws on null or non-numeric text.
                double balance = Double.parseDouble(WalletInfo.getBalance());
                double amt;
                try {
                    // Text that is not a number, such as "1.2.3", gets the same toast as an empty
                    // amount.
                    amt = Double.parseDouble(transAmt);
                } catch (NumberFormatException e) {
                    ToastUtils.showToast(R.string.money_view_null);
                    break;
                }
                // Example: with a balance of 50.00, entering 60 stops here. Entering 0.5 passes
                // this check and stops at the minimum of 1 below.
                if (balance < amt) {
                    ToastUtils.showToastText(LibApplication.getStringRes(R.string.user_insufficient));
                    break;
                }
                if (amt < 1) {
                    ToastUtils.showToastText(LibApplication.getStringRes(R.string.user_insufficient2));
                    break;
                }

                if (transAmt.equals("0")) {
                    ToastUtils.showToastText(LibApplication.getStringRes(R.string.user_insufficient2));
                    break;
                }

                // All checks passed, so the request chain starts; the rest of the flow runs in its
                // callbacks.
                verifyPayPassword(CurrentUserManager.getCurrentUser().getAccountId(), payPassword);

                break;
            case R.id.add_bank_card:
                // Started without requesting a result, so onActivityResult receives nothing from
                // this screen.
                Intent intent = new Intent(this, AddBankCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("jump_card_info_page", "9");
                startActivity(intent);
                break;
            case R.id.card_type:
                // Request code 1; the chosen card comes back through onActivityResult.
                startActivityForResult(new Intent(this, WithdrawBankCardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1);
                break;
            // Setting empty text fires the watcher, which then hides this clear button.
            case R.id.withdraw_amount_clear:
                ((EditText) findViewById(R.id.money)).setText("");
                break;
            case R.id.total_assets_num:
                Intent intent1 = new Intent(this, IncomeDetailActivity.class);
                intent1.putExtra("detail", "1");
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            // Same as the amount clear: the password watcher hides this button once the text is
            // empty.
            case R.id.pay_password_clear:
                ((EditText) findViewById(R.id.pay_password_et)).setText("");
                break;
            default:
                break;
        }
    }

}

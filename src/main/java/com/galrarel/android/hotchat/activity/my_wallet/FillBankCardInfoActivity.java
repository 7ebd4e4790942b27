/*
 * Collects and checks bank card holder details in one of three modes read from the
 * jump_card_info_page extra: "1" picks a card type and fills in identity details, "2" re-enters
 * the details of an existing card loaded from the server, and "8" compares entries with real-name
 * info passed in by the caller. onCreate reads the extras, wires the clickable rows to onClick and
 * shapes the form for the mode. onActivityResult receives the card type picked in
 * SelectCardTypeActivity, and loadBankCardInfo loads the values that mode "2" compares against.
 * When the next-step button passes validation, values are written into WalletInfo and the flow
 * moves on to a phone verification or pay password screen. The mode string and the extras read in
 * onCreate are shared state that onClick and the callbacks rely on.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.UserPermitRules;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.RequestFactory;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardListModel;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardModel;
import com.galrarel.android.hotchat.core.model.bankcard.UserInfoModel;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.IdCardUtils;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.ColoredClickSpan;

import java.lang.Character.UnicodeBlock;
import java.util.Calendar;

/**
 * Single activity acting as click listener for all of its form rows, buttons and clear icons.
 */
public class FillBankCardInfoActivity extends BaseActivity implements OnClickListener {

    /**
     * Agreement label text, loaded when the instance is constructed; onCreate turns its characters
     * from index 2 onward into a colored link.
     */
    public String agreeTxt = LibApplication.getStringRes(R.string.agree_txt);

    private TextView selectCardTypeTxt;
    private EditText cardNumEdit;
    private EditText cardNameEdit;
    private EditText phoneEdit;
    private EditText identityCardEdit;

    private String identityCard;
    private String phoneNum;
    private String cardHolderName;

    /**
     * Mode string from the jump_card_info_page extra, compared with "1", "2" and "8"; equals is
     * called on it in onCreate and onClick, so it must not be null.
     */
    private String jumpCardInfoPage;
    private String bankName;
    private String bankId;
    private String cardType;
    /**
     * Real-name details from the reservation_info extra; mode "8" compares the entered name, ID
     * and phone with it and forwards it unchanged.
     */
    private com.galrarel.android.hotchat.core.model.bankcard.UserInfoModel.RealNameInfo reservationInfo;
    /**
     * Card number from the card_num extra, forwarded as-is in mode "8".
     */
    private String cardNum;
    private String selectedCardText;                    //选择卡的类型

    /**
     * Card details from fetchCardInfo; starts as an empty BankCardInfo in onCreate and is replaced
     * when the mode "2" request succeeds, then forwarded as forget_bank_card_info.
     */
    private com.galrarel.android.hotchat.core.model.bankcard.BankCardModel.BankCardInfo bankCardDetail;
    /**
     * Built by onCreateDialog for id 0, then searched by showDatePickerDialog to hide one of its
     * wheels.
     */
    private Dialog datePickerDialog;
    private Calendar calendar = null;

    /**
     * Value of the banksign extra, forwarded to VerifyPhoneNumActivity.
     */
    private String bankSign;

    /**
     * Card passed in through bank_card_info; mode "2" takes the card number and last digits from
     * it, so it must be present in that mode.
     */
    private BankCardListModel.BankCardItem bankCard;

    /**
     * ID number with spaces removed, taken from the ID field during validation and later stored
     * into WalletInfo.
     */
    private String identityCardInput;

    /**
     * 递归查找ViewGroup中的DatePicker
     */
    private DatePicker findDatePicker(ViewGroup group) {
        // Depth-first search in child order: the first DatePicker found is returned, and null
        // comes back for a null group or when no descendant is a DatePicker.
        if (group != null) {
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    // A null from the recursive call lets the loop go on to the next sibling
                    // instead of stopping.
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    private void showDatePickerDialog() {
        // showDialog builds the dialog through onCreateDialog on the first call and reuses it
        // afterwards, so datePickerDialog is already set when the search below runs.
        showDialog(0);
        ViewGroup contentView = (ViewGroup) findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());//获得Dialog中可能找到最终的View
        ViewGroup mSpinners = (ViewGroup) contentView.getChildAt(0);//获得DatePicker中的可以WheelView
        ViewGroup mParent = (ViewGroup) mSpinners.getChildAt(0);//获得可以WheelView的parent
        mParent.getChildAt(2).setVisibility(View.GONE);//0 1 2 即可以对应  year month day 0可以控制第一个wheelview
    }

    public void loadBankCardInfo(String userId, String cardNo) {
        // The callback is registered with addCallback before the request runs, and each handler
        // calls removeCallback(this) first, so it is released however the request ends; responses
        // are cast to BankCardModel.
        RequestFactory.fetchCardInfo(userId, cardNo).execute(addCallback(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResponse response) {
                handleSuccess((BankCardModel) response);
            }

            @Override
            public void onRequestFailure(BaseResponse response) {
                BankCardModel bankResp = (BankCardModel) response;
                handleFailure(bankResp);
            }

            private void handleSuccess(BankCardModel resp) {
                removeCallback(this);
                // The holder name, ID and phone kept here are the values onClick compares the
                // user's entries against in mode "2".
                bankCardDetail = resp.getCardInfo();
                cardHolderName = resp.getCardInfo().getCardName();
                identityCard = resp.getCardInfo().getCardId();
                phoneNum = resp.getCardInfo().getPhone();
                // In mode "2" the card type row is hidden and the card number row plus every
                // identity row are shown.
                if (jumpCardInfoPage.equals("2")) {
                    findViewById(R.id.card_type).setVisibility(View.GONE);
                    findViewById(R.id.card_num_rl).setVisibility(View.VISIBLE);
                    findViewById(R.id.card_name).setVisibility(View.VISIBLE);
                    findViewById(R.id.name_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.identity_card).setVisibility(View.VISIBLE);
                    findViewById(R.id.identity_card_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.mobile_phone).setVisibility(View.VISIBLE);
                    ((TextView) (findViewById(R.id.binding_bank_card_txt))).setText(LibApplication.getStringRes(R.string.binding_bank_card_txt2));
                    // The hint is the dot string, the card's last digits and the card_info_txt
                    // string; the name hint on the next line drops the first character with
                    // substring(1), so a three-character name shows only its last two after the
                    // dot string.
                    cardNumEdit.setHint(LibApplication.getStringRes(R.string.dot) + bankCard.getLastNum() + LibApplication.getStringRes(R.string.card_info_txt));
                    ((EditText) findViewById(R.id.input_card_name)).setHint(LibApplication.getStringRes(R.string.dot) + cardHolderName.substring(1) + LibApplication.getStringRes(R.string.name_txt));
                }
            }

            private void handleFailure(BankCardModel resp) {
                removeCallback(this);
            }
        }));
    }

    /**
     * True when the character falls in one of six Unicode blocks: the CJK ideograph blocks plus
     * general, CJK and half/full-width punctuation, so some punctuation marks also count.
     */
    public boolean isChineseChar(char ch) {
        UnicodeBlock ub = UnicodeBlock.of(ch);   // 获取字符的所属Unicode编码块
        return ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION           // GENERAL_PUNCTUATION判断中文的“号
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION   // CJK_SYMBOLS_AND_PUNCTUATION判断中文的。号
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * Returns false at the first character outside those blocks; an empty string skips the loop
     * and returns true.
     */
    public boolean isChineseString(String str) {
        char[] ch = str.toCharArray();
        boolean fChinese = true;
        for (int i = 0; i < str.length(); i++) {
            char c = ch[i];
            if (isChineseChar(c)) {
                fChinese = true;
            } else {
				/* 有一个非中文字符就返回 */
                return false;
            }
        }
        return fChinese;
    }

    /**
     * Receives the result of SelectCardTypeActivity, started with request code 1; the request code
     * itself is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is read for bank_name, bank_id and card_type; selectedCardText joins
        // the bank name and card type with two spaces.
        if (Activity.RESULT_OK == resultCode) {
            bankName = data.getStringExtra("bank_name");
            bankId = data.getStringExtra("bank_id");
            cardType = data.getStringExtra("card_type");
            selectedCardText = bankName + "  " + cardType;
            ((TextView) findViewById(R.id.select_card_type_txt)).setText(selectedCardText);
            // bankId goes to WalletInfo.setMobile and bankName to setBankCardNumber, then "1" or
            // "0" goes through setRealName depending on whether the combined text contains the
            // credit_card string.
            WalletInfo.setMobile(bankId);
            WalletInfo.setBankCardNumber(bankName);
            if (selectedCardText.contains(LibApplication.getStringRes(R.string.credit_card))) {
                WalletInfo.setRealName("1");
            } else {
                WalletInfo.setRealName("0");
            }
        }
        // Runs for every result code, so a cancelled pick shows the earlier selection again, which
        // is null if nothing was picked yet.
        selectCardTypeTxt.setText(selectedCardText);
        if (!TextUtils.isEmpty(selectCardTypeTxt.getText())) {
            // Credit card types show the extra reserved-info text and the validity period row;
            // other types hide both.
            if (cardType.contains(LibApplication.getStringRes(R.string.credit_card))) {
                findViewById(R.id.fill_bank_reserved_info_txt2).setVisibility(View.VISIBLE);
                findViewById(R.id.card_period_validity).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.fill_bank_reserved_info_txt2).setVisibility(View.GONE);
                findViewById(R.id.card_period_validity).setVisibility(View.GONE);
            }
            // With real-name verification reported by WalletInfo, the name and ID rows are hidden,
            // and mode "1" in onClick then skips their emptiness checks.
            if (WalletInfo.isRealNameVerified()) {
                findViewById(R.id.card_name).setVisibility(View.GONE);
                findViewById(R.id.name_line).setVisibility(View.GONE);
                findViewById(R.id.identity_card).setVisibility(View.GONE);
                findViewById(R.id.identity_card_line).setVisibility(View.GONE);
            } else {
                findViewById(R.id.card_name).setVisibility(View.VISIBLE);
                findViewById(R.id.name_line).setVisibility(View.VISIBLE);
                findViewById(R.id.identity_card).setVisibility(View.VISIBLE);
                findViewById(R.id.identity_card_line).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dispatches every click registered in onCreate by view id.
     */
    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.input_phone_num_et:
                // Touch-mode focus is enabled on the phone field before focus is requested.
                phoneEdit.setFocusableInTouchMode(true);
                phoneEdit.requestFocus();
                break;
            case R.id.next_step_btn:
                // Mode "2": all four fields must be filled, the ID and phone must be well-formed,
                // and each entry must equal the value loaded by loadBankCardInfo; checks run in
                // order and the first failure shows a toast and stops.
                if (jumpCardInfoPage.equals("2")) {
                    if (TextUtils.isEmpty(cardNumEdit.getText().toString())) {
                        ToastUtils.showToast(R.string.card_num_null);
                        return;
                    }
                    if (TextUtils.isEmpty(cardNameEdit.getText().toString())) {
                        ToastUtils.showToast(R.string.card_name_null);
                        return;
                    }
                    if (TextUtils.isEmpty(identityCardEdit.getText().toString())) {
                        ToastUtils.showToast(R.string.identity_card_null);
                        return;
                    }
                    if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        ToastUtils.showToast(R.string.phone_num_null);
                        return;
                    }
                    // The ID validity check uses the field text with spaces removed.
                    identityCardInput = ((TextView) findViewById(R.id.input_identity_card_num)).getText().toString().replace(" ", "");
                    if (!IdCardUtils.isValidIdCard(identityCardInput)) {
                        ToastUtils.showToast(R.string.input_IdentityCard_info);
                        return;
                    }
                    if (identityCardEdit.getText().length() < 15 && identityCardEdit.getText().length() > 18) {
                        ToastUtils.showToast(R.string.identity_least);
                        return;
                    }

                    if (!PhoneUtils.isPhoneNumber(((TextView) findViewById(R.id.input_phone_num_et)).getText().toString().replace(" ", ""))) {
                        ToastUtils.showToast(R.string.input_phone_info);
                        return;
                    }

                    // These equality checks compare the raw field text, so spaces typed into a
                    // field make it differ from the loaded value even after the stripped checks
                    // above passed.
                    if (!cardNumEdit.getText().toString().equals(bankCard.getCardNum())) {
                        ToastUtils.showToast(R.string.card_num_error);
                        return;
                    }
                    if (!cardNameEdit.getText().toString().equals(cardHolderName)) {
                        ToastUtils.showToast(R.string.card_name_error);
                        return;
                    }
                    if (!identityCardEdit.getText().toString().equals(identityCard)) {
                        ToastUtils.showToast(R.string.card_id_error);
                        return;
                    }
                    if (!phoneEdit.getText().toString().equals(phoneNum)) {
                        ToastUtils.showToast(R.string.phone_error);
                        return;
                    }
                } else if (jumpCardInfoPage.equals("8")) {
                    if (TextUtils.isEmpty(selectCardTypeTxt.getText().toString())) {
                        ToastUtils.showToast(R.string.card_type_null);
                        return;
                    }
                    if (!cardNameEdit.getText().toString().equals(reservationInfo.getCardName())) {
                        ToastUtils.showToast(R.string.card_name_error);
                        return;
                    }
                    if (!identityCardEdit.getText().toString().equals(reservationInfo.getCardId())) {
                        ToastUtils.showToast(R.string.card_id_error);
                        return;
                    }
                    if (!phoneEdit.getText().toString().equals(reservationInfo.getPhone())) {
                        ToastUtils.showToast(R.string.phone_error);
                        return;
                    }

                } else if (jumpCardInfoPage.equals("1")) {
                    // Mode "1": card type and phone are required; name and ID are required and the
                    // ID validated only when WalletInfo does not report real-name verification.
                    if (TextUtils.isEmpty(selectCardTypeTxt.getText())) {
                        ToastUtils.showToast(R.string.card_type_null);
                        return;
                    }
                    if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                        ToastUtils.showToast(R.string.phone_num_null);
                        return;
                    }
                    if (!WalletInfo.isRealNameVerified()) {
                        if (TextUtils.isEmpty(cardNameEdit.getText().toString())) {
                            ToastUtils.showToast(R.string.card_name_null);
                            return;
                        }

                        if (TextUtils.isEmpty(identityCardEdit.getText().toString())) {
                            ToastUtils.showToast(R.string.identity_card_null);
                            return;
                        }
                        identityCardInput = ((TextView) findViewById(R.id.input_identity_card_num)).getText().toString().replace(" ", "");
                        if (!IdCardUtils.isValidIdCard(identityCardInput)) {
                            ToastUtils.showToast(R.string.input_IdentityCard_info);
                            return;
                        }
                        if (identityCardEdit.getText().length() < 15 && identityCardEdit.getText().length() > 18) {
                            ToastUtils.showToast(R.string.identity_least);
                            return;
                        }
                    }
                }

                // This runs in every mode: the name may contain only characters accepted by
                // isChineseString, and an empty name passes.
                if (!isChineseString(cardNameEdit.getText().toString())) {
                    ToastUtils.showToast(R.string.name_chese);
                    return;
                }

                // The phone is checked again with spaces removed in every mode, and this stripped
                // value is what gets stored below.
                String inputPhoneNum = ((TextView) findViewById(R.id.input_phone_num_et)).getText().toString().replace(" ", "");
                if (!PhoneUtils.isPhoneNumber(inputPhoneNum)) {
                    ToastUtils.showToast(R.string.input_phone_info);
                    return;
                }

                // The stripped ID goes through WalletInfo.setBankName and the stripped phone
                // through setCardType; identityCardInput is assigned only in the mode "2" and
                // unverified mode "1" branches, otherwise it keeps the value from an earlier click
                // or null.
                WalletInfo.setBankName(identityCardInput);
                WalletInfo.setCardType(inputPhoneNum);
                // Verified users go straight on: modes "2" and "8" to
                // ForgetPayPwdVerifyPhoneNumActivity with CLEAR_TOP, any other mode to
                // VerifyPhoneNumActivity with SINGLE_TOP and the bank sign.
                if (WalletInfo.isRealNameVerified()) {
                    if (jumpCardInfoPage.equals("2")) {
                        intent = new Intent(FillBankCardInfoActivity.this, ForgetPayPwdVerifyPhoneNumActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("jump_card_info_page", "2");
                        // Mode "2" forwards the stored card number, the phone loaded from the
                        // server and the loaded card details.
                        intent.putExtra("card_num", bankCard.getCardNum());
                        intent.putExtra("PHONE_NUM", phoneNum);
                        intent.putExtra("forget_bank_card_info", bankCardDetail);
                        startActivity(intent);
                    } else if (jumpCardInfoPage.equals("8")) {
                        intent = new Intent(FillBankCardInfoActivity.this, ForgetPayPwdVerifyPhoneNumActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Mode "8" forwards the picked bank and card type along with the real-name
                        // info and card number it received.
                        intent.putExtra("jump_card_info_page", "8");
                        intent.putExtra("bank_name", bankName);
                        intent.putExtra("bank_id", bankId);
                        intent.putExtra("card_type", cardType);
                        intent.putExtra("reservation_info", reservationInfo);
                        intent.putExtra("card_num", cardNum);
                        startActivity(intent);
                    } else {
                        intent = new Intent(FillBankCardInfoActivity.this, VerifyPhoneNumActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("banksign", bankSign);
                        startActivity(intent);
                    }
                } else {
                    // For unverified users the ID is read and validated again here before storing,
                    // then the name is passed to WalletInfo.setIdNumber.
                    identityCardInput = ((TextView) findViewById(R.id.input_identity_card_num)).getText().toString().replace(" ", "");
                    if (!IdCardUtils.isValidIdCard(identityCardInput)) {
                        ToastUtils.showToast(R.string.input_IdentityCard_info);
                        return;
                    }
                    if (identityCardEdit.getText().length() < 15 && identityCardEdit.getText().length() > 18) {
                        ToastUtils.showToast(R.string.identity_least);
                        return;
                    }
                    WalletInfo.setBankName(identityCardInput);
                    WalletInfo.setIdNumber(cardNameEdit.getText().toString());
                    if (jumpCardInfoPage.equals("2")) {
                        intent = new Intent(FillBankCardInfoActivity.this, ForgetPayPwdVerifyPhoneNumActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("jump_card_info_page", "2");
                        intent.putExtra("card_num", bankCard.getCardNum());
                        intent.putExtra("PHONE_NUM", phoneNum);
                        intent.putExtra("forget_bank_card_info", bankCardDetail);
                        startActivity(intent);
                    } else if (jumpCardInfoPage.equals("8")) {
                        intent = new Intent(FillBankCardInfoActivity.this, ForgetPayPwdVerifyPhoneNumActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("jump_card_info_page", "8");
                        intent.putExtra("bank_name", bankName);
                        intent.putExtra("bank_id", bankId);
                        intent.putExtra("card_type", cardType);
                        intent.putExtra("reservation_info", reservationInfo);
                        intent.putExtra("card_num", cardNum);
                        startActivity(intent);
                    } else if (jumpCardInfoPage.equals("1")) {
                        if (isChineseString(cardNameEdit.getText().toString()) && cardNameEdit.getText().length() < 1) {
                            ToastUtils.showToast(R.string.name_less);
                            return;
                        }
                        // Mode "1" continues to PayPasswordActivity with again_set_pay_password
                        // set to "10"; a mode other than "1", "2" or "8" starts nothing on this
                        // path.
                        intent = new Intent(FillBankCardInfoActivity.this, PayPasswordActivity.class);
                        intent.putExtra("again_set_pay_password", "10");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.card_type:
                // Request code 1 matches the card type result handled in onActivityResult.
                intent = new Intent(this, SelectCardTypeActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.card_period_validity:
                // Opens a picker with only year and month wheels for the card's validity period.
                showDatePickerDialog();
                break;
            case R.id.card_num_clear:
                // Clearing a field fires its TextWatcher, which hides the matching clear button
                // again.
                cardNumEdit.setText("");
                break;
            case R.id.card_name_clear:
                ((EditText) findViewById(R.id.input_card_name)).setText("");
                break;
            case R.id.identity_card_clear:
                ((EditText) findViewById(R.id.input_identity_card_num)).setText("");
                break;
            case R.id.mobile_phone_clear:
                ((EditText) findViewById(R.id.input_phone_num_et)).setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the form, registers this activity as click listener, reads the caller's extras and
     * shapes the form for the mode, then sets up the agreement link and clear-button watchers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.your_card_information_activity);

        // Starts as an empty BankCardInfo; mode "2" replaces it when the card info request
        // succeeds.
        bankCardDetail = new BankCardModel.BankCardInfo();
        findViewById(R.id.card_type).setOnClickListener(this);
        findViewById(R.id.card_period_validity).setOnClickListener(this);
        findViewById(R.id.card_name).setOnClickListener(this);
        findViewById(R.id.identity_card).setOnClickListener(this);
        findViewById(R.id.mobile_phone).setOnClickListener(this);
        findViewById(R.id.next_step_btn).setOnClickListener(this);
        findViewById(R.id.card_name_clear).setOnClickListener(this);
        findViewById(R.id.identity_card_clear).setOnClickListener(this);
        findViewById(R.id.mobile_phone_clear).setOnClickListener(this);
        findViewById(R.id.card_num_clear).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.mobile_phone).setOnClickListener(this);
        // Every later branch calls equals on this value, so the caller has to supply the extra.
        jumpCardInfoPage = getIntent().getStringExtra("jump_card_info_page");
        bankSign = getIntent().getStringExtra("banksign");
        bankCard = (BankCardListModel.BankCardItem) getIntent().getSerializableExtra("bank_card_info");
        reservationInfo = (UserInfoModel.RealNameInfo) getIntent().getSerializableExtra("reservation_info");
        cardNum = getIntent().getStringExtra("card_num");
        phoneEdit = (EditText) findViewById(R.id.input_phone_num_et);
        phoneEdit.setOnClickListener(this);
        identityCardEdit = ((EditText) findViewById(R.id.input_identity_card_num));
        cardNameEdit = (EditText) findViewById(R.id.input_card_name);
        selectCardTypeTxt = (TextView) findViewById(R.id.select_card_type_txt);
        cardNumEdit = (EditText) findViewById(R.id.card_num);

        // Mode "2" fetches the card for the current user by its stored number; the form is
        // reshaped in the success callback.
        if (jumpCardInfoPage.equals("2")) {
            loadBankCardInfo(CurrentUserManager.getCurrentUser().getUserId(), bankCard.getCardNum());
        } else if (jumpCardInfoPage.equals("8")) {
            findViewById(R.id.card_type).setVisibility(View.VISIBLE);
            findViewById(R.id.card_num_rl).setVisibility(View.GONE);
            findViewById(R.id.card_name).setVisibility(View.VISIBLE);
            findViewById(R.id.name_line).setVisibility(View.VISIBLE);
            findViewById(R.id.identity_card).setVisibility(View.VISIBLE);
            findViewById(R.id.identity_card_line).setVisibility(View.VISIBLE);
            findViewById(R.id.mobile_phone).setVisibility(View.VISIBLE);
            // An empty reserved name hides the name field; otherwise the hint shows the name
            // without its first character after the dot string.
            if (TextUtils.isEmpty(reservationInfo.getCardName())) {
                findViewById(R.id.input_card_name).setVisibility(View.GONE);
            } else {
                ((EditText) findViewById(R.id.input_card_name)).setHint(LibApplication.getStringRes(R.string.dot) + reservationInfo.getCardName().substring(1) + LibApplication.getStringRes(R.string.name_txt));
            }
        }

        // Characters from index 2 to the end become a clickable span opening UserPermitRules, and
        // the first two stay plain; setSpan throws if the text is shorter than two characters.
        SpannableString ss = new SpannableString(agreeTxt);
        ss.setSpan(new ColoredClickSpan(getResources().getColor(R.color.transparent), new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(FillBankCardInfoActivity.this, UserPermitRules.class));
                v.invalidate();
            }
        }), 2, agreeTxt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The same range gets the register_login_background color, and the LinkMovementMethod set
        // on the label next is what lets taps reach the click span.
        final ForegroundColorSpan fcs1 = new ForegroundColorSpan(getResources().getColor(R.color.register_login_background));
        ss.setSpan(fcs1, 2, agreeTxt.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ((TextView) findViewById(R.id.agree_txt)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.agree_txt)).setText(ss);

        // Each of the four watchers toggles its field's clear button: hidden while the text is
        // empty, visible otherwise.
        cardNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (TextUtils.isEmpty(arg0.toString())) {
                    findViewById(R.id.card_num_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.card_num_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same toggle for the holder name field and its clear button.
        cardNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (TextUtils.isEmpty(arg0.toString())) {
                    findViewById(R.id.card_name_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.card_name_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same toggle for the ID field and its clear button.
        identityCardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (TextUtils.isEmpty(arg0.toString())) {
                    findViewById(R.id.identity_card_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.identity_card_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same toggle for the phone field and its clear button.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (TextUtils.isEmpty(arg0.toString())) {
                    findViewById(R.id.mobile_phone_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.mobile_phone_clear).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Builds the managed dialog for showDialog; only id 0 yields a dialog, and any other id
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        datePickerDialog = null;
        switch (id) {
            case 0:
                // The current date from Calendar becomes the picker's starting value; it is read
                // only when the dialog is first built, because showDialog reuses it afterwards.
                calendar = Calendar.getInstance();
                datePickerDialog = new DatePickerDialog(this,
                        AlertDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {
                    /**
                     * params：view：该事件关联的组件
                     * params：myyear：当前选择的年
                     * params：monthOfYear：当前选择的月
                     * params：dayOfMonth：当前选择的日
                     */
                    @Override
                    public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
                        TextView selectDateTxt = (TextView) findViewById(R.id.select_data);
                        // monthOfYear is zero-based, so a picked month of 0 shows as "1/" followed
                        // by the year; the day is ignored, matching the hidden day wheel.
                        selectDateTxt.setText((monthOfYear + 1) + "/" + myyear);
                    }
                }, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
        return datePickerDialog;
    }

}

/*
 * Collects a phone number and a country calling code for password recovery, then opens
 * EnterSecurityCodeActivity with both. onCreate sends clicks on the country picker, the confirm
 * button and the back button to onClick. The picker opens CountryCodeActivity with request code 0,
 * and onActivityResult writes the returned code into countryCode and the two labels. On confirm,
 * isPhoneNumberValid reads and strips the input into phoneNumber, which onClick then puts into the
 * intent with countryCode. Sliding the layout away finishes the activity, just as the back button
 * does.
 */
package com.galrarel.android.hotchat.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.activity.area.CountryCodeActivity;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.setting.EnterSecurityCodeActivity;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoginRegisterHeightChangeLinearLayout;
import com.galrarel.android.hotchat.lib.widget.SildingFinishLayout;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView countryNameView;
    private TextView countryCodeView;
    private RelativeLayout countryPickerLayout;
    /**
     * Starts as "86" and changes only when the picker returns RESULT_OK, so confirming without
     * picking a country sends "86".
     */
    private String countryCode = "86";
    private String phoneNumber = "";


    /**
     * Removes every space, so "138 0013 8000" becomes "13800138000", and stores the result in
     * phoneNumber before checking it. onClick depends on that side effect, because phoneNumber is
     * only current right after this returns true; on false the user sees a toast instead.
     */
    public boolean isPhoneNumberValid() {
        EditText textView = ((EditText) findViewById(R.id.edt_search_password));
        phoneNumber = textView.getText().toString().replaceAll(" ", "");
        if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
            ToastUtils.showToast(R.string.input_phone_info);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves countryCode and both labels as they were.
        if (resultCode == BaseActivity.RESULT_OK) {
            switch (requestCode) {
                // Matches the request code 0 that onClick passes when it opens the country picker.
                case 0:
                    // The chained assignment also updates the field that onClick sends, not only
                    // the label the user sees.
                    String code = countryCode = data.getStringExtra("country_code");
                    String name = data.getStringExtra("country_english_name");
                    countryNameView.setText(name);
                    // A returned code of "44" is shown as "+ 44".
                    countryCodeView.setText("+ " + code);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ensure_security:
                if (isPhoneNumberValid()) {
                    Intent intent = new Intent();
                    // SINGLE_TOP reuses the security-code screen if it is already on top of the
                    // task instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(this, EnterSecurityCodeActivity.class);
                    intent.putExtra("lid", phoneNumber);
                    intent.putExtra("cc", countryCode);
                    // The literal "2" is passed on as given to EnterSecurityCodeActivity.
                    intent.putExtra("change_phone_number", "2");
                    startActivity(intent);
                }

                break;

            case R.id.search_password_back:
                finish();
                break;

            case R.id.choose_country_password:
                startActivityForResult(new Intent(this, CountryCodeActivity.class), 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_activity);
        countryNameView = (TextView) findViewById(R.id.tv_country_state);
        countryCodeView = (TextView) findViewById(R.id.tv_password_code);
        countryPickerLayout = (RelativeLayout) findViewById(R.id.choose_country_password);
        countryPickerLayout.setOnClickListener(this);
        findViewById(R.id.tv_ensure_security).setOnClickListener(this);
        findViewById(R.id.search_password_back).setOnClickListener(this);
        EditText textView = (EditText) findViewById(R.id.edt_search_password);
        textView.setHint(LibApplication.getStringRes(R.string.input_phone_number));

        LoginRegisterHeightChangeLinearLayout contentLayout = (LoginRegisterHeightChangeLinearLayout) findViewById(R.id.activity_forget_password);
        contentLayout.setHeightChangeListener(new LoginRegisterHeightChangeLinearLayout.HeightChangeListener() {
            @Override
            public void onHeightDecreased() {

            }

            @Override
            public void onHeightIncreased() {

            }
        });


        //滑动返回
        SildingFinishLayout sildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        sildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {
            @Override
            public void onSlidingFinish() {
                finish();
            }
        });
        sildingFinishLayout.setTouchView(sildingFinishLayout);
    }
}

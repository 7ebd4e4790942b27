/*
 * Lets the signed-in user enter a new phone number and country code, requests a binding
 * verification code for it, and on success opens EnterSecurityCodeActivity to finish the change.
 * onCreate wires the clickable views and builds the loading dialog. The confirm click runs
 * isPhoneInputValid, which stores the cleaned number in phoneNumber, then shows the dialog and
 * calls sendVerifyCode, whose callbacks dismiss it. The country picker returns through
 * onActivityResult with request code 0, updating countryCode, the two labels and RegisterData.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.activity.area.CountryCodeActivity;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.register.RegisterData;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.PhoneBindApi;
import com.galrarel.android.hotchat.core.model.PbacResponse;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoadingDialog;

public class InputUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout chooseCountryLayout;
    private TextView countryNameText;
    private TextView areaCodeText;
    /**
     * Country code sent with the request; it stays "86" unless the picker returns a different one.
     */
    private String countryCode = "86";
    private String phoneNumber = "";
    private String lid = "";
    private LoadingDialog loadingDialog;


    public void sendVerifyCode(String phoneNumber, String currentNationalCode) {
        // The callback is registered through addCallback, and each handler unregisters it with
        // removeCallback once it has run.
        PhoneBindApi.genPhoneBindingAuthCode(phoneNumber, currentNationalCode).execute(addCallback(new RequestCallback() {
            public void handleSuccess(PbacResponse response) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                lid = response.getPbac();
                Intent intent = new Intent();
                intent.setClass(InputUserInfoActivity.this, EnterSecurityCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The extra named "new_lid" carries the entered phone number, and "new_cc" carries
                // the country code used for this request.
                intent.putExtra("new_lid", InputUserInfoActivity.this.phoneNumber);
                intent.putExtra("new_cc", countryCode);
                intent.putExtra("change_phone_number", "1");
                startActivity(intent);

                removeCallback(this);
            }

            public void handleFailure(PbacResponse response) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Any failure, whatever the server's reason, is reported with the same "number
                // registered" message.
                ToastUtils.showToast(R.string.mobile_number_registered);
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(BaseResponse error) {
                // The casts assume the API delivers PbacResponse objects; any other BaseResponse
                // subtype would throw ClassCastException here.
                this.handleFailure((PbacResponse) error);
            }

            @Override
            public void onRequestSuccess(BaseResponse result) {
                this.handleSuccess((PbacResponse) result);
            }
        }));
    }

    public boolean isPhoneInputValid() {
        // The field is read afresh on each call and kept in phoneNumber, which onClick then passes
        // to sendVerifyCode, so this must run before the request.
        phoneNumber = ((EditText) this.findViewById(R.id.edt_input_update)).getText().toString();
        // Only spaces are removed, so "138 0013 8000" becomes "13800138000" before PhoneUtils
        // checks it; other separators such as dashes remain.
        phoneNumber = phoneNumber.replaceAll(" ", "");
        if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
            ToastUtils.showToast(R.string.input_phone_info);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a completed pick is applied; a cancelled picker leaves the previous country in
        // place.
        if (resultCode == RESULT_OK)
        switch (requestCode) {
            // Matches the request code 0 passed when CountryCodeActivity is started from onClick.
            case 0:
                String newCountryCode = data.getStringExtra("country_code");
                String countryName = data.getStringExtra("country_name");

                this.countryCode = newCountryCode;
                countryNameText.setText(countryName);
                areaCodeText.setText("+ " + newCountryCode);
                // The chosen code is kept in countryCode for the next request and also copied to
                // RegisterData.
                RegisterData.setCountryCode(newCountryCode);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_update);

        ((EditText) findViewById(R.id.edt_input_update)).setHint(LibApplication.getStringRes(R.string.input_your_phone_number));

        ((TextView) findViewById(R.id.tv_hint_label)).setText(LibApplication.getStringFormat(R.string.next_login_using_phone, CurrentUserManager.getCurrentUser().getPhoneNumber()));

        chooseCountryLayout = (RelativeLayout) findViewById(R.id.choose_country_ensure);
        areaCodeText = (TextView) findViewById(R.id.tv_area_code);
        countryNameText = (TextView) findViewById(R.id.tv_country_ensure);


        chooseCountryLayout.setOnClickListener(this);
        findViewById(R.id.back_input).setOnClickListener(this);
        findViewById(R.id.ensure_input_update).setOnClickListener(this);

        // The dialog is created once here and reused for every request; the back key can cancel
        // it, but a touch outside cannot.
        loadingDialog = new LoadingDialog(this, LibApplication.getStringRes(R.string.request_data));

        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_input:
                finish();
                break;
            case R.id.choose_country_ensure:
                startActivityForResult(new Intent(this, CountryCodeActivity.class), 0);
                break;
            case R.id.ensure_input_update:
                if (isPhoneInputValid()) {
                    // The dialog is shown before the request starts, and both callback paths
                    // dismiss it if it is still showing.
                    loadingDialog.show();
                    sendVerifyCode(phoneNumber, countryCode);
                }
                break;
        }
    }

}

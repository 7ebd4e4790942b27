/*
 * Final registration step: asks the server to send an SMS verification code to the phone number
 * held in RegisterData, lets the user enter it, and then submits the whole registration. onCreate
 * wires the buttons and immediately calls requestAuthCode. The code field can be filled by typing,
 * by the SmsCodeListener singleton (through onCodeReceived, or a code it received in the last 60
 * seconds), or from the server response when AppConfig allows it. Submitting a six-digit code
 * calls register, which sends every RegisterData field plus the code. On success it stores the new
 * user and opens MainActivity. The system back key and both back buttons go through showExitDialog
 * instead of finishing.
 */
package com.galrarel.android.hotchat.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.MainActivity;
import com.galrarel.android.hotchat.activity.login.LoginWithPhoneNumberActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.AccountApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.LoginResponse;
import com.galrarel.android.hotchat.core.model.TokenResponse;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.Logger;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoginRegisterHeightChangeLinearLayout;
import com.galrarel.android.hotchat.server.LocationHelper;
import com.galrarel.android.hotchat.server.SmsCodeListener;
import com.galrarel.android.hotchat.widget.dialog.PromptDialog;

import java.util.regex.Pattern;

public class AuthCodeActivity extends BaseActivity implements View.OnClickListener, SmsCodeListener.SmsCodeCallback {

    /**
     * Created in onCreate with this activity; it is sent message 0 only after the server reports
     * that a code was issued.
     */
    private CountdownHandler countdownHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_code_activity);

        findViewById(R.id.btn_re_input_code).setOnClickListener(this);
        findViewById(R.id.btn_submit_code).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.code_clear).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Submit starts disabled; the TextWatcher below turns it on as soon as the field holds any
        // text.
        findViewById(R.id.btn_submit_code).setEnabled(false);
        countdownHandler = new CountdownHandler(this);
        // The request is sent as soon as the screen is built, so the user never has to ask for the
        // first code.
        requestAuthCode();
        ((TextView) findViewById(R.id.phone)).setText
                (LibApplication.getStringRes(R.string.send_info) + RegisterData.formatPhoneNumber(RegisterData.getPhoneNumber()));
        ((LoginRegisterHeightChangeLinearLayout) findViewById(R.id.input_auth_code)).
                setHeightChangeListener(new LoginRegisterHeightChangeLinearLayout.HeightChangeListener() {
                    @Override
                    public void onHeightIncreased() {
                    }

                    @Override
                    public void onHeightDecreased() {
                    }
                });

        ((TextView) findViewById(R.id.tv_input_code)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables submit, even one character; the six-digit check only
                // happens in onClick, where an invalid code is silently ignored.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById(R.id.code_clear).setVisibility(View.GONE);
                    findViewById(R.id.btn_submit_code).setEnabled(false);
                } else {
                    findViewById(R.id.code_clear).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_submit_code).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // reuse a code received within the last minute
        if (System.currentTimeMillis() - SmsCodeListener.getInstance().getTime() < 60 * 1000) {
            ((TextView) findViewById(R.id.tv_input_code)).setText(SmsCodeListener.getInstance().getCode());
        }

    }

    /**
     * Shows a cancelable progress dialog and disables the resend button for the whole request.
     * When there is no network it shows a toast, restores the button, dismisses the dialog and
     * returns without calling the server.
     */
    private void requestAuthCode() {
        ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.send_ver_code), true, true);
        findViewById(R.id.btn_re_input_code).setEnabled(false);
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showToast(R.string.no_network);
            findViewById(R.id.btn_re_input_code).setEnabled(true);
            ToastUtils.dismissProgressDialog();
            return;
        }
        // Listening starts before the API call, so an SMS that arrives before the response can
        // still reach onCodeReceived.
        SmsCodeListener.getInstance().startListening();
        AccountApi.genAuthCode(RegisterData.getCountryCode(), RegisterData.getPhoneNumber())
                .execute(addCallback(new RequestCallback() {
                    // Runs through onRequestSuccess, which casts the BaseResponse to
                    // TokenResponse.
                    public void handleSuccess(TokenResponse response) {
                        ToastUtils.dismissProgressDialog();
                        ToastUtils.showToast(R.string.ver_code_enclosed);
                        // When this AppConfig flag is set, the code from the server response is
                        // put straight into the field. That fires the TextWatcher and enables
                        // submit without any SMS.
                        if (AppConfig.isShowReceiveSmsToast()) {
                            String code = response.getAuthCode();
                            TextView input = (TextView) findViewById(R.id.tv_input_code);
                            input.setText(code);
                        }
                        // The resend button stays disabled on this path; message 0 is the only
                        // thing started here.
                        countdownHandler.sendEmptyMessage(0);
                        // Both paths end with removeCallback(this), pairing with the addCallback
                        // that wrapped this callback when the request was executed.
                        removeCallback(this);
                    }

                    public void handleFailure(TokenResponse response) {
                        ToastUtils.dismissProgressDialog();
                        // Only failure re-enables resend here, and the server's info text is
                        // appended to the failure message.
                        findViewById(R.id.btn_re_input_code).setEnabled(true);
                        ToastUtils.showToastText(LibApplication.getStringRes(R.string.get_ver_failure) + response.getInfo());
                        removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        handleFailure((TokenResponse) response);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        handleSuccess((TokenResponse) response);
                    }
                }));
    }

    /**
     * Needs exactly six ASCII digits over the whole string, because matches() must consume all of
     * the input. For example, "123456" passes, while "12345", "1234567" and " 123456" fail.
     */
    public static boolean isValidCode(String code) {
        return Pattern.compile("\\d{6}").matcher(code).matches();
    }

    /**
     * Takes a code already checked by isValidCode. It may first set an invite code from the last
     * known location, then sends the registration request with every RegisterData field plus this
     * code.
     */
    private void register(final String code) {
        ToastUtils.showProgressDialog(this, LibApplication.getStringRes(R.string.registered), true, true);

        // Three cases: with no location at all, only a log line is written; with a location but no
        // usable area code, its details are logged; otherwise its area code becomes the invite
        // code.
        if (LocationHelper.getLastLocation() == null) {
            Logger.debugToFile("register", "location fail", "register location fail");
        } else if (LocationHelper.getLastLocation().areaCode == null || LocationHelper.getLastLocation().areaCode.equals("0000")) {
            LocationHelper.LocationInfo location = LocationHelper.getLastLocation();
            StringBuilder msg = new StringBuilder();
            msg.append("latitude: ").append(location.latitude).append("\n");
            msg.append("longitude: ").append(location.longitude).append("\n");
            msg.append("country: ").append(location.countryName).append("\n");
            msg.append("province: ").append(location.adminArea).append("\n");
            msg.append("city: ").append(location.locality).append("\n");
            msg.append("county: ").append(location.subLocality).append("\n");
            msg.append("featureName: ").append(location.featureName).append("\n");
            msg.append("thoroughfareName: ").append(location.thoroughfare).append("\n");
            msg.append("subThoroughfareName: ").append(location.subThoroughfare).append("\n");
            String message = msg.toString();
            Logger.debugToFile("register", "location fail :\n" + message, "register location fail :\n" + message);
        } else {
            // Overwrites whatever invite code RegisterData already held, but only when a real area
            // code exists.
            RegisterData.setInviteCode(LocationHelper.getLastLocation().areaCode);
        }
        // The request is sent in all three location cases; when no area code was found, the invite
        // code is whatever RegisterData held before.
        AccountApi.register(RegisterData.getCountryCode(), RegisterData.getPhoneNumber(),
                RegisterData.getUserId(), RegisterData.getHashedPassword(), RegisterData.getBirthday(),
                RegisterData.getGender(), RegisterData.getInviteCode(),
                RegisterData.getNickname(), RegisterData.getVerifyCode(), code)
                .execute(addCallback(new RequestCallback() {
                    public void handleSuccess(LoginResponse response) {
                        LoginResponse.LoginData data = response.getData();
                        if (data != null) {
                            // The password comes from RegisterData, not the response, so it must
                            // be read before RegisterData.reset() below clears the registration
                            // state.
                            UserInfo userInfo = new UserInfo(data.getUserId(), RegisterData.getHashedPassword(),
                                    data.getToken(), data.getNickName(), data.getPhoto(), data.getGender(),
                                    data.getSignature(), data.getPhone(), data.getCountryCode(),
                                    data.getRegion(), data.getAya(), data.getBirthday(),
                                    data.getEmail(), data.getLevel(), data.getQrCode(), data.getCreateTime());
                            CurrentUserManager.setCurrentUser(userInfo);
                            CurrentUserManager.upsertUser(userInfo);
                            // Reset happens only after userInfo has captured everything it needs
                            // from RegisterData.
                            RegisterData.reset();
                            ToastUtils.dismissProgressDialog();
                            ToastUtils.showToast(R.string.registered_success);
                            startActivity(new Intent(AuthCodeActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            // Service login is attempted only when already connected, using the
                            // new user's short JID and the stored password.
                            if (isConnected()) {
                                getService().login(userInfo.getShortJid(), userInfo.getPassword());
                            }
                        } else {
                            // A successful response without data is reported as a registration
                            // failure, just like a failed request.
                            ToastUtils.dismissProgressDialog();
                            ToastUtils.showToast(R.string.registered_failure);
                        }
                        removeCallback(this);
                    }

                    // Failure only dismisses the dialog and shows a toast, so the user stays here
                    // and can submit again.
                    public void handleFailure(LoginResponse response) {
                        ToastUtils.dismissProgressDialog();
                        ToastUtils.showToast(R.string.registered_failure);
                        removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse response) {
                        handleFailure((LoginResponse) response);
                    }

                    @Override
                    public void onRequestSuccess(BaseResponse response) {
                        handleSuccess((LoginResponse) response);
                    }
                }));

    }

    /**
     * Back navigation from this screen always goes through this prompt; only the confirm action
     * leaves the screen.
     */
    private void showExitDialog() {
        final PromptDialog dialog = new PromptDialog(this);
        dialog.setTitle(LibApplication.getStringRes(R.string.hint));
        dialog.setPrompt(LibApplication.getStringRes(R.string.Message_slight_delay));
        dialog.setCancelText(LibApplication.getStringRes(R.string.head_cancel));
        dialog.setConfirmText(LibApplication.getStringRes(R.string.resume));
        dialog.setListener(new PromptDialog.OnPromptListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // CLEAR_TOP returns to an existing LoginWithPhoneNumberActivity in the task, if
                // there is one, and drops the registration screens stacked above it.
                Intent intent = new Intent(AuthCodeActivity.this, LoginWithPhoneNumberActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * The when and code parameters are ignored; the text is read from the SmsCodeListener
     * singleton instead.
     */
    @Override
    public void onCodeReceived(long when, String code) {
        TextView input = (TextView) findViewById(R.id.tv_input_code);
        input.setText(SmsCodeListener.getInstance().getCode());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the back key alone never finishes this activity.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            case R.id.iv_back:
                showExitDialog();
                break;
            case R.id.btn_re_input_code:
                requestAuthCode();
                break;
            case R.id.code_clear:
                ((TextView) findViewById(R.id.tv_input_code)).setText("");
                break;
            case R.id.btn_submit_code:
                // The raw field text is checked without trimming, so any surrounding whitespace
                // makes the code invalid.
                String code = ((TextView) findViewById(R.id.tv_input_code)).getText().toString();
                if (isValidCode(code)) {
                    register(code);
                }
                break;

        }
    }
}

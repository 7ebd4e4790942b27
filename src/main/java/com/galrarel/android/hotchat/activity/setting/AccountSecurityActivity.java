/*
 * Lets the user see the account number and phone, change the phone, bind or unbind an email, and
 * change the password after re-entering the current one. onResume paints the email label from the
 * status cached on the current user, then refreshes it through loadEmailStatus. Tapping the email
 * row fetches again through fetchEmailInfo, and only after that succeeds does it open the bind
 * dialog or BindingEmailActivity. Both fetches write hasCheck back into the current user. Every
 * request callback calls removeCallback on itself on both success and failure, pairing with the
 * addCallback that wrapped it.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.userinfo.ModifyPasswordActivity;
import com.galrarel.android.hotchat.core.api.AccountApi;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.EmailCheckResponse;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.crypto.Md5Util;
import com.galrarel.android.hotchat.lib.util.PhoneUtils;
import com.galrarel.android.hotchat.lib.util.NetworkUtil;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.widget.dialog.ReplyDialog;

import java.security.NoSuchAlgorithmException;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once when the activity is constructed, so a current user must already exist at that
     * point; later account changes are not picked up here.
     */
    private String accountId = CurrentUserManager.getCurrentUser().getAccount();
    private TextView emailStatusView;
    /**
     * emailAddress and emailStatus are set only when fetchEmailInfo succeeds. emailStatus starts
     * null, so bindOrEditEmail must not run before that fetch, or its equals call would throw.
     */
    private String emailAddress = null;
    LinearLayout passwordProtectLayout;
    private String emailStatus = null;

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_iya_number)).setText(CurrentUserManager.getCurrentUser().getAccount());

        ((TextView) findViewById(R.id.tv_iya_telphone)).setText(CurrentUserManager.getCurrentUser().getPhone());
        findViewById(R.id.update_phonte_number).setOnClickListener(this);
        findViewById(R.id.update_mail_address).setOnClickListener(this);
        findViewById(R.id.ia_password_safety).setOnClickListener(this);
        emailStatusView = (TextView) findViewById(R.id.tv_iya_email);

        passwordProtectLayout = (LinearLayout) findViewById(R.id.password_protect);
        passwordProtectLayout.setOnClickListener(this);
    }

    private void loadEmailStatus() {
        AccountApi.getBindEmail(accountId).execute(addCallback(new RequestCallback<EmailCheckResponse>() {

            @Override
            public void onRequestSuccess(EmailCheckResponse data) {
                CurrentUserManager.getCurrentUser().setEmailStatus(data.getHasCheck());
                // A hasCheck of "0" shows unbound and any other value shows bound. getHasCheck
                // must not return null, or equals throws.
                if (data.getHasCheck().equals("0")) {
                    emailStatusView.setText(LibApplication.getStringRes(R.string.email_unbound));
                } else {
                    emailStatusView.setText(LibApplication.getStringRes(R.string.email_bind));
                }
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(EmailCheckResponse data) {
                ToastUtils.showToast(R.string.failure_please_again);
                removeCallback(this);
            }
        }));
    }

    /**
     * Sends the same request as loadEmailStatus, but also keeps the address and status and then
     * carries the user's tap on into bindOrEditEmail. On failure only a toast appears and no
     * dialog opens.
     */
    private void fetchEmailInfo() {
        AccountApi.getBindEmail(accountId).execute(addCallback(new RequestCallback<EmailCheckResponse>() {

            @Override
            public void onRequestSuccess(EmailCheckResponse data) {
                CurrentUserManager.getCurrentUser().setEmailStatus(data.getHasCheck());
                emailAddress = data.getEmail();
                emailStatus = data.getHasCheck();
                if (data.getHasCheck().equals("0")) {
                    emailStatusView.setText(LibApplication.getStringRes(R.string.email_unbound));
                } else {
                    emailStatusView.setText(LibApplication.getStringRes(R.string.email_bind));
                }
                bindOrEditEmail();
                removeCallback(this);
            }

            @Override
            public void onRequestFailure(EmailCheckResponse data) {
                ToastUtils.showToast(R.string.failure_please_again);
                removeCallback(this);
            }
        }));
    }

    public void bindOrEditEmail() {
        // Status "0" prompts for an address and asks the server to send a verification email. Any
        // other status opens BindingEmailActivity with the current address, so it can be shown and
        // unbound.
        if (emailStatus.equals("0")) {
            final ReplyDialog dialog = new ReplyDialog(this);
            dialog.setTitle(LibApplication.getStringRes(R.string.bind_email_address));
            dialog.setInputHint("");
            dialog.setListener(new ReplyDialog.OnReplyListener() {

                @Override
                public void onConfirm(String content) {
                    // Only an address accepted by PhoneUtils.isEmail triggers the request; any
                    // other input just shows a toast.
                    if (PhoneUtils.isEmail(content)) {

                        ToastUtils.showProgressDialog(AccountSecurityActivity.this, LibApplication
                                .getStringRes(R.string.sending_email_text), true, true);
                        AccountApi.sendEmail(accountId, content).execute(addCallback(new RequestCallback<BaseResponse>() {
                            @Override
                            public void onRequestSuccess(BaseResponse data) {
                                ToastUtils.showToast(R.string.validate_email_info);
                                ToastUtils.dismissProgressDialog();
                                removeCallback(this);
                            }

                            @Override
                            public void onRequestFailure(BaseResponse data) {
                                // A failed send only closes the progress dialog and shows no
                                // message.
                                ToastUtils.dismissProgressDialog();
                                removeCallback(this);
                            }
                        }));


                    } else {
                        ToastUtils.showToast(R.string.input_email_info);
                    }
                    // Runs after both branches, so the dialog closes whether the address was sent
                    // or rejected, and retrying means tapping the row again.
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            startActivity(new Intent(AccountSecurityActivity.this, BindingEmailActivity.class)
                    .putExtra("email_address", emailAddress));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.update_phonte_number:
                startActivity(new Intent(AccountSecurityActivity.this, InputUserInfoActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            case R.id.update_mail_address:
                // Connectivity is checked here only; the other rows open without this check.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.no_network);
                } else {
                    fetchEmailInfo();
                }
                break;
            case R.id.ia_password_safety:
                final ReplyDialog dialog = new ReplyDialog(this);
                dialog.setTitle(LibApplication.getStringRes(R.string.iya_update_passwprd));
                dialog.setFillInfo(LibApplication.getStringRes(R.string.security_data_hint));
                dialog.setInputHint(LibApplication.getStringRes(R.string.fill_passworld));
                dialog.setPasswordMode();
                dialog.setListener(new ReplyDialog.OnReplyListener() {

                    @Override
                    public void onConfirm(String content) {
                        try {
                            // The entry is hashed to an MD5 hex string and compared with the
                            // stored hash on the current user. On a match ModifyPasswordActivity
                            // starts, and this dialog is left open.
                            if (Md5Util.hexDigest(content).equals(CurrentUserManager.getCurrentUser().getPasswordHash())) {

                                startActivity(new Intent(AccountSecurityActivity.this, ModifyPasswordActivity.class));

                            } else {
                                // Empty and wrong entries differ only in the toast they show; both
                                // close the dialog.
                                if (content.equals("")) {
                                    ToastUtils.showToast(R.string.password_empty);
                                } else {
                                    ToastUtils.showToast(R.string.password_error);
                                }
                                dialog.dismiss();
                            }
                        } catch (NoSuchAlgorithmException e) {
                            // If MD5 is unavailable, the exception is only printed and the dialog
                            // stays open with no message.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached status is shown first so the label is filled while the request is in flight;
        // getEmailStatus must not be null here. loadEmailStatus then overwrites it with the
        // server's value.
        if (CurrentUserManager.getCurrentUser().getEmailStatus().equals("0")) {
            emailStatusView.setText(LibApplication.getStringRes(R.string.email_unbound));
        } else {
            emailStatusView.setText(LibApplication.getStringRes(R.string.email_bind));
        }
        loadEmailStatus();
    }

}

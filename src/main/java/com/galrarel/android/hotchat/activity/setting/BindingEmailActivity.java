/*
 * Shows the email passed in the "email_address" extra and lets the user unbind it. Unbind calls
 * AccountApi.unbindEmail for the current account. On success it shows a toast, sets the current
 * user's email status to "0" so the account security screen shows unbound when it resumes, and
 * closes. On failure the screen stays open with no message. The address field is filled in but
 * never read back.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.AccountApi;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class BindingEmailActivity extends BaseActivity implements View.OnClickListener {

    private String emailAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_email);
        findViewById(R.id.back_input_email).setOnClickListener(this);
        findViewById(R.id.unbind_potion).setOnClickListener(this);
        // Null if the extra is missing, in which case setText leaves the field empty.
        emailAddress = getIntent().getStringExtra("email_address");
        ((EditText) findViewById(R.id.edt_input_update_email)).setText(emailAddress);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_input_email:
                finish();
                break;
            case R.id.unbind_potion:
                AccountApi.unbindEmail(CurrentUserManager.getCurrentUser().getAccount()).execute(addCallback(new RequestCallback<BaseResponse>() {

                    @Override
                    public void onRequestSuccess(BaseResponse data) {
                        ToastUtils.showToast(R.string.remove_bound_ok);
                        CurrentUserManager.getCurrentUser().setEmailStatus("0");
                        finish();
                        removeCallback(this);
                    }

                    @Override
                    public void onRequestFailure(BaseResponse data) {
                        removeCallback(this);
                    }
                }));
                break;
        }

    }

}

/*
 * Edits the current user's signature. onCreate seeds the field from the "user_auto" extra and
 * shows a clear button only while the field has text. Saving sends the field through
 * AccountApi2.updateItem under the key "signature". On success the cached UserInfo is updated and
 * saved if the text differs, and the text is returned to the caller under "user_auto" with
 * RESULT_OK. On failure a toast is shown and the screen stays open.
 */
package com.galrarel.android.hotchat.activity.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.core.api.AccountApi2;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.UserInfo;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.util.ViewSizeUtils;

/**
 * Description: 修改签名页面
 */
public class ModifySignatureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the launching intent after onCreate and is replaced by the result intent when the
     * screen finishes with a result.
     */
    private Intent intent;

    // 向服务器提交数据 跟新数据
    private void updateSignature() {

        // The text is sent untrimmed and without an emptiness check, so an empty signature, or one
        // made only of spaces, is submitted as is.
        AccountApi2.updateItem(CurrentUserManager.getCurrentUser().getUserId(), "signature",
                ((EditText) findViewById(R.id.update_user_info_et_auto)).getText().toString(),
                CurrentUserManager.getCurrentUser().getToken()).execute(addCallback(new RequestCallback<BaseResponse>() {

            @Override
            public void onRequestSuccess(BaseResponse result) {
                removeCallback(this);
                ToastUtils.showToast(R.string.update_success);
                // 更新本地缓存的UserInfo的签名
                boolean updated = false;
                UserInfo userInfo = CurrentUserManager.getCurrentUser();
                // The text is compared and stored without trimming, matching what was sent; an
                // unchanged signature skips both CurrentUserManager calls but still returns a
                // result.
                if (!TextUtils.equals(((EditText) findViewById(R.id.update_user_info_et_auto)).getText().toString(),
                        userInfo.getSignature())) {
                    updated = true;
                    userInfo.setSignature(((EditText) findViewById(R.id.update_user_info_et_auto)).getText().toString());
                }
                if (updated) {
                    CurrentUserManager.setCurrentUser(userInfo);
                    CurrentUserManager.upsertUser(userInfo);
                }
                finishWithResult();
            }

            @Override
            public void onRequestFailure(BaseResponse result) {
                removeCallback(this);
                ToastUtils.showToast(R.string.update_fail);
            }
        }));

    }

    private void finishWithResult() {
        intent = new Intent();
        // Returned untrimmed under the same key the screen reads when it is launched.
        intent.putExtra("user_auto", ((EditText) findViewById(R.id.update_user_info_et_auto)).getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.update_user_info_btn_auto_save:
                updateSignature();
                break;
            case R.id.signature_clear:
                ((EditText) findViewById(R.id.update_user_info_et_auto)).setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_auto_activity);
        intent = getIntent();
        String signature = intent.getStringExtra("user_auto");
        // A null or empty extra hides the clear button from the start, and setText below then
        // shows an empty field.
        if (TextUtils.isEmpty(signature)) {
            findViewById(R.id.signature_clear).setVisibility(View.GONE);
        } else {
            findViewById(R.id.signature_clear).setVisibility(View.VISIBLE);
        }
        ((EditText) findViewById(R.id.update_user_info_et_auto)).setText(signature);
        ViewSizeUtils.moveCursorToEnd(((EditText) findViewById(R.id.update_user_info_et_auto)));
        findViewById(R.id.update_user_info_btn_auto_save).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        findViewById(R.id.signature_clear).setOnClickListener(this);

        ((EditText) findViewById(R.id.update_user_info_et_auto)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every change, so the clear button's visibility follows whether the
                // field holds any text, spaces included.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById(R.id.signature_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.signature_clear).setVisibility(View.VISIBLE);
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

}

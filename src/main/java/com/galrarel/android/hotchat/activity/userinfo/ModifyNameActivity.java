/*
 * Edits the current user's nickname. onCreate seeds the field from the "user_name" extra and keeps
 * a clear button visible only while the field has text. Saving rejects a name that is blank after
 * trimming; otherwise it sends the name through AccountApi2.updateItem under the key "nn" with the
 * current user's id and token. On success the cached UserInfo is updated and saved when the name
 * differs, and the trimmed name is returned to the caller with RESULT_OK. On failure only a toast
 * is shown and the screen stays open.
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
 * Description: 修改昵称页面
 */
public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the launching intent after onCreate and is replaced by the result intent in
     * finishWithResult.
     */
    private Intent intent;
    /**
     * The initial nickname from the extra; it may be null or empty, and in that case the clear
     * button starts hidden.
     */
    private String  userName;

    // 向服务器提交数据 跟新数据
    private void updateNickname() {

        AccountApi2.updateItem(CurrentUserManager.getCurrentUser().getUserId(), "nn",
                ((EditText) findViewById(R.id.update_user_info_et_name)).getText().toString().trim(),
                CurrentUserManager.getCurrentUser().getToken()).execute(addCallback(new RequestCallback<BaseResponse>() {

            @Override
            public void onRequestSuccess(BaseResponse result) {
                removeCallback(this);
                ToastUtils.showToast(R.string.modify_my_nick_success);
                // 更新本地缓存的UserInfo的昵称
                boolean updated = false;
                UserInfo userInfo = CurrentUserManager.getCurrentUser();
                // The field is read again when the response arrives and is trimmed the same way as
                // when it was sent; only a real difference marks the user as updated.
                if (!TextUtils.equals(((EditText) findViewById(R.id.update_user_info_et_name)).getText().toString().trim(),
                        userInfo.getNickname())) {
                    updated = true;
                    userInfo.setNickname(((EditText) findViewById(R.id.update_user_info_et_name)).getText().toString().trim());
                }
                if (updated) {
                    // Both CurrentUserManager calls run only when the name changed, but a result
                    // is returned either way.
                    CurrentUserManager.setCurrentUser(userInfo);
                    CurrentUserManager.upsertUser(userInfo);
                }
                finishWithResult();
            }

            @Override
            public void onRequestFailure(BaseResponse result) {
                removeCallback(this);
                ToastUtils.showToast(R.string.modify_my_nick_failure);
            }
        }));

    }

    private void finishWithResult() {
        intent = new Intent();
        // The caller receives the trimmed text under "user_name", the same key this screen reads
        // its input from.
        intent.putExtra("user_name", ((EditText) findViewById(R.id.update_user_info_et_name)).getText().toString().trim());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.update_user_info_btn_name_save:
                // A name that is empty after trimming, such as three spaces, shows a toast and
                // sends nothing.
                if (TextUtils.isEmpty(((EditText) findViewById(R.id.update_user_info_et_name)).getText()
                        .toString()
                        .trim())) {
                    ToastUtils.showToast(R.string.name_not_null);
                    return;
                }
                updateNickname();
                break;
            case R.id.name_clear:
                ((EditText) findViewById(R.id.update_user_info_et_name)).setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_name_activity);
        intent = getIntent();
        userName = intent.getStringExtra("user_name");
        if (TextUtils.isEmpty(userName)) {
            findViewById(R.id.name_clear).setVisibility(View.GONE);
        } else {
            findViewById(R.id.name_clear).setVisibility(View.VISIBLE);
        }
        ((EditText) findViewById(R.id.update_user_info_et_name)).setText(userName);
        ViewSizeUtils.moveCursorToEnd(((EditText) findViewById(R.id.update_user_info_et_name)));
        findViewById(R.id.update_user_info_btn_name_save).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.name_clear).setOnClickListener(this);

        ((EditText) findViewById(R.id.update_user_info_et_name)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so emptying the field by typing or with the clear button
                // hides the button, and typing a first character shows it again.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById(R.id.name_clear).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.name_clear).setVisibility(View.VISIBLE);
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

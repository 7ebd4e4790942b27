/*
 * Main settings page: shows the current user's avatar, nickname and number, and opens each row's
 * own settings screen. The exit row opens ExitConfirmPopup. One of its choices logs out and
 * returns to login, and the other quits the whole app. In both cases the popup is dismissed after
 * the action runs.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarel.android.hotchat.IYaApplication;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.activity.login.LoginActivity;
import com.galrarel.android.hotchat.activity.safe_chat.SafeChatRegistry;
import com.galrarel.android.hotchat.activity.userinfo.UserInfoActivity;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        findViewById(R.id.exit_account).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.set_mine).setOnClickListener(this);
        findViewById(R.id.set_account_securit).setOnClickListener(this);
        findViewById(R.id.set_msg_notificaton).setOnClickListener(this);
        findViewById(R.id.set_privacy).setOnClickListener(this);
        findViewById(R.id.set_general).setOnClickListener(this);
        findViewById(R.id.about_iya).setOnClickListener(this);
        findViewById(R.id.invitation_code).setOnClickListener(this);
    }

    /**
     * Profile fields are reloaded on every resume, so values changed elsewhere show when the user
     * comes back. Gender "1" selects the female placeholder; any other value, including null,
     * selects the male one. The literal-first equals makes the null case safe. The avatar is
     * requested at 35 dp converted to pixels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ("1".equals(CurrentUserManager.getCurrentUser().getGender())) {
            CurrentUserManager.loadCurrentUserAvatar((ImageView) findViewById(R.id.photo), ScreenUtils.dpToPx(35.0F), R.drawable.icon_women_default);
        } else {
            CurrentUserManager.loadCurrentUserAvatar((ImageView) findViewById(R.id.photo), ScreenUtils.dpToPx(35.0F), R.drawable.icon_man_default);
        }
        ((TextView) findViewById(R.id.name)).setText(CurrentUserManager.getCurrentUser().getNickname());
        ((TextView) findViewById(R.id.rexinNum)).setText(CurrentUserManager.getCurrentUser().getRexinNum());
    }

    private void showExitDialog() {
        // The popup does not dismiss itself for these buttons, so each handler calls
        // popup.dismiss() after its action.
        ExitConfirmPopup exitConfirmPopup = new ExitConfirmPopup(SettingActivity.this, new ExitConfirmPopup.ExitConfirmListener() {

            @Override
            public void onCancel(ExitConfirmPopup popup) {
                exitApp();
                popup.dismiss();
            }

            @Override
            public void onExitLogin(ExitConfirmPopup popup) {
                logout();
                popup.dismiss();
            }
        });
        // The activity's content view serves as the anchor for the popup.
        exitConfirmPopup.showFullWidthDropDown(getContentView());
    }

    /**
     * 退出APP
     */
    private void exitApp() {
        IYaApplication.getInstance().exit();
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Order: the user is cleared, all stacked activities are finished, the service connection
        // is dropped, and SafeChatRegistry sessions are cleared. Only then is the login screen
        // started.
        CurrentUserManager.clearCurrentUser();
        ActivityStack.getInstance().finishAll();
        getService().disconnect();
        SafeChatRegistry.clearSessions();
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    public void onClick(View v) {
        // Every screen here is opened with FLAG_ACTIVITY_SINGLE_TOP, so no second copy is created
        // when the target is already on top.
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.set_mine:
            startActivity(new Intent(this, UserInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;
        case R.id.invitation_code:
            startActivity(new Intent(this, InvitationCodeAcitivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;
        case R.id.set_account_securit:
            startActivity(new Intent(this, AccountSecurityActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;
        case R.id.set_msg_notificaton:
            startActivity(new Intent(this, MessageNotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;
        case R.id.set_privacy:
            startActivity(new Intent(this, PrivacyActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;
        case R.id.set_general:
            Intent intent = new Intent(this, GeneralActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            break;
        case R.id.about_iya:
            startActivity(new Intent(this, AboutIyaActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;
        // Logout and app exit happen only through the popup's buttons, never directly from this
        // row.
        case R.id.exit_account:
            showExitDialog();
            break;
        default:
            break;

        }
    }

}

/*
 * Shows the About screen. onCreate inflates the layout, and init routes taps on six views to one
 * switch. That switch closes the screen, opens help or feedback pages, launches the app market,
 * starts a version check, or leads to TestActivity. A tap on the icon opens TestActivity at once
 * when AppConfig allows it. Otherwise the taps are counted in clickCount and lastClickTime, and a
 * password is asked for once enough rapid taps have come in.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.MarketLauncher;
import com.galrarel.android.hotchat.server.VersionChecker;
import com.galrarel.android.hotchat.test.TestActivity;

public class AboutIyaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Count of consecutive icon taps that each came within 500 ms of the previous one. A slow tap
     * resets it to 0, and so does opening the password dialog.
     */
    private int clickCount;
    /**
     * Epoch milliseconds of the last counted icon tap. It starts at 0, so the first tap after the
     * screen opens always counts as slow.
     */
    private long lastClickTime;

    private void init() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_function_introduction).setOnClickListener(this);
        findViewById(R.id.tv_grade).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_check_version).setOnClickListener(this);
        findViewById(R.id.rexinIcon).setOnClickListener(this);
    }

    // Password prompt guarding the hidden test screen
    private void showPasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("input password!");

        // The typed text is trimmed before the comparison, so surrounding spaces are ignored. A
        // wrong entry just closes the dialog and opens nothing.
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if ("YOUR_TEST_PASSWORD".equals(input.getText().toString().trim())) {
                    startActivity(new Intent(getApplicationContext(), TestActivity.class));
                }
            }
        });

        builder.show();

    }

    private void onGradeHook() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.rexinIcon: {
                if (AppConfig.isEnableEnterTestActivity()) {
                    startActivity(new Intent(this, TestActivity.class));
                } else {
                    // Trace from idle: tap 1 resets the count to 0. Taps 2 to 10, each within 500
                    // ms, raise it to 9. Tap 11 takes the else branch whatever its delay, which
                    // clears the count and shows the dialog.
                    if (clickCount < 9) {
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - lastClickTime < 500) {
                            clickCount++;
                        } else {
                            clickCount = 0;
                        }
                        lastClickTime = currentTime;
                    } else {
                        clickCount = 0;
                        showPasswordDialog();
                    }
                }
            }

            break;
            // This entry and the feedback entry both open HelpFeedbackActivity and differ only in
            // the help_feedback extra. SINGLE_TOP reuses an instance already on top of the task
            // instead of stacking a copy.
            case R.id.tv_function_introduction:
                // 功能介绍
                startActivity(new Intent(this, HelpFeedbackActivity.class).putExtra("help_feedback", "5").addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;

            case R.id.tv_feedback:
                startActivity(new Intent(this, HelpFeedbackActivity.class).putExtra("help_feedback", "2").addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;

            case R.id.tv_grade:
                // 为我们评分
                MarketLauncher.openMarket(this);
                onGradeHook();
                break;

            // The whole check is handed to the VersionChecker singleton, with this activity passed
            // in.
            case R.id.tv_check_version:
                // 检测新版本
                VersionChecker.getInstance().checkVersion(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regard_iya);
        init();
    }
}

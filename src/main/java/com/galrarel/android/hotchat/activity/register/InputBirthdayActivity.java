/*
 * Registration step that collects a birthday. It shows a placeholder date, and tapping the label
 * opens a date picker set to 1 January 1990. An accepted date is shown on screen and stored in
 * RegisterData as an eight-character yyyyMMdd string. Dates later than one year before today are
 * refused with a toast. Next opens InputSexActivity; the back buttons, the system back key and a
 * completed slide gesture close the screen.
 */
package com.galrarel.android.hotchat.activity.register;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.ToastUtils;
import com.galrarel.android.hotchat.lib.widget.LoginRegisterHeightChangeLinearLayout;
import com.galrarel.android.hotchat.lib.widget.SildingFinishLayout;
import com.galrarel.android.hotchat.widget.dialog.NonStoppingDatePickerDialog;

import java.util.Calendar;

public class InputBirthdayActivity extends BaseActivity implements View.OnClickListener {

    private LoginRegisterHeightChangeLinearLayout birthLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_brithday_activity);
        ((TextView) findViewById(R.id.tv_info_birth)).setText("1910" + LibApplication.getStringRes(R.string.regist_line) + "01" + LibApplication.getStringRes(R.string.regist_line) + "01");
        findViewById(R.id.tv_info_birth).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        birthLayout = (LoginRegisterHeightChangeLinearLayout) findViewById(R.id.input_birth);
        birthLayout.setHeightChangeListener(new LoginRegisterHeightChangeLinearLayout.HeightChangeListener() {
            @Override
            public void onHeightIncreased() {

            }

            @Override
            public void onHeightDecreased() {

            }
        });
        SildingFinishLayout mSlidingLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        mSlidingLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSlidingFinishListener() {

            @Override
            public void onSlidingFinish() {
                InputBirthdayActivity.this.finish();
            }
        });
        // Slide detection is tied to the birthday layout, and a completed slide finishes the
        // activity.
        mSlidingLayout.setTouchView(findViewById(R.id.layout_brithday));
    }

    private void showDatePicker() {
        // Month arguments are zero-based, matching Calendar.MONTH, so 1990, 0, 1 opens on 1
        // January 1990.
        new NonStoppingDatePickerDialog(this, 2, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // dates less than one year before today are rejected
                if (year > Calendar.getInstance().get(Calendar.YEAR) - 1) {
                    ToastUtils.showToast(R.string.five_years_old);
                } else if (year == Calendar.getInstance().get(Calendar.YEAR) - 1) {
                    // Only the previous calendar year needs month and day checks. For example, if
                    // today is month index 5, day 10, then picking last year's month 5, day 11 is
                    // refused, while day 10 or month 4 is accepted.
                    if (monthOfYear > Calendar.getInstance().get(Calendar.MONTH)) {
                        ToastUtils.showToast(R.string.five_years_old);
                    } else if (monthOfYear == Calendar.getInstance().get(Calendar.MONTH) && dayOfMonth > Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                        ToastUtils.showToast(R.string.five_years_old);
                    } else {
                        ((TextView) findViewById(R.id.tv_info_birth)).setText(year + LibApplication.getStringRes(R.string.regist_line) + (monthOfYear + 1) + LibApplication.getStringRes(R.string.regist_line) + dayOfMonth);
                        // For 1990, month index 0, day 5, this stores "19900105", while the label
                        // above shows 1990, a separator, 1, a separator, 5 with no padding.
                        RegisterData.setBirthday(String.valueOf(year) + padTwoDigits(String.valueOf(monthOfYear + 1)) + padTwoDigits(String.valueOf(dayOfMonth)));
                    }
                } else {
                    ((TextView) findViewById(R.id.tv_info_birth)).setText(year + LibApplication.getStringRes(R.string.regist_line) + (monthOfYear + 1) + LibApplication.getStringRes(R.string.regist_line) + dayOfMonth);
                    // Any year more than one year back is accepted without checking the month or
                    // day.
                    RegisterData.setBirthday(String.valueOf(year) + padTwoDigits(String.valueOf(monthOfYear + 1)) + padTwoDigits(String.valueOf(dayOfMonth)));
                }
            }
        }, 1990, 0, 1).show();
    }


    /**
     * Left-pads a one-character string with "0" and returns a two-character string unchanged; for
     * any other length it returns null. Callers pass months 1–12 and days 1–31, so they always get
     * two characters back.
     */
    public static String padTwoDigits(String number) {
        String str = null;
        if (number.length() == 1) {
            str = "0" + number;
        }
        if (number.length() == 2) {
            str = number;
        }
        return str;
    }

    @Override
    public void onBackPressed() {
        // super finishes as usual, and the override then replaces the exit animation with a slide
        // to the right.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.base_slide_right_out);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_info_birth:
                showDatePicker();
                break;
            case R.id.btn_next:
                // SINGLE_TOP reuses InputSexActivity if it is already on top, and the matching
                // slide animation follows.
                startActivity(new Intent(this, InputSexActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                break;
            case R.id.back:
                this.finish();
                break;
            case R.id.iv_back:
                this.finish();
                break;
        }
    }
}

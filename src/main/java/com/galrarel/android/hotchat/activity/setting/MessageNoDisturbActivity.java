/*
 * Edits the do-not-disturb window for message notifications. A toggle records in OpenItemStore
 * whether the time range applies, and two rows open a time picker for its start and end. Times are
 * saved as "hour|minute" strings, the start through SettingAttribute.saveRingtoneUri and the end
 * through saveWallpaperPath, and loaded back in onCreate. Both the restored text and the picker's
 * result are built from formatHourLabel plus a two-digit minute. pickerType, set by the row
 * clicked, tells TimePickerFragment which of the two to update.
 */
package com.galrarel.android.hotchat.activity.setting;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;
import com.galrarel.android.hotchat.core.cache2.OpenItemStore;
import com.galrarel.android.hotchat.core.cache2.SettingAttribute;
import com.galrarel.android.hotchat.lib.LibApplication;

import java.util.Calendar;

public class MessageNoDisturbActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 1 selects the start time and 2 the end time; the value is copied into the fragment when the
     * picker is shown.
     */
    private int pickerType = 1;
    private LinearLayout timeRangeToggle;
    private TextView endTimeText;
    private RelativeLayout startClockLayout;

    private LinearLayout endClockLayout;
    private TextView startTimeText;


    /**
     * Returns a period label plus the hour and a trailing ":", and callers append the minutes.
     * Bands: 7-9 morning with a leading "0", 10-11 morning, 12-18 afternoon, 19-24 night,
     * everything else madrugada. For example, 8 gives the morning label + "08:", and 21 gives the
     * night label + "21:".
     */
    public static String formatHourLabel(int hour) {

        if (hour >= 7 && hour < 10) {
            return LibApplication.getStringRes(R.string.antemeridiem) + "0" + hour + ":";
        }
        // Hours 0-6 reach here and get the madrugada label without zero padding, so 5 gives
        // madrugada + "5:"; values above 24 also end up with the madrugada label.
        if (hour < 10 || hour > 18) {
            if (hour > 18 && hour <= 24) {
                return LibApplication.getStringRes(R.string.night) + hour + ":";
            }
            return LibApplication.getStringRes(R.string.madrugada) + hour + ":";
        }
        // Only hours 10-18 get this far, so this splits 10-11 (morning) from 12-18 (afternoon).
        if (hour >= 10 && hour < 12) {
            return LibApplication.getStringRes(R.string.antemeridiem) + hour + ":";
        }
        return LibApplication.getStringRes(R.string.afternoon) + hour + ":";
    }

    public void updateTimeRangeVisibility() {
        // The start and end rows are shown only while the range key is present in OpenItemStore.
        if (OpenItemStore.contains("set_not_remind_msg_time_range")) {
            startClockLayout.setVisibility(View.VISIBLE);
            endClockLayout.setVisibility(View.VISIBLE);
        } else {
            startClockLayout.setVisibility(View.GONE);
            endClockLayout.setVisibility(View.GONE);
        }
    }

    public void showTimePicker() {
        TimePickerFragment timePicker = new TimePickerFragment();
        // The fragment gets the current pickerType and both labels before it is shown, because
        // onTimeSet writes into whichever label that type names.
        timePicker.setPickerTargets(pickerType, startTimeText, endTimeText);
        timePicker.show(this.getFragmentManager(), "timePicker");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_disturb:
                finish();
                break;
            case R.id.layout_select_time:
                // Flips the key, then refreshes the rows and the toggle's selected state from the
                // store so the view matches what was saved.
                if (OpenItemStore.contains("set_not_remind_msg_time_range")) {
                    OpenItemStore.remove("set_not_remind_msg_time_range");
                } else {
                    OpenItemStore.add("set_not_remind_msg_time_range");
                }
                updateTimeRangeVisibility();
                view.setSelected(OpenItemStore.contains("set_not_remind_msg_time_range"));
                break;
            case R.id.start_clock_disturb:
                pickerType = 1;
                showTimePicker();
                break;
            case R.id.end_clock_disturb:
                pickerType = 2;
                showTimePicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_no_disturb);


        findViewById(R.id.back_disturb).setOnClickListener(this);
        findViewById(R.id.start_clock_disturb).setOnClickListener(this);
        findViewById(R.id.end_clock_disturb).setOnClickListener(this);

        timeRangeToggle = (LinearLayout) findViewById(R.id.layout_select_time);

        startClockLayout = (RelativeLayout) findViewById(R.id.start_clock_disturb);
        endClockLayout = (LinearLayout) findViewById(R.id.end_clock_disturb);
        startTimeText = (TextView) findViewById(R.id.tv_check_open);
        endTimeText = (TextView) findViewById(R.id.tv_check_close);

        // Stored times have the form "hour|minute"
        if (SettingAttribute.loadRingtoneUri() != null) {
            // Reached only when loadRingtoneUri returned a stored start time; otherwise the label
            // keeps the layout's default text.
            String times = SettingAttribute.loadRingtoneUri();
            String[] time = times.split("\\|");

            String minute = time[1];
            // Pads the minute to two digits: "0" becomes "00", "5" becomes "05" and "30" stays as
            // it is, so a stored "21|5" displays as the night label + "21:05".
            if (minute.equals("0")) {
                minute = minute + "0";
            } else if (Integer.parseInt(minute) < 10) {
                minute = "0" + minute;
            }
            startTimeText.setText(formatHourLabel(Integer.parseInt(time[0])) + minute);
        }
        // Same parsing for the end time, which is stored through saveWallpaperPath.
        if (SettingAttribute.loadWallpaperPath() != null) {
            String times = SettingAttribute.loadWallpaperPath();
            String[] time = times.split("\\|");
            String minute = time[1];
            if (minute.equals("0")) {
                minute = minute + "0";
            } else if (Integer.parseInt(minute) < 10) {
                minute = "0" + minute;
            }
            endTimeText.setText(formatHourLabel(Integer.parseInt(time[0])) + minute);
        }

        timeRangeToggle.setOnClickListener(this);
        endClockLayout.setOnClickListener(this);

        // Restores the toggle state and row visibility from OpenItemStore each time the activity
        // is created.
        timeRangeToggle.setSelected(OpenItemStore.contains("set_not_remind_msg_time_range"));
        updateTimeRangeVisibility();
    }

    /**
     * A dialog fragment wrapping TimePickerDialog. setPickerTargets must be called before show,
     * because onTimeSet saves and writes through the fields it sets.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        int pickerType;
        TextView startTimeView;
        TextView endTimeView;

        public void setPickerTargets(int pickerType, TextView startTimeView, TextView endTimeView) {

            this.pickerType = pickerType;
            this.startTimeView = startTimeView;
            this.endTimeView = endTimeView;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Opens at the current hour and minute, in 24-hour mode when the device uses it.
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay,
                              int minute) {

            // Saves "hourOfDay|minute" with the minute unpadded, matching what onCreate parses,
            // and writes the label with a padded minute, so 7:05 shows as the morning label +
            // "07:05". Any pickerType other than 1 or 2 changes nothing.
            if (pickerType == 1) {
                SettingAttribute.saveRingtoneUri(hourOfDay + "|" + minute);
                startTimeView.setText(new StringBuilder().append(formatHourLabel(hourOfDay)).append(minute < 10 ? "0" + minute : minute).toString());

            } else if (pickerType == 2) {
                SettingAttribute.saveWallpaperPath(hourOfDay + "|" + minute);
                endTimeView.setText(new StringBuilder().append(formatHourLabel(hourOfDay)).append(minute < 10 ? "0" + minute : minute).toString());

            }

        }
    }
}

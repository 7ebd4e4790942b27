/*
 * Turns a count of seconds into an HH:MM:SS string, padding each field to two digits with
 * padTwoDigits. Zero or negative input gives 00:00:00, and 100 hours or more is capped at
 * 99:59:59.
 */
package com.galrarel.android.hotchat.activity.circleout.red_packets;

/**
 * 红包时间转换
 */
public class DurationFormatter {
    public static String formatDuration(int seconds) {
        String output = "00:00:00";
        if (seconds <= 0) return output;

        int min = seconds / 60;
        if (min < 60) {
            int sec = seconds % 60;
            output = "00:" + padTwoDigits(min) + ":" + padTwoDigits(sec);
        } else {
            int hour = min / 60;
            if (hour > 99) return "99:59:59";
            min = min % 60;
            // Seconds left after whole hours and minutes. For example, 3725 gives min 62, so hour
            // 1 and min 2, then sec 3725-3600-120=5, which prints 01:02:05.
            int sec = seconds - hour * 3600 - min * 60;
            output = padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" +
                    padTwoDigits(sec);
        }
        return output;
    }

    public static String padTwoDigits(int value) {
        return value >= 0 && value < 10 ? "0" + Integer.toString(value) : "" + value;
    }
}

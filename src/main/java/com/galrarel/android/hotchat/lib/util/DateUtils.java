/*
 * Turns timestamps into date strings in the device's default zone and maps Calendar weekday
 * numbers to weekday names from the app's string resources. The seconds-based formatDate is the
 * one shared format that getTodayDate and getYesterdayDate both go through.
 */
package com.galrarel.android.hotchat.lib.util;

import android.content.Context;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * Takes Calendar.DAY_OF_WEEK numbering, where 1 is Sunday and 7 is Saturday; any value outside
	 * 2..7, including 1, yields Sunday.
	 */
	public static String getWeekdayName(int weekday) {
		Context context = LibApplication.getInstance();
		String weekdayName;
		switch (weekday) {
			case 2:
				weekdayName = context.getString(R.string.monday1);
				break;
			case 3:
				weekdayName = context.getString(R.string.tuesday1);
				break;
			case 4:
				weekdayName = context.getString(R.string.wednesday1);
				break;
			case 5:
				weekdayName = context.getString(R.string.thursday1);
				break;
			case 6:
				weekdayName = context.getString(R.string.friday1);
				break;
			case 7:
				weekdayName = context.getString(R.string.saturday1);
				break;
			case 1:
			default:
				weekdayName = context.getString(R.string.sunday1);
				break;
		}
		return weekdayName;
	}

	public static String formatDate(String parttern,long timestamp) {
		// A new formatter is built on each call with the default locale and time zone, so the same
		// timestamp can give a different day on devices in other zones.
		SimpleDateFormat sdf=new SimpleDateFormat(parttern);//设置日期格式
		return sdf.format(new Date(timestamp));
	}

	/**
	 * The day of the timestamp (seconds, as a notice carries it) as yyyy-MM-dd, the form
	 * getTodayDate and getYesterdayDate use, so the three compare as text.
	 */
	public static String formatDate(long timestamp) {
		return formatDate("yyyy-MM-dd", timestamp * 1000);
	}

	public static String getTodayDate() {
		// Divides by 1000 because formatDate(long) expects seconds and multiplies back, dropping
		// only the sub-second part.
		return formatDate(System.currentTimeMillis() / 1000);
	}

	public static String getYesterdayDate() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so on March 1 this gives the last day of
		// February.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return formatDate(calendar.getTimeInMillis() / 1000);
	}

}

/*
 * Turns a millisecond timestamp into ready-made date and time strings that the getters return.
 * setTimestamp computes all of them at once, so every string stays null until it is called. Fields
 * are read in the device's default time zone, and the year, month and day labels come from string
 * resources, so output depends on the zone and the app language.
 */
package com.galrarel.android.hotchat.core.model;

import android.content.Context;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.CoreApplication;
import com.galrarel.android.hotchat.lib.util.DateUtils;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;

import java.io.Serializable;
import java.util.Calendar;

/**
 * record time related info
 *
 */
public class TimeInfo implements Serializable {

	/**
	 * Milliseconds since the epoch, as last given to setTimestamp.
	 */
	private long timestamp;
	
	private String year;
	private String fullDateTime;
	private String shortDateTime;
	private String shortDate;
	private String chineseDate;
	private String time;
	private String isoDate;
	
	private int dayOfMonth;
	private String month;
	private String weekday;
	
	public TimeInfo() {
		
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		
		// Calendar.getInstance uses the default time zone and locale, so the same timestamp can
		// give different fields on different devices.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		
		int nativeYear = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so March (2) becomes 3 before formatting.
		String nativeMonth = NumberFormatter.lastDigits(calendar.get(Calendar.MONTH) + 1, 2);
		String nativeDay = NumberFormatter.lastDigits(calendar.get(Calendar.DAY_OF_MONTH), 2);
		String nativeHour = NumberFormatter.lastDigits(calendar.get(Calendar.HOUR_OF_DAY), 2);
		String nativeMinute = NumberFormatter.lastDigits(calendar.get(Calendar.MINUTE), 2);
		int nativeWeekday = calendar.get(Calendar.DAY_OF_WEEK);
		Context ctx = CoreApplication.getInstance();
		
		year = nativeYear + "";
		// Full form: year, month, day with resource labels, then hour:minute; shortDateTime drops
		// the year.
		fullDateTime = nativeYear + ctx.getString(R.string.year) + nativeMonth + ctx.getString(R.string.month) + nativeDay + ctx.getString(R.string.day) + " " + nativeHour + ":" + nativeMinute;
		shortDateTime = nativeMonth + ctx.getString(R.string.month) + nativeDay + ctx.getString(R.string.day) + " " + nativeHour + ":" + nativeMinute;
		shortDate = nativeMonth + "-" + nativeDay;
		chineseDate = nativeMonth + ctx.getString(R.string.month) + nativeDay + ctx.getString(R.string.day);
		time = nativeHour + ":" + nativeMinute;
		// Joins year, month and day with hyphens.
		isoDate = nativeYear + "-" + nativeMonth + "-" + nativeDay;
		
		month = nativeMonth;
		// The day string is parsed back into an int.
		dayOfMonth = Integer.parseInt(nativeDay);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); DateUtils turns it into a name.
		weekday = DateUtils.getWeekdayName(nativeWeekday);
		
	}

	public String getYear() {
		return year;
	}

	public String getFullDateTime() {
		return fullDateTime;
	}

	public String getShortDateTime() {
		return shortDateTime;
	}

	public String getShortDate() {
		return shortDate;
	}

	public String getChineseDate() {
		return chineseDate;
	}

	public String getTime() {
		return time;
	}

	public String getIsoDate() {
		return isoDate;
	}
	
}

/*
 * Turns a birth date string of the form yyyyMMdd or yyyyMM into an age in whole years, returned as
 * text, and returns "1" when the input is empty or cannot be parsed.
 */
package com.galrarel.android.hotchat.lib.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AgeUtils {

	@SuppressLint("SimpleDateFormat")
	public static String calculateAgeYears(String dateString) {
		if(TextUtils.isEmpty(dateString))  {
			return "1";
		} else  {
			SimpleDateFormat formatter = null;
			// Any length other than 8 or 6 leaves formatter null, so the parse call throws inside
			// the try and the method returns "1".
			if(dateString.length()==8) {
				formatter = new SimpleDateFormat("yyyyMMdd");
			} else if(dateString.length()==6) {
				formatter = new SimpleDateFormat("yyyyMM"); 
			}
			Date now = new Date();
			Date birthday = null;
			try {
				birthday = formatter.parse(dateString);
			} catch (Exception e) {
			}
			if(birthday == null) {
				return "1";
			}
			// Converts elapsed milliseconds to days and then divides by 365 with integer division,
			// so a date 800 days back gives 2; abs turns a future date into a positive number.
			return Long.toString(Math.abs((now.getTime()-birthday.getTime())/(1000*60*60*24)/365));
		}
	}
}

/*
 * Converts between date strings and epoch-second strings, and fills TextViews with relative labels
 * such as hours ago or yesterday, or with a formatted date. All comparisons use the device's
 * default time zone; Locale.CHINA only affects the formatter's text. The label methods test year,
 * then month, then day of month, because each helper compares just one calendar field of now
 * against the stamp.
 */
package com.galrarel.android.hotchat.lib.util;

import android.annotation.SuppressLint;
import android.location.Location;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    
    @SuppressLint("SimpleDateFormat")
	public static String dateTimeToTimestamp(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timestamp = "";
        try {
            // Parsed in the default time zone; on a ParseException the method returns "" instead
            // of throwing.
            long temp = format.parse(time).getTime();
            timestamp = String.valueOf(temp / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The parsed value is in milliseconds, so dividing it by 1000 yields
        // seconds.
        return timestamp;
    }
    
    /**
     * Expects epoch seconds; an unparsable or "0" value leaves the TextView unchanged. Integer
     * division picks the largest whole unit: 90000 s gives 1 day, 7200 s gives 2 hours, and 59 s
     * gives the just-now label. A future stamp also gives just-now, since its negative difference
     * divides to 0 or less.
     */
    public static void setTimeAgo(String time, TextView tv_time) {
        long t = 0;
        try {
            t = Long.parseLong(time);
        } catch (NumberFormatException e) {
            t = 0;
        }
        if (t != 0) {
            long diff = System.currentTimeMillis() / 1000 - t;
           long day = diff/(3600*24);
           
           if (day>0){
        	   tv_time.setText(day+LibApplication.getStringRes(R.string.day_ago));
           }else {
        	   
        	   long  h=diff/3600;
        	   if (h>0){
        		   tv_time.setText(h+LibApplication.getStringRes(R.string.hour_ago)); 
        	   } else{
        		   long m=diff/60;
        		   if (m>0){
            		   tv_time.setText(m+LibApplication.getStringRes(R.string.minute_ago)); 
            	   } else{
            		   tv_time.setText(LibApplication.getStringRes(R.string.just));   
            	   }           
        	   }           
           }
        }
        
    }
    
    public static double distanceMeters(double startLat,double startLon, double endLat, double endLon){
		float[] results = new float[1];  
		Location.distanceBetween(startLat, startLon, endLat, endLon, results);
		// distanceBetween writes the distance in meters into results[0] as a float, widened here
		// to double.
		return results[0];
	}

	@SuppressLint("SimpleDateFormat")
	public static String dateToTimestamp(String time) {
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	    String timestamp = "";
	    try {
	        long temp = format.parse(time).getTime();
	        timestamp = String.valueOf(temp / 1000);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    // Same milliseconds-to-seconds conversion as dateTimeToTimestamp, with the time of day taken as
	    // midnight.
	    return timestamp;
	}
    
    public static void setDateLabel(String timeStamp, TextView tv_time) {
    	// An empty stamp becomes epoch 0, which lands in the earlier-year branch unless the
    	// current year matches the epoch year.
    	if (StringUtils.isEmpty(timeStamp)) timeStamp = "0";

        // 今年
        if (isSameYear(timeStamp)) {
            // 当月
            if (isSameMonth(timeStamp)) {
                // 当天
                if (dayOfMonthDiff(timeStamp) == 0) {
                	long timeDiff = 0;
                	try{
                		// parseLong needs an integer string, while the helpers above accept a
                		// decimal stamp through parseDouble; on failure timeDiff stays 0, and the
                		// difference becomes the full current epoch seconds.
                		timeDiff = Long.parseLong(timeStamp);
                	}catch(NumberFormatException nfe){
                		nfe.printStackTrace();
                	}
                	timeDiff = System.currentTimeMillis() / 1000 - timeDiff;
                	// For same-day stamps, an hour or more shows whole hours, 6 to 59 minutes
                	// shows minutes, and up to 5 minutes shows just-now: 400 s gives 6 minutes,
                	// while 200 s gives just-now.
                	long h = timeDiff / 3600;
                	if(h > 0){
                		tv_time.setText(h+LibApplication.getStringRes(R.string.hour_ago));
                	}else{
                		long minutes = timeDiff / 60;
                		if(minutes > 5){
                			tv_time.setText(minutes+LibApplication.getStringRes(R.string.minute_ago));
                		}else{
                			tv_time.setText(LibApplication.getStringRes(R.string.just));
                		}
                	}
                    
                }  else if (dayOfMonthDiff(timeStamp) == 1) {
                    // 昨天
                    tv_time.setText(LibApplication.getStringRes(R.string.yesterday));
                } else if(dayOfMonthDiff(timeStamp) == 2) {
                    // 前天
                    tv_time.setText(LibApplication.getStringRes(R.string.dayBeforeYesterday));
                } else {
                	//本月更早的日子
                	tv_time.setText(formatMonthDay(timeStamp));
                }
            } else {
            	//本年其他月份
            	tv_time.setText(formatMonthDay(timeStamp));
            }
        } else {
        	//往年
        	tv_time.setText(formatYearMonthDay(timeStamp));
        }
    }
    
    /**
     * 返回天的偏移量
     * @param timeStamp
     */
    public static int dayOfMonthDiff(String timeStamp){
    	// Compares only the day-of-month digits: now on the 15th and a stamp on the 13th gives 2.
    	// Across a month boundary the result can be negative or large, so callers check isSameYear
    	// and isSameMonth first; each call rereads the current time.
    	Date nowDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd",Locale.CHINA);
        String nowTime = sdf.format(nowDate);
        int now = Integer.parseInt(nowTime);
        
        double time = Double.parseDouble(timeStamp);
        // As in the helpers below, the stamp is cut to whole seconds (1500000000.9 becomes
        // 1500000000) and widened to long before multiplying by 1000, so the milliseconds do not
        // overflow int.
        int saveTime = (int)time;
        Long _time = Long.parseLong(saveTime+"")*1000;
        Date date = new Date(_time);
        String d = sdf.format(date);
        int day = Integer.parseInt(d);
        return (now - day);
    }

	/**
	 * Same branching as setDateLabel, except that today shows a fixed label.
	 */
	public static void setDayLabel(String timeStamp, TextView tv_time) {
    	// An empty stamp (dateToTimestamp could not parse the date) becomes 0, as in setDateLabel.
    	if (StringUtils.isEmpty(timeStamp)) timeStamp = "0";
        // 今年
        if (isSameYear(timeStamp)) {
            // 当月
            if (isSameMonth(timeStamp)) {
                // 当天
                if (dayOfMonthDiff(timeStamp) == 0) {
                    // 今天
                    tv_time.setText(LibApplication.getStringRes(R.string.today));
                } else if (dayOfMonthDiff(timeStamp) == 1) {
                    // 昨天
                    tv_time.setText(LibApplication.getStringRes(R.string.yesterday));
                } else if(dayOfMonthDiff(timeStamp) == 2) {
                    // 前天
                    tv_time.setText(LibApplication.getStringRes(R.string.dayBeforeYesterday));
                } else {
                	//本月更早的日子
                	tv_time.setText(formatMonthDay(timeStamp));
                }
            } else {
            	//本年其他月份
            	tv_time.setText(formatMonthDay(timeStamp));
            }
        } else {
        	//往年
        	tv_time.setText(formatYearMonthDay(timeStamp));
        }
    }
    
	public static boolean isSameMonth(String timeStamp){
		Date nowDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM",Locale.CHINA);
        String nowTime = sdf.format(nowDate);

        double time = Double.parseDouble(timeStamp);
        int saveTime = (int)time;
        Long _time = Long.parseLong(saveTime+"")*1000;
        Date date = new Date(_time);
        String m = sdf.format(date);
        // Only the two-digit month is compared, so the same month of another year also matches;
        // callers test isSameYear before this.
        if (nowTime.equals(m)){
        	return true;
        }
        return false;
	}
	
	public static boolean isSameYear(String timeStamp){
		Date nowDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy",Locale.CHINA);
        String nowTime = sdf.format(nowDate);

        double time = Double.parseDouble(timeStamp);
        int saveTime = (int)time;
        Long _time = Long.parseLong(saveTime+"")*1000;
        Date date = new Date(_time);
        // A stamp of 0 formats as 1970 in zones at or east of UTC and as 1969 west of it.
        String m = sdf.format(date);
        if (nowTime.equals(m)){
        	return true;
        }
        return false;
	}
	
    public static String formatYearMonthDay(String timeStamp){
    	// The pattern comes from a string resource, so the output layout follows the app's
    	// translations.
    	SimpleDateFormat sdf = new SimpleDateFormat(LibApplication.getStringRes(R.string.year_month_day),Locale.CHINA);
    	double time = Double.parseDouble(timeStamp);
    	int saveTime = (int)time;
    	Long _time = Long.parseLong(saveTime+"")*1000;
    	Date date = new Date(_time);
    	return sdf.format(date);
    }
    
    public static String formatMonthDay(String timeStamp){
    	SimpleDateFormat sdf = new SimpleDateFormat(LibApplication.getStringRes(R.string.month_day),Locale.CHINA);
    	double time = Double.parseDouble(timeStamp);
    	int saveTime = (int)time;
    	Long _time = Long.parseLong(saveTime+"")*1000;
    	Date date = new Date(_time);
    	return sdf.format(date);
    }

}

/*
 * Static helpers that turn numbers into display strings. They cover rounding and fixed-decimal
 * formatting, human-readable file sizes, zero-padded trailing digits, and a text-based decimal
 * padder that truncates instead of rounding. Digit and character-range checks on raw strings are
 * also here.
 */
package com.galrarel.android.hotchat.lib.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberFormatter {
	
	public static double round(double value, int scale) {
		// new BigDecimal(double) keeps the exact binary value, so an exactly representable tie
		// rounds up: 0.125 at scale 2 gives 0.13.
		BigDecimal bd = new BigDecimal(value);
		return bd.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * @param roundUp : whether use round half up (otherwise floor) when round a number
	 */
	public static String formatDecimal(double value, int decimalSize, boolean roundUp) {
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setMinimumFractionDigits(decimalSize);
		decimalFormat.setMaximumFractionDigits(decimalSize);
		// Grouping size 0 keeps separators out, so 1234.5678 with 2 decimals prints 1234.57 with
		// roundUp and 1234.56 without; the decimal mark follows the default locale.
		decimalFormat.setGroupingSize(0);
		if (roundUp) {
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		} else {
			decimalFormat.setRoundingMode(RoundingMode.FLOOR);
		}
		return decimalFormat.format(value);
	}

	
	
	/**
	 * 格式化文件大小
	 * 如果文件大于1G，则用G为单位，如果大于1M则以M为单位，大于1K则以K为单位，否则以B为单位
	 * @param byteSize 系统产生的文件大小值，以byte(字节)为单位
	 * @return 格式化后的兼容人眼看的文件大小值
	 */
	public static String formatFileSize(int byteSize) {
		
		float GB = 1024*1024*1024;//定义GB的计算常量
		float MB = 1024*1024;//定义MB的计算常量
		float KB = 1024;//定义KB的计算常量
		
		// Strict comparisons keep exactly 1024 bytes as "1024B". 1536 bytes gives 1536/1024 = 1.5,
		// printed "1.5K", and 1500000 gives 1.4305115, cut to "1.43M".
		if(byteSize > GB){
			return truncateToTwoDecimals((byteSize/GB)+"")+"G";
		} else if(byteSize > MB){
			return truncateToTwoDecimals((byteSize/MB)+"")+"M";
		} else if(byteSize > KB){
			return truncateToTwoDecimals((byteSize/KB)+"")+"K";
		} else{
			return byteSize+"B";
		}
		
	}
	
	public static String lastDigits(long number, int size) {
		int lastNum = 1;
		for (int i = 0; i < size; ++i)
			lastNum *= 10;
		// Adding 10^size pads with leading zeros before the last size characters are taken: number
		// 7 with size 3 gives 1007, then "007"; 12345 gives 13345, then "345".
		String lastNumStr = String.valueOf(lastNum + number);
		int len = lastNumStr.length();
		return lastNumStr.substring(len - size, len);
	}
	
	/**
	 * 把string转成double,再把格式化的浮点string返回
	 */
	public static String formatDoubleString(String string, int num) {
		if (TextUtils.isEmpty(string)) {
			// Returns zero with num decimals.
			return num > 0 ? "0." + zeros(num) : "0";
		}

		double d = Double.valueOf(string);
		// FLOOR rounds toward negative infinity, so "-1.234" with 2 decimals becomes -1.24; a
		// non-numeric string throws NumberFormatException from Double.valueOf.
		return formatFloor(d, num);
	}
	
	public static boolean isDigits(String s) {
		return isCharsInRange(s, 48, 57);
	}
	
	public static boolean isCharsInRange(String s, int beginRange, int endRange) {
		// Compares UTF-16 code units, so isDigits accepts only ASCII '0' to '9', and an empty
		// string returns true.
		for (char c : s.toCharArray()) {
			if (c < beginRange || c > endRange)
				return false;
		}
		return true;
	}

	public static String formatFloor(double value, int decimalSize){
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setMinimumFractionDigits(decimalSize);
		decimalFormat.setMaximumFractionDigits(decimalSize);
		decimalFormat.setGroupingSize(0);
		decimalFormat.setRoundingMode(RoundingMode.FLOOR);
		return decimalFormat.format(value);
	}
	
	public static String zeros(int size) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; ++i)
			sb.append('0');
		return sb.toString();
	}
	
	/**
	 * 对String类型的数值截断小数点后多余的数字
	 * @param value 要截断的数值
	 * @return 截断多余数字后的String值
	 */
	private static String truncateToTwoDecimals(String value) {
		int index = value.indexOf(".");
		if (index != -1 && value.length() > (index + 3))
			value = value.substring(0, index + 3);
		return value;
	}
	
	/**
	 * 格式化数字，例如小数位数为3时 0.15 => 0.150, 2.1234 => 2.123, 1 => 1.000
	 * @param value 要转换的数值
	 * @param decimalSize 小数位数
	 * @return 转换后的String值
	 */
	public static String padDecimals(double value, int decimalSize) {
		String v = "" + value;
		if (v.indexOf('E') >= 0)
			v = BigDecimal.valueOf(value).toPlainString();
		int index = v.indexOf(".");
		if (index < 0) {
			v += ".";
			v += zeros(decimalSize);
		} else {
			int decimals = v.length() - index - 1;
			if (decimals < decimalSize) {
				v += zeros(decimalSize - decimals);
			} else if (decimals > decimalSize) {
				// Cuts without rounding: 2.1239 with 3 decimals keeps "2.123".
				v = v.substring(0, index + decimalSize + 1);
			}
		}
		return v;
	}
}

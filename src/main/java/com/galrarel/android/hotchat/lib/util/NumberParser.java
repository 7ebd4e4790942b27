package com.galrarel.android.hotchat.lib.util;

public class NumberParser {
	
	/**
	 * @param value
	 * @param isSuccess : A one-element boolean array for result in/out.
	 * @return the number parsed, if the method succeeds, {@code isSuccess[0]} will be {@code true}.
	 * 			The second parameter is for result in/out. If the caller provides it with a null, there would 
	 * 			be NO exception. If the caller provide with a non-null value, still expect NO any exceptions.
	 */
	public static double parseDouble(String value, boolean[] isSuccess) {
		// Returned unchanged on failure, so only the flag tells a real 0 from a parse error.
		double result = 0;
		try {
			result = Double.parseDouble(value);
			setSuccessFlag(isSuccess, true);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			setSuccessFlag(isSuccess, false);
		}
		return result;
	}
	
	/**
	 * Stores the flag in the first element, if the array is non-null and not empty.
	 */
	private static void setSuccessFlag(boolean[] isSuccess, boolean success) {
		if (isSuccess != null && isSuccess.length > 0) {
			isSuccess[0] = success;
		}
	}
	
	public static long parseLong(String value, boolean[] isSuccess) {
		// Truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3. Out-of-range values clamp
		// to the type's limits.
		return (long) parseDouble(value, isSuccess);
	}
	
	public static int parseInt(String value, boolean[] isSuccess) {
		return (int) parseDouble(value, isSuccess);
	}
}

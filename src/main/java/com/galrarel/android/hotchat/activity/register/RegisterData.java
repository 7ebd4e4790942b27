/*
 * Keeps the data of a registration in progress as static fields shared by the register screens.
 * InputPhoneNumActivity writes the user id, phone, password and country, and InputSexActivity
 * writes the gender. reset puts the defaults back for a new attempt. Because the fields are
 * static, values carry across activities until reset runs or the process ends.
 */
package com.galrarel.android.hotchat.activity.register;

import android.text.TextUtils;

import com.galrarel.android.hotchat.lib.crypto.Md5Util;

import java.security.NoSuchAlgorithmException;

public class RegisterData {
	// 用户名
	private static String userId;
	private static String phoneNumber;
	private static String verifyCode;

	private static String nickname;

	/**
	 * Default birthday, restored by reset.
	 */
	private static String birthday = "19900101";
	/**
	 * Default gender; InputSexActivity stores "2" for the man image and "1" for the woman image.
	 */
	private static String gender = "2";

	private static String hashedPassword;

	private static String rawPassword;

	private static String countryCode = "86";

	private static String countryName;

	private static String inviteCode = "0000";

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		RegisterData.userId = userId;
	}

	public static String getCountryCode() {
		return countryCode;
	}

	public static void setCountryCode(String countryCode) {
		RegisterData.countryCode = countryCode;
	}

	public static String getCountryName() {
		return countryName;
	}

	public static void setCountryName(String countryName) {
		RegisterData.countryName = countryName;
	}

	public static String getInviteCode() {
		return inviteCode;
	}

	public static void setInviteCode(String inviteCode) {
		RegisterData.inviteCode = inviteCode;
	}

	public static String getPhoneNumber() {
		return phoneNumber;
	}

	public static void setPhoneNumber(String phoneNumber) {
		RegisterData.phoneNumber = phoneNumber;
	}

	public static String getVerifyCode() {
		return verifyCode;
	}

	public static void setVerifyCode(String verifyCode) {
		RegisterData.verifyCode = verifyCode;
	}

	public static String getNickname() {
		return nickname;
	}

	public static void setNickname(String nickname) {
		RegisterData.nickname = nickname;
	}

	public static String getBirthday() {
		return birthday;
	}

	public static void setBirthday(String birthday) {
		RegisterData.birthday = birthday;
	}

	public static String getGender() {
		return gender;
	}

	public static void setGender(String gender) {
		RegisterData.gender = gender;
	}

	public static String getHashedPassword() {
		return hashedPassword;
	}

	/**
	 * Stores only the MD5 hex digest. Null or empty input leaves the previous hash unchanged,
	 * which is why reset clears hashedPassword directly after calling this with null. If MD5 is
	 * unavailable the stack trace is printed and the old hash stays.
	 */
	public static void setPassword(String password) {
		try {
			if (!TextUtils.isEmpty(password))
				hashedPassword = Md5Util.hexDigest(password);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves userId and countryName as they are.
	 */
	public static void reset() {
		RegisterData.setCountryCode("86");
		RegisterData.setInviteCode("0000");
		RegisterData.setPhoneNumber(null);
		RegisterData.setVerifyCode(null);
		RegisterData.setNickname(null);
		RegisterData.setBirthday("19900101");
		RegisterData.setGender("2");
		RegisterData.setPassword(null);
		RegisterData.hashedPassword = null;
		RegisterData.setRawPassword(null);
	}

	public static void setRawPassword(String rawPassword) {
		RegisterData.rawPassword = rawPassword;
	}

	/**
	 * Only strings of exactly 11 characters are grouped. The second space goes at index 8 because
	 * the first space moved the digits along: "12345678901" becomes "123 45678901" and then "123
	 * 4567 8901". Strings of any other length are returned unchanged.
	 */
	public static String formatPhoneNumber(String phone) {
		// 11 位号码按 3-4-4 分组，以空格分隔
		if (phone.length() == 11) {
			StringBuilder sb = new StringBuilder(phone);
			sb.insert(3, " ");
			sb.insert(3 + " ".length() + 4, " ");
			phone = sb.toString();
		}
		return phone;
	}

}

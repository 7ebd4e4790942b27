/*
 * Serializable user profile filled through constructors and setters, with no JSON annotations. The
 * constructors set aya and, depending on the overload, a few other fields; the rest stay null
 * except countryCode, which starts as "86", and remark, which starts empty. The display name
 * prefers a non-empty remark and otherwise falls back to the trimmed nickname.
 */
package com.galrarel.android.hotchat.core.model;

import android.text.TextUtils;

import java.io.Serializable;

public class UserInfo2 implements Serializable{
	
	private String aya;
	private String phone;
	/**
	 * Each constructor keeps this default until setCountryCode changes it.
	 */
	private String countryCode = "86";
	private String region;
	private String gender;
	private String birthday;
	private String note;
	private String nickName;
	private String photo;
	private String signature;
	private String email;
	
	/**
	 * Set only by callers; nothing here derives it.
	 */
	private String sortKey;
	private String groupId;
	/**
	 * An int supplied by the caller; this class attaches no meaning to its values.
	 */
	private int status;
	
	/**
	 * Set only through setVerified, from a string.
	 */
	private boolean verified;
	private boolean blocked;
	/**
	 * Starts empty, so getDisplayName falls back to the nickname.
	 */
	private String remark = "";
	
	public UserInfo2() {
		
	}
	
	
	
	public UserInfo2(String aya, String nickName, String gender, String photo) {
		super();
		this.aya = aya;
		this.nickName = nickName;
		this.gender = gender;
		this.photo = photo;
	}



	public UserInfo2(int status, String phone, String aya) {
		super();
		this.status = status;
		this.phone = phone;
		this.aya = aya;
	}



	public UserInfo2(String aya) {
		super();
		this.aya = aya;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAya(String aya) {
		this.aya = aya;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public String getAya() {
		return aya;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * A null nickname is stored back as an empty string; the returned value is trimmed, but the
	 * field keeps any spaces.
	 */
	public String getNickName() {
		if (nickName == null) {
			nickName = "";
		}
		return nickName.trim();
	}

	/**
	 * Null becomes an empty string, but unlike Friend.setRemark the value is not trimmed, so a
	 * remark of spaces is non-empty and becomes the display name.
	 */
	public void setRemark(String remark) {
		if (remark == null) {
			remark = "";
		}
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Example: remark "" and nickname " Ann " give "Ann"; remark "Boss" gives "Boss".
	 */
	public String getDisplayName() {
		String remark = getRemark();
		
		return TextUtils.isEmpty(remark) ? getNickName() : remark;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public String getGender() {
		return gender;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public String getSignature() {
		return signature;
	}
	
	public void setRegion(String region) {
		this.region = region;
	}
	
	public String getPhoto() {
		return photo;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public String getRegion() {
		return region;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	
	/**
	 * True only for exactly "1"; "0", "true" and null all give false.
	 */
	public void setVerified(String sign) {
		this.verified = "1".equals(sign);
	}
	
	public String getNote() {
		return note;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public boolean isVerified() {
		return verified;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
	public String getCountryCode() {
		return countryCode;
	}
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public String getSortKey() {
		return sortKey;
	}
	
	public String getGroupId() {
		return groupId;
	}
	
	public boolean isBlocked() {
		return blocked;
	}

}

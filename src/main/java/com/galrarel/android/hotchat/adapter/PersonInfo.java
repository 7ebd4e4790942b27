/*
 * Holds one contact's url, name, remark, icon, first and last name, and selection flags.
 * getDisplayName returns a non-empty remark if there is one, and the trimmed name otherwise.
 */
package com.galrarel.android.hotchat.adapter;

import android.text.TextUtils;

public class PersonInfo {

	String url;
	String name;
	String remark;
	String icon;
	boolean selected;
	boolean checked;
	boolean pinned;
	private String firstName;
	private String lastName;

	public PersonInfo(String url, String name, String icon,
			String firstName, String lastName, String remark, boolean selected) {
		this.url = url;
		this.name = name;
		this.icon = icon;
		this.firstName = firstName;
		this.lastName = lastName;
		this.remark = remark;
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		// A null name is replaced with "" and stored, so getName, and getDisplayName when it falls
		// back to it, never return null.
		if (name == null)
			name = "";
		return name.trim();
	}
	
	public String getRemark() {
		return remark;
	}
	
	
	public String getDisplayName() {
		String rname = getRemark();
		return TextUtils.isEmpty(rname) ? getName() : rname;
	}

	public String getIcon() {
		return icon;
	}


	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}
	

	/**
	 * 获取 firstName 第一个字符的 int 值
	 */
	public int getFirstLetter() {
		// Returns the char code of firstName's first character, for example 97 for "abc".
		// firstName must be non-null and non-empty.
		return firstName.charAt(0);
	}

	public boolean isPinned() {
		return pinned;
	}
}

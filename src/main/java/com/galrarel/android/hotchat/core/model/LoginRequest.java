/*
 * Login request body for Gson: the current user's aya, a bind aya, and a phone sent under "mn".
 * The constructor reads the aya, so a current user must already exist when the request is built.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.account.CurrentUserManager;

public class LoginRequest {

	@Expose
	@SerializedName("aya")
	private String aya;
	@Expose
	@SerializedName("b_aya")
	private String bindAya;
	@Expose
	@SerializedName("mn")
	private String phone;
	
	public LoginRequest(String bindAya, String phone) {
		super();
		this.aya = CurrentUserManager.getCurrentUser().getAya();
		this.bindAya = bindAya;
		this.phone = phone;
	}
	
}

/*
 * Response holding one user's profile under "user_detail": gender, region, birthday, phone,
 * nickname, signature and photo, each a raw string read by Gson and exposed through getters only.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;

public class UserDetailResult extends BaseResponse
{

	/**
	 * Null when the response has no "user_detail" key.
	 */
	@Expose
	@SerializedName("user_detail")
	private UserDetail userDetail;

	public UserDetail getUserDetail()
	{
		return userDetail;
	}

	/**
	 * Declared as a non-static inner class, so each instance belongs to an enclosing
	 * UserDetailResult.
	 */
	public class UserDetail implements Serializable
	{
		@Expose
		@SerializedName("sex")
		private String gender;
		@Expose
		@SerializedName("region")
		private String region;
		@Expose
		@SerializedName("dob")
		private String birthday;
		@Expose
		@SerializedName("phone")
		private String phone;
		@Expose
		@SerializedName("nn")
		private String nickName;
		@Expose
		@SerializedName("signature")
		private String signature;
		@Expose
		@SerializedName("photo")
		private String photo;

		public String getGender()
		{
			return gender;
		}

		public String getRegion()
		{
			return region;
		}

		public String getBirthday()
		{
			return birthday;
		}

		public String getPhone()
		{
			return phone;
		}

		public String getNickName()
		{
			return nickName;
		}

		public String getSignature()
		{
			return signature;
		}

		public String getPhoto()
		{
			return photo;
		}
	}
}

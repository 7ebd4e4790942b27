/*
 * Response listing users under "body". Each UserItem carries jid, aya, nickname, photo, gender,
 * signature, birthday and a "gps" string array, plus a local position. getUsers never returns
 * null: when no list was parsed it hands back a new empty list, so items added to that list are
 * not kept in the response.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserListResponse extends BaseResponse {

	@Expose
	@SerializedName("body")
	private List<UserItem> users;
	
	public List<UserItem> getUsers() {
		return users == null ? new ArrayList<UserItem>() : users;
	}
	
	public static class UserItem implements Serializable {
		@Expose
		@SerializedName("jid")
		private String jid;
		@Expose
		@SerializedName("nn")
		private String nickName;
		@Expose
		@SerializedName("photo")
		private String photo;
		@Expose
		@SerializedName("aya")
		private String aya;
		@Expose
		@SerializedName("sex")
		private String gender;
		@Expose
		@SerializedName("signature")
		private String signature;
		/**
		 * Raw strings from "gps"; nothing here checks their count or order.
		 */
		@Expose
		@SerializedName("gps")
		private String[] coordinates;
		@Expose
		@SerializedName("dob")
		private String birthday;
		
		/**
		 * Not parsed from JSON; it is 0 until a caller sets it through setPosition.
		 */
		private int position;
		
		public String getJid() {
			return jid;
		}
		
		public void setPosition(int position) {
			this.position = position;
		}
		
		public String getNickName() {
			return nickName;
		}
		
		public String getPhoto() {
			return photo;
		}
		
		public String getAya() {
			return aya;
		}
		
		public String getGender() {
			return gender;
		}
		
		public String getSignature() {
			return signature;
		}
		
		public String[] getCoordinates() {
			return coordinates;
		}
		
		public String getBirthday() {
			return birthday;
		}
		
		public int getPosition() {
			return position;
		}
		
	}
	
}

/*
 * Response wrapping one room, parsed from the "muc" key into a GroupInfo; getRoom returns null
 * when the key is absent.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

public class RoomResponse extends BaseResponse {

	@Expose
	@SerializedName("muc")
	private GroupInfo room;

	public GroupInfo getRoom() {
		return room;
	}
	
}

/*
 * Response carrying one jid string from the "jid" key; getJid returns null when the key is absent.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

public class JidResponse extends BaseResponse {

	@Expose
	@SerializedName("jid")
	private String jid;

	public String getJid() {
		return jid;
	}
	
}

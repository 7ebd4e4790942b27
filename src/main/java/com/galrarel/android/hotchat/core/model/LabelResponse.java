/*
 * Response whose "label" array becomes a list of strings; getLabels returns that list directly, or
 * null if the key is missing.
 */
package com.galrarel.android.hotchat.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.util.List;

public class LabelResponse extends BaseResponse {

	@Expose
	@SerializedName("label")
	private List<String> labels;

	public List<String> getLabels() {
		return labels;
	}
	
}

/*
 * Text view for a profile signature that shows a localized prompt in place of an empty or null
 * signature.
 */
package com.galrarel.android.hotchat.activity.home_page;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;

public class SignatureBackgroundView extends TextView{

	/**
	 * The two-argument constructor is the one used when the view is inflated from a layout.
	 */
	public SignatureBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Shows the signature, or a prompt to set one when it is empty.
	 */
	public void setSignatureBackgroundData(String signature) {
		if(TextUtils.isEmpty(signature)){
			this.setText(LibApplication.getStringRes(R.string.set_signature));	
		}else{
			this.setText(signature);
		}

	}

}

/*
 * Waiting dialog on top of AlertDialog that shows the message given to its constructor in the
 * view_tips_loading layout; the back key can dismiss it, but a touch outside cannot.
 */
package com.galrarel.android.hotchat.lib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;

/**
 * 自定义等待框
 */
public class LoadingDialog extends AlertDialog {

	private TextView messageView;
	/**
	 * Held until onCreate, because the TextView only exists after setContentView there.
	 */
	private String message = null;

	public LoadingDialog(Context context, String message) {
		super(context);
		this.message = message;

		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tips_loading);

		messageView = (TextView) findViewById(R.id.tips_loading_msg);
		messageView.setText(message);
	}

}

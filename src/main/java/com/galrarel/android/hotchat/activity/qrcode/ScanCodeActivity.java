/*
 * Shows the text of a scanned code that is not a user or room code, either as plain text or, for
 * some web addresses, as a page in an embedded WebView where the back key steps through the page
 * history.
 */
package com.galrarel.android.hotchat.activity.qrcode;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.BaseActivity;

public class ScanCodeActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_code_result_activity);
		webView = (WebView) findViewById(R.id.webView);
		findViewById(R.id.back).setOnClickListener(this);
		String otherResult = getIntent().getStringExtra("scan_other_result");
		if (otherResult != null) {
			showScanResult(otherResult);
		}
	}

	private void showScanResult(String url) {
		// Only http or https addresses that contain neither "down" nor the fixed host fragment are
		// loaded; everything else is shown as text.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			((TextView) findViewById(R.id.code_result)).setText(url);
		} else if (!url.contains("down")) {
			if (!url.contains("weixin.qq")) {
				webView.setVisibility(View.VISIBLE);
				findViewById(R.id.code_result).setVisibility(View.GONE);
				webView.getSettings().setJavaScriptEnabled(true);
				// A plain WebViewClient keeps followed links inside this view.
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(url);
			} else {
				((TextView) findViewById(R.id.code_result)).setText(url);
			}
		} else {
			((TextView) findViewById(R.id.code_result)).setText(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

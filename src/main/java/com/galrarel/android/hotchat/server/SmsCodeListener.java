/*
 * Captures a numeric verification code from incoming SMS during a 60-second window. startListening
 * registers the receiver and schedules message 1, which unregisters it. The receiver filters and
 * parses each message, stores the code and time, and posts message 2 so handleMessage passes them
 * to the current activity if it implements SmsCodeCallback. The singleton holds the last code for
 * getCode and getTime.
 */
package com.galrarel.android.hotchat.server;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsMessage;

import com.galrarel.android.hotchat.IYaApplication;
import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.core.ActivityStack;
import com.galrarel.android.hotchat.lib.LibApplication;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.MessageHandler;
import com.galrarel.android.hotchat.lib.util.NumberFormatter;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

public class SmsCodeListener implements MessageHandler.HandlerCallback {
	public interface SmsCodeCallback {
		void onCodeReceived(long time, String code);
	}
	
	private SmsReceiver receiver;
	private static SmsCodeListener instance = new SmsCodeListener();
	private MessageHandler handler = new MessageHandler(this);
	private String smsCode;
	private long smsTime;

	private SmsCodeListener() {
		
	}
	
	public static SmsCodeListener getInstance() {
		return instance;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 1) {
			if(receiver != null) {
				IYaApplication.getApp().unregisterReceiver(receiver);
				receiver = null;
			}
		} else if(msg.what == 2) {
			Activity a = ActivityStack.getInstance().getCurrentActivity();
			if(a != null && a instanceof SmsCodeCallback) {
				((SmsCodeCallback)a).onCodeReceived(smsTime, smsCode);
			}
		}
	}

	/**
	 * Calling again restarts the 60 s window by replacing the pending message 1, keeps an existing
	 * receiver so it is not registered twice, and forgets any earlier code.
	 */
	public void startListening() {
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 60000);
		if(receiver == null) {
			receiver = new SmsReceiver();
			IYaApplication.getApp().registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		}
		smsTime = 0;
		smsCode = null;
	}
	
	/**
	 * Returns an empty string before any code arrives, or after startListening resets it.
	 */
	public String getCode() {
		return smsCode == null ? "" : smsCode;
	}

	public long getTime() {
		return smsTime;
	}
	
	class SmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
            if (null != bundle) {
            	Object[] pdus = (Object[]) bundle.get("pdus");
            	// Each PDU is parsed on its own, and the last matching one in the batch sets the
            	// code.
            	for(Object oj : pdus) {
            		SmsMessage message = SmsMessage.createFromPdu((byte[]) oj);
                	String addr = message.getDisplayOriginatingAddress();
                	if(AppConfig.isShowReceiveSmsToast()) {
                		ToastUtils.showDebugToastText(addr + ", " + message.getDisplayMessageBody());
                	}
                	if(addr == null || !addr.startsWith("106")) {
                		continue;//目前仅处理106开头的短信
                	}
                	String body = message.getDisplayMessageBody();
                	if(body == null || !body.contains(IYaApplication.getApp().getString(R.string.sms_galrarel))) {
                		continue;//目前仅处理包含指定签名的短信
                	}
                	// The code is the text after the first separator (the R.string.semicolon text,
                	// else ':'), which must not be at index 0, up to whichever of the next period
                	// or comma comes first.
                	int pos1 = body.indexOf(LibApplication.getStringRes(R.string.semicolon));
                	if(pos1 < 0) {
                		pos1 = body.indexOf(":");
                	}
                	if(pos1 <= 0) {
                		continue;
                	}
                	int pos2 = body.indexOf(LibApplication.getStringRes(R.string.period), pos1);
                	if(pos2 < 0) {
                		pos2 = body.indexOf(".", pos1);
                	}
                	int pos3 = body.indexOf(LibApplication.getStringRes(R.string.comma), pos1);
                	if(pos3 < 0) {
                		pos3 = body.indexOf(",", pos1);
                	}
                	// Takes the comma when it comes before the period, or when there is no period.
                	if(pos3 >= 0 && (pos2 < 0 || pos3 < pos2)) {
                		pos2 = pos3;
                	}
                	if(pos2 <= 0) {
                		continue;
                	}
                	// For example, in "Code: 123456, ok" with no resource punctuation present,
                	// pos1 is 4, pos2 is the comma at 12, and the trimmed substring is "123456".
                	String code = body.substring(pos1 + 1, pos2).trim();
                	if(!NumberFormatter.isDigits(code)) {
                		continue;
                	}
                	smsCode = code;
                	smsTime = message.getTimestampMillis();
                	handler.sendEmptyMessage(2);
            	}
            }
		}
	}
}

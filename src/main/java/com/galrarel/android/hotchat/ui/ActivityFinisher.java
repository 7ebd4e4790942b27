/*
 * Closes groups of open screens by walking the activity list held by ActivityStack and calling
 * finish on each activity whose class matches. Each of the three static methods filters that list
 * afresh on every call: one by a fixed set of start, login, registration and password classes, one
 * by MultiChatActivity and one by ChatActivity. Nothing is stored here, so the result depends only
 * on what ActivityStack holds at call time.
 */
package com.galrarel.android.hotchat.ui;

import android.app.Activity;

import com.galrarel.android.hotchat.activity.chat.ChatActivity;
import com.galrarel.android.hotchat.activity.chat.MultiChatActivity;
import com.galrarel.android.hotchat.activity.login.ForgetPasswordActivity;
import com.galrarel.android.hotchat.activity.login.LoginActivity;
import com.galrarel.android.hotchat.activity.login.LoginWithIyaActivity;
import com.galrarel.android.hotchat.activity.login.LoginWithPhoneNumberActivity;
import com.galrarel.android.hotchat.activity.StartPageActivity;
import com.galrarel.android.hotchat.activity.register.AuthCodeActivity;
import com.galrarel.android.hotchat.activity.register.InputBirthdayActivity;
import com.galrarel.android.hotchat.activity.register.InputNicknameActivity;
import com.galrarel.android.hotchat.activity.register.InputPhoneNumActivity;
import com.galrarel.android.hotchat.activity.register.InputSexActivity;
import com.galrarel.android.hotchat.activity.setting.EnterSecurityCodeActivity;
import com.galrarel.android.hotchat.activity.setting.ResetPasswordActivity;
import com.galrarel.android.hotchat.core.ActivityStack;

public class ActivityFinisher {
	public static void finishNonLoginActivities(){

		for (Activity activity : ActivityStack.getInstance().getActivities()) {
			// instanceof also matches subclasses, so a screen derived from any class in this chain
			// is finished too; to add or drop a screen, edit the chain.
			if(activity instanceof ForgetPasswordActivity ||
					activity instanceof LoginActivity ||
					activity instanceof  LoginWithIyaActivity ||
					activity instanceof LoginWithPhoneNumberActivity ||
					activity instanceof StartPageActivity ||
					activity instanceof AuthCodeActivity ||
					activity instanceof InputBirthdayActivity ||
					activity instanceof InputNicknameActivity ||
					activity instanceof InputPhoneNumActivity ||
					activity instanceof EnterSecurityCodeActivity ||
					activity instanceof InputSexActivity ||
					activity instanceof ResetPasswordActivity){
				activity.finish();
			}
		}
	}
	public static void finishMultiChatActivities(){
		// Every matching instance is finished, so several stacked group chats all close in one
		// call.
		for (Activity activity : ActivityStack.getInstance().getActivities()) {
			if(activity instanceof MultiChatActivity){
				activity.finish();
			}
		}
	}
	public static void finishChatActivities(){
		for (Activity activity : ActivityStack.getInstance().getActivities()) {
			if(activity instanceof ChatActivity){
				activity.finish();
			}
		}
	}
}

/*
 * Accepts a password of 6 to 15 characters holding at least one ASCII letter and one ASCII digit.
 * Length is checked before content, and only the first rule broken shows a toast before false is
 * returned.
 */
package com.galrarel.android.hotchat.lib.util;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.lib.LibApplication;

public class PasswordValidator {
	
	public static boolean isValidPassword(String password) {
		int passwordLen = password.length();
		if(passwordLen > 15) {
			ToastUtils.showToastText(LibApplication.getStringRes(R.string.password_too_long));
			return false;
		} else if(passwordLen < 6) {
			ToastUtils.showToastText(LibApplication.getStringRes(R.string.password_too_short));
			return false;
		} else if(!containsLetterAndDigit(password)) {
			ToastUtils.showToastText(LibApplication.getStringRes(R.string.password_contain_num_and_word));
			return false;
		}
		return true;
	}
	
	public static boolean containsLetterAndDigit(String str) {
        boolean hasDigit = false;
        boolean hasLetter = false;
        char[] chars = str.toCharArray();
        // Characters outside 0-9, A-Z and a-z are ignored rather than rejected, so "abc123!"
        // passes; the loop stops once both kinds have been seen.
        for(char c : chars) {
            if(c >= '0' && c <= '9') {
                hasDigit = true;
            } else if(c >= 'A' && c <= 'Z') {
                hasLetter = true;
            } else if(c >= 'a' && c <= 'z') {
                hasLetter = true;
            }
            if(hasLetter && hasDigit) {
                break;
            }
        }
        return hasLetter && hasDigit;
    }
	
}

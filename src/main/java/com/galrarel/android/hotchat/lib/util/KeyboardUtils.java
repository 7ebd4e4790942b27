/*
 * Hides or shows the soft keyboard through InputMethodManager. Also guesses whether the keyboard
 * is up by comparing view and frame heights reported by ScreenUtils.
 */
package com.galrarel.android.hotchat.lib.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
	/** 隐藏键盘 */
	public static void hideKeyboard(Activity activity) {
		// With no focused view this passes null, and nothing happens.
		hideKeyboard(activity.getCurrentFocus());
	}

	/** 隐藏键盘 */
	public static void hideKeyboard(View view) {
		if (view != null) {
			IBinder iBinder = view.getWindowToken();
			// The token is null while the view is not attached to a window.
			if (iBinder != null) {
				InputMethodManager mInputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.hideSoftInputFromWindow(iBinder, 0);
			}
		}
	}

	/** 显示键盘 */
	public static void showKeyboard(View view) {
		// 只有获取焦点了才能操作软键盘
		if (view != null && view.requestFocus()) {
			InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(view, 0);
		}
	}
	public static boolean isKeyboardShown(View rootView) {
		return checkKeyboardShown(rootView);
	}

	private static boolean checkKeyboardShown(View rootView) {
		final int maxContentViewHeight = ScreenUtils.getMaxContentViewHeight(rootView);
		final int visibleFrameHeight = ScreenUtils.getVisibleFrameHeight();
		final int windowFrameHeight = ScreenUtils.getWindowFrameHeight(rootView);
		// Counts the keyboard as shown when the max content height exceeds the visible frame
		// height plus the window frame height plus 10 pixels.
		return maxContentViewHeight - visibleFrameHeight - 10 > windowFrameHeight;
	}
}

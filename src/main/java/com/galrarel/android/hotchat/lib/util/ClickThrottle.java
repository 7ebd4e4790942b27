/*
 * Debounces clicks app-wide: a call within 800 ms of the last accepted call counts as rapid.
 */
package com.galrarel.android.hotchat.lib.util;

public class ClickThrottle {
  private static final int FAST_CLICK_DELAY_TIME = 800;
  private static long lastClickTime;

  public synchronized static boolean isRapidClick() {
    long currentTime = System.currentTimeMillis();
    // Rejected calls leave lastClickTime untouched, so clicks at 0, 500 and 900 ms give false,
    // true, false.
    if (currentTime - lastClickTime < FAST_CLICK_DELAY_TIME) {
      return true;
    }
    lastClickTime = currentTime;
    return false;
  }
}

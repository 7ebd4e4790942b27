/*
 * Listener notified when a state or a mode switches open or closed.
 */
package com.galrarel.android.hotchat.activity;

public interface OnToggleListener {

    /**
     * 状态改变监听
     */
    void onStateChanged(boolean isOpen);

    /**
     * 模式改变监听
     */
    void onModeChanged(boolean isOpen);
}

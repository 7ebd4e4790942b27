/*
 * Callback for activity results; takes resultCode before requestCode, unlike onActivityResult.
 */
package com.galrarel.android.hotchat.activity;

import android.content.Intent;

public interface ActivityResultListener {

    /**
     * 处理回调的数据
     */
    void handleResult(int resultCode, int requestCode, Intent intent);
}

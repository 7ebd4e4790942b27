// Stand-in for the ShareSDK chat-app bridge's WechatHandlerActivity: the screen that the chat app
// opens in this app. An intent whose action is ACTION_SHOW carries an app message whose extra
// info is EXTRA_EXT_INFO (onShowMessageFromWXReq); any other is a request for content
// (onGetMessageFromWXReq). The screen closes after handing it on.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {
    public static final String ACTION_SHOW = "cn.sharesdk.wechat.SHOW_MESSAGE";
    public static final String EXTRA_EXT_INFO = "ext_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (ACTION_SHOW.equals(intent.getAction())) {
            onShowMessageFromWXReq(new WXMediaMessage(new WXAppExtendObject(intent.getStringExtra(EXTRA_EXT_INFO))));
        } else {
            onGetMessageFromWXReq(new WXMediaMessage());
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}

package com.galrarel.android.hotchat.sharesdk.onekeyshare.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    /**
     * Launches this app when WeChat sends a message request.
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage req) {
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    /**
     * Shows the extra info of an app message opened from WeChat.
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage req) {
        if (req != null && req.mediaObject != null && req.mediaObject instanceof WXAppExtendObject) {
            String requestInfo = ((WXAppExtendObject) req.mediaObject).extInfo;
            Toast.makeText(this, requestInfo, Toast.LENGTH_SHORT).show();
        }
    }

}

// Stand-in for the ShareSDK social sharing service: it hands out the platforms by name. Each
// platform shares by sending the share's text to the platform's own app on this device.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public final class ShareSDK {
    private static Context context;

    private ShareSDK() {
    }

    public static void initSDK(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static void stopSDK(Context c) {
    }

    public static Platform getPlatform(String name) {
        return getPlatform(context, name);
    }

    /** The platform of that name, or null for a name that none has. */
    public static Platform getPlatform(Context c, String name) {
        Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        if (Wechat.NAME.equals(name)) {
            return new Wechat(app);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(app);
        } else if (QQ.NAME.equals(name)) {
            return new QQ(app);
        } else if (QZone.NAME.equals(name)) {
            return new QZone(app);
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(app);
        }
        return null;
    }
}

// Stand-in for the ShareSDK social sharing service's QQ platform (QQ friends): shares to the app com.tencent.mobileqq.
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected String getClientPackage() {
        return "com.tencent.mobileqq";
    }

    /** The share of the QQ platform; the app fills it for every platform. */
    public static class ShareParams extends Platform.ShareParams {
    }
}

/*
 * Builds the POST to the cnv path, sending AppConfig's channel as qid, the device's
 * Build.VERSION.SDK_INT as sdk and AppInfo's version code as vc, each turned into a decimal string
 * and read anew on every call.
 */
package com.galrarel.android.hotchat.core.api;

import android.os.Build;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.UpdateResponse;
import com.galrarel.android.hotchat.lib.util.AppConfig;
import com.galrarel.android.hotchat.lib.util.AppInfo;

public class ClientInfoApi {

    public static BaseRequest<UpdateResponse> getClientInfo() {
        return new PostRequest<UpdateResponse>(UpdateResponse.class, ApiUrls.VERSION_BASE_URL + "cnv")
                .addQuery("qid", AppConfig.getChannel())
                .addQuery("sdk", Build.VERSION.SDK_INT + "")
                .addQuery("vc", AppInfo.getVersionCode() + "");
    }

}

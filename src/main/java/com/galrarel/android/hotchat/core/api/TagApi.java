/*
 * Builds two POST requests under the public account prefix: one for registration tags and one for
 * pictures filtered by label.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.PostRequest;
import com.galrarel.android.hotchat.core.model.LabelResponse;
import com.galrarel.android.hotchat.core.model.publicaccount.BrandProfile;

public class TagApi {
    /**
     * The tag parameter is sent under the key "aya", not "tag".
     */
    public static BaseRequest<LabelResponse> getRegTags(String tag) {
        return new PostRequest<LabelResponse>(LabelResponse.class, ApiUrls.PUBLIC_ACCOUNT_URL + "get_regtag")
                .addQuery("aya", tag);
    }

    /**
     * Here the tag argument does go out as "tag", alongside "aya" and "type".
     */
    public static BaseRequest<BrandProfile> getPicsWithLabel(String aya, String type, String tag) {
        return new PostRequest<BrandProfile>(BrandProfile.class, ApiUrls.PUBLIC_ACCOUNT_URL + "get_picwithlabel")
                .addQuery("aya", aya).addQuery("type", type).addQuery("tag", tag);
    }
}

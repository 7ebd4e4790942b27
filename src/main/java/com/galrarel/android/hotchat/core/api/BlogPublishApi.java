/*
 * Builds a single POST request for publishing blog content, sending every argument as a query
 * field. It targets the publish URL from ApiUrls as is, with no path appended.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.PostRequest;

public class BlogPublishApi {
    /**
     * The comment argument is sent under the short key "com"; the other keys match the parameter
     * names.
     */
    public static BaseRequest<BaseResponse> publishBlog(String comment, String def,
                                                        String picture, String content,
                                                        String type, String blogId) {
        return new PostRequest<BaseResponse>(BaseResponse.class, ApiUrls.BLOG_PUBLISH_URL)
                .addQuery("com", comment).addQuery("def", def)
                .addQuery("picture", picture).addQuery("content", content)
                .addQuery("type", type).addQuery("blogId", blogId);
    }
}

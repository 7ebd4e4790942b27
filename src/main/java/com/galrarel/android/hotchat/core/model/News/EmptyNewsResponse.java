/*
 * Adds no fields or methods, so Gson fills only what BaseResponse declares.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.galrarel.android.hotchat.core.callback.BaseResponse;

public class EmptyNewsResponse extends BaseResponse {
}

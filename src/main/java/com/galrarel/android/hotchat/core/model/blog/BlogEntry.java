/*
 * Subclass of BaseResponse that declares no fields or methods of its own.
 */
package com.galrarel.android.hotchat.core.model.blog;

import com.galrarel.android.hotchat.core.callback.BaseResponse;

public class BlogEntry extends BaseResponse {
}

/*
 * Response with one flag read from "ireview" as a raw string. Its values are not interpreted here,
 * and it is null when absent.
 */
package com.galrarel.android.hotchat.core.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

/**
 * <p>
 *     评论标记
 * </p>
 * <p/>
 */
public class ReviewCountModel extends BaseResponse {
    /**
     * <p>
     *     评论标记
     * </p>
     */
    @Expose
    @SerializedName("ireview")
    private String reviewFlag;

    public String getReviewFlag() {
        return reviewFlag;
    }
}

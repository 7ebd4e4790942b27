/*
 * Response with one total read from "praisenum" as a string. Callers parse it when they need a
 * number and must handle null.
 */
package com.galrarel.android.hotchat.core.model.blog;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

/**
 * <p>
 *     点赞数
 * </p>
 * <p/>
 */
public class PraiseCountModel extends BaseResponse {
    /**
     * <p>
     *     赞的总数
     * </p>
     */
    @Expose
    @SerializedName("praisenum")
    private String praiseNum;

    public String getPraiseNum() {
        return praiseNum;
    }
}

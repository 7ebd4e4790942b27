/*
 * Response carrying one value, read from the JSON key "balance". getBalance returns it as the raw
 * string, or null when the key is missing.
 */
package com.galrarel.android.hotchat.core.model.bankcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

/**
 * <p>
 * 余额
 * </p>
 * <p/>
 */
public class BalanceModel extends BaseResponse {
    /**
     * <p>
     *     余额
     * </p>
     */
    @Expose
    @SerializedName("balance")
    private String balance;

    public String getBalance() {
        return balance;
    }
}

/*
 * Gson copies amount and income straight from the JSON as strings, so any numeric parsing or
 * formatting is left to whoever calls the getters.
 */
package com.galrarel.android.hotchat.core.model.News;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;

/**
 * 收益概览
 */
public class IncomeSummary extends BaseResponse implements Serializable {

    @Expose
    @SerializedName("amount")
    private String amount;

    @Expose
    @SerializedName("income")
    private String income;

    public String getIncome() {
        return income;
    }

    public String getAmount() {
        return amount;
    }
}

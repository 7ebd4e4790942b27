/*
 * Response holding a list of dated money entries read from the JSON key "detail". Each entry is a
 * BalanceDetailItem with two string fields, date and money, which are kept exactly as received
 * with no parsing.
 */
package com.galrarel.android.hotchat.core.model.bankcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 账户明细
 * </p>
 * <p/>
 */
public class BalanceDetailListModel extends BaseResponse {

    /**
     * <p>
     * 账户明细
     * </p>
     */
    @Expose
    @SerializedName("detail")
    private List<BalanceDetailItem> detailList;

    /**
     * Never returns null. When the key was absent the caller gets a fresh empty list, which is not
     * stored, so items added to it are lost.
     */
    public List<BalanceDetailItem> getDetailList() {
        return (detailList == null) ? new ArrayList<BalanceDetailItem>() : detailList;
    }

    public static class BalanceDetailItem implements Serializable {
        /**
         * <p>
         * 日期
         * </p>
         */
        @Expose
        @SerializedName("date")
        private String date;
        /**
         * <p>
         * 金额
         * </p>
         */
        @Expose
        @SerializedName("money")
        private String money;

        public String getDate() {
            return date;
        }

        public String getMoney() {
            return money;
        }
    }
}

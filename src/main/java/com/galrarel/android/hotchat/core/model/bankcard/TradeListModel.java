/*
 * Response listing records under "tradelst", each a TradeItem with status, amount, id and time
 * kept as strings. getTradeList never returns null.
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
 * 提现列表
 * </p>
 * <p/>
 */
public class TradeListModel extends BaseResponse {

    /**
     * <p>
     * 提现列表
     * </p>
     */
    @Expose
    @SerializedName("tradelst")
    private List<TradeItem> tradeList;

    /**
     * When the key is missing, a new empty list is returned on each call and not kept, so changes
     * to it do not persist.
     */
    public List<TradeItem> getTradeList() {
        return (tradeList == null) ? new ArrayList<TradeItem>() : tradeList;
    }

    /**
     * One record. Status is the raw string from the server, and no mapping of its values exists
     * here, so callers compare it themselves.
     */
    public static class TradeItem implements Serializable {
        /**
         * <p>
         * 状态
         * </p>
         */
        @Expose
        @SerializedName("status")
        private String status;
        /**
         * <p>
         * 金额
         * </p>
         */
        @Expose
        @SerializedName("amount")
        private String amount;
        /**
         * <p>
         *     id
         * </p>
         */
        @Expose
        @SerializedName("id")
        private String tradeId;
        /**
         * <p>
         * 时间
         * </p>
         */
        @Expose
        @SerializedName("time")
        private String time;

        public String getStatus() {
            return status;
        }

        public String getAmount() {
            return amount;
        }

        public String getTradeId() {
            return tradeId;
        }

        public String getTime() {
            return time;
        }
    }
}

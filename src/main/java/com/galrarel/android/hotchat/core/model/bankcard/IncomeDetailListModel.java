package com.galrarel.android.hotchat.core.model.bankcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 收益明细
 * </p>
 * <p/>
 */
public class IncomeDetailListModel extends BaseResponse {
    /**
     * <p>
     *     收益明细
     * </p>
     */
    @Expose
    @SerializedName("incomedetail")
    private List<IncomeDetailItem> incomeDetail;

    /**
     * Returns a new, unstored empty list when "incomedetail" is absent, so additions persist only
     * when the server sent the list.
     */
    public List<IncomeDetailItem> getIncomeDetail() {
        return (incomeDetail == null) ? new ArrayList<IncomeDetailItem>() : incomeDetail;
    }

    /**
     * Money and time stay strings; any number or date parsing is left to the caller.
     */
    public static class IncomeDetailItem implements Serializable {
        /**
         * <p>
         *     收益
         * </p>
         */
        @Expose
        @SerializedName("money")
        private String money;
        /**
         * <p>
         *     时间
         * </p>
         */
        @Expose
        @SerializedName("time")
        private String time;
        /**
         * Id of the record; the next page is requested after the last id shown.
         */
        @Expose
        @SerializedName("id")
        private String recordId;

        public String getMoney() {
            return money;
        }

        public String getTime() {
            return time;
        }

        public String getRecordId() {
            return recordId;
        }
    }
}

/*
 * Response with account figures and a list of income entries. Balance and the self, team and total
 * figures arrive as strings under "balance", "sincome", "tincome" and "income", while "rincome" is
 * parsed into a double. Entries under "incomelst" become IncomeItem objects with money and time
 * strings.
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
 * 收益列表
 * </p>
 * <p/>
 */
public class IncomeModel extends BaseResponse {

    /**
     * <p>
     * 余额
     * </p>
     */
    @Expose
    @SerializedName("balance")
    private String balance;
    /**
     * <p>
     * 个人收益
     * </p>
     */
    @Expose
    @SerializedName("sincome")
    private String selfIncome;
    /**
     * <p>
     *     推荐收益
     * </p>
     */
    @Expose
    @SerializedName("rincome")
    private double referralIncome;
    /**
     * <p>
     *     团队收益
     * </p>
     */
    @Expose
    @SerializedName("tincome")
    private String teamIncome;
    /**
     * <P>
     *     个人总收益
     * </P>
     */
    @Expose
    @SerializedName("income")
    private String income;

    /**
     * <p>
     * 所有收益
     * </p>
     */
    @Expose
    @SerializedName("incomelst")
    private List<IncomeItem> incomeList;

    public String getBalance() {
        return balance;
    }

    public String getSelfIncome() {
        return selfIncome;
    }

    /**
     * Because the field is a primitive double, it reads 0.0 when "rincome" is missing. Absence
     * therefore cannot be told apart from a real zero, unlike the String figures, which stay null.
     */
    public double getReferralIncome() {
        return referralIncome;
    }

    public String getTeamIncome() {
        return teamIncome;
    }

    public String getIncome() {
        return income;
    }

    /**
     * A missing list yields a new empty list on each call, and that list is not stored in the
     * model.
     */
    public List<IncomeItem> getIncomeList() {
        return (incomeList == null) ? new ArrayList<IncomeItem>() : incomeList;
    }

    public static class IncomeItem implements Serializable {
        /**
         * <p>
         * 收益
         * </p>
         */
        @Expose
        @SerializedName("money")
        private String money;
        /**
         * <p>
         * 时间
         * </p>
         */
        @Expose
        @SerializedName("time")
        private String time;

        public String getMoney() {
            return money;
        }

        public String getTime() {
            return time;
        }
    }
}

/*
 * Response listing bank cards, read from the JSON key "cardlst" into BankCardItem objects. Each
 * item keeps bank name, card type, bank code, full card number, last digits and holder name as
 * strings exactly as sent. getCardList hides a missing list behind an empty one, and the item
 * setters let callers change entries after parsing.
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
 * 银行卡列表
 * </p>
 * <p/>
 */
public class BankCardListModel extends BaseResponse {
    /**
     * Filled by Gson from "cardlst"; it stays null when the response has no such key.
     */
    @Expose
    @SerializedName("cardlst")
    private List<BankCardItem> cardList;

    /**
     * Returns a new empty list on null without storing it, so a caller that adds cards to that
     * list does not change this model.
     */
    public List<BankCardItem> getCardList() {
        return (cardList == null) ? new ArrayList<BankCardItem>() : cardList;
    }

    /**
     * One card. It is Serializable, so an item can be written with Java serialization, which also
     * needs each field type to be serializable; all six fields are Strings.
     */
    public static class BankCardItem implements Serializable {
        /**
         * 银行名称
         */
        @Expose
        @SerializedName("bankname")
        private String bankName;
        /**
         * 卡类型
         */
        @Expose
        @SerializedName("cardtype")
        private String cardType;
        /**
         * <p>
         *     银行代码
         * </p>
         */
        @Expose
        @SerializedName("bcode")
        private String bankCode;
        /**
         * <p>
         *     完整卡号
         * </p>
         */
        @Expose
        @SerializedName("cardnum")
        private String cardNum;
        /**
         * <p>
         *     卡号尾号
         * </p>
         */
        @Expose
        @SerializedName("lastnum")
        private String lastNum;
        /**
         * <p>
         *     姓名
         * </p>
         */
        @Expose
        @SerializedName("cardname")
        private String cardName;

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getBankCode() {
            return bankCode;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public String getCardNum() {
            return cardNum;
        }

        public void setCardNum(String cardNum) {
            this.cardNum = cardNum;
        }

        public String getLastNum() {
            return lastNum;
        }

        public void setLastNum(String lastNum) {
            this.lastNum = lastNum;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }
    }

}

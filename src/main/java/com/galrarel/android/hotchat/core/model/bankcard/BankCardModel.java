/*
 * Response describing one bank card, read from the JSON object under "cardinfo" into a
 * BankCardInfo. Unlike the list models, getCardInfo returns the object as parsed and gives null
 * when the key is absent, so callers check before reading its fields. The inner class has no
 * setters, so its seven string fields, including phone, full card number and id number, change
 * only through Gson's reflective filling.
 */
package com.galrarel.android.hotchat.core.model.bankcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;

/**
 * <p>
 * 银行卡信息
 * </p>
 * <p/>
 */
public class BankCardModel extends BaseResponse {

    /**
     * The annotations come in a different order from the other models but have the same effect:
     * the field maps to "cardinfo".
     */
    @SerializedName("cardinfo")
    @Expose
    private BankCardInfo cardInfo;

    public BankCardInfo getCardInfo() {
        return cardInfo;
    }

    /**
     * It holds only String fields, so an instance can be passed through Java serialization whole.
     */
    public static class BankCardInfo implements Serializable {
        /**
         * 银行名称
         */
        @SerializedName("bankname")
        @Expose
        private String bankName;
        /**
         * 银行卡类型
         */
        @SerializedName("cardtype")
        @Expose
        private String cardType;
        /**
         * <p>
         *     银行代码
         * </p>
         */
        @SerializedName("bcode")
        @Expose
        private String bankCode;
        /**
         * <p>
         *     手机号
         * </p>
         */
        @SerializedName("phone")
        @Expose
        private String phone;
        /**
         * <p>
         *     银行卡号
         * </p>
         */
        @SerializedName("cardnum")
        @Expose
        private String cardNum;
        /**
         * <p>
         *     姓名
         * </p>
         */
        @SerializedName("cardname")
        @Expose
        private String cardName;
        /**
         * <p>
         *     身份证号
         * </p>
         */
        @SerializedName("cardid")
        @Expose
        private String cardId;

        public String getBankName() {
            return bankName;
        }

        public String getCardType() {
            return cardType;
        }

        public String getBankCode() {
            return bankCode;
        }

        public String getPhone() {
            return phone;
        }

        public String getCardNum() {
            return cardNum;
        }

        public String getCardName() {
            return cardName;
        }

        public String getCardId() {
            return cardId;
        }
    }
}

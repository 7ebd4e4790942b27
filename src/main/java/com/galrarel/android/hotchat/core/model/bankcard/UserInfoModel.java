/*
 * Response wrapping one RealNameInfo read from "usrinfo", holding name, phone and id number as
 * strings with getters only.
 */
package com.galrarel.android.hotchat.core.model.bankcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.callback.BaseResponse;

import java.io.Serializable;

/**
 * <p>
 * 实名制描述
 * </p>
 * <p/>
 */
public class UserInfoModel extends BaseResponse {
    /**
     * <p>
     *     用户实名信息
     * </p>
     */
    @SerializedName("usrinfo")
    @Expose
    private RealNameInfo userInfo;

    /**
     * Returns the parsed object as is. It is null when "usrinfo" is missing, so check before
     * calling its getters.
     */
    public RealNameInfo getUserInfo() {
        return userInfo;
    }

    /**
     * It holds only String fields, so it can be passed through Java serialization; there are no
     * setters.
     */
    public static class RealNameInfo implements Serializable {
        /**
         * <p>
         *     名字
         * </p>
         */
        @SerializedName("cardname")
        @Expose
        private String cardName;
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
         *     身份证号
         * </p>
         */
        @SerializedName("cardid")
        @Expose
        private String cardId;

        public String getCardName() {
            return cardName;
        }

        public String getPhone() {
            return phone;
        }

        public String getCardId() {
            return cardId;
        }
    }
}

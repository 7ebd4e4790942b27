/*
 * Keeps the current wallet and account details in static fields, so any screen in the process can
 * read them without passing them along. Values are written through the static setters and read
 * back through the getters. Nothing here validates or clears them, so a getter returns null until
 * its setter has run. setPayPassword stores only the MD5 hex digest of the payment password, and
 * formatMobile is a standalone display helper.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.text.TextUtils;

import com.galrarel.android.hotchat.lib.crypto.Md5Util;

import java.security.NoSuchAlgorithmException;

public class WalletInfo {
    private static String accountId;
    private static String realName;
    private static String bankCardNumber;
    private static String mobile;
    private static String idNumber;
    private static String bankName;
    private static String balanceText;
    private static String cardType;
    private static String balance;
    private static boolean realNameVerified;
    /**
     * MD5 hex digest of the last non-empty payment password passed to setPayPassword; it stays
     * null until then.
     */
    private static String payPasswordHash;

    public static boolean isRealNameVerified() {
        return realNameVerified;
    }

    public static void setRealNameVerified(boolean auth) {
        realNameVerified = auth;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static void setRealName(String realName) {
        WalletInfo.realName = realName;
    }

    public static void setBankCardNumber(String bankCardNumber) {
        WalletInfo.bankCardNumber = bankCardNumber;
    }

    public static void setAccountId(String accountId) {
        WalletInfo.accountId = accountId;
    }

    public static void setMobile(String mobile) {
        WalletInfo.mobile = mobile;
    }

    public static void setIdNumber(String idNumber) {
        WalletInfo.idNumber = idNumber;
    }

    public static void setBankName(String bankName) {
        WalletInfo.bankName = bankName;
    }

    public static void setCardType(String cardType) {
        WalletInfo.cardType = cardType;
    }

    public static void setBalance(String balance) {
        WalletInfo.balance = balance;
    }

    public static String getBalance() {
        return balance;
    }

    public static String getBalanceText() {
        return balanceText;
    }

    public static String getRealName() {
        return realName;
    }

    public static String getBankCardNumber() {
        return bankCardNumber;
    }

    public static String getMobile() {
        return mobile;
    }

    public static String getIdNumber() {
        return idNumber;
    }

    public static String getBankName() {
        return bankName;
    }

    public static String getCardType() {
        return cardType;
    }

    public static String getPayPasswordHash() {
        return payPasswordHash;
    }

    public static void setPayPassword(String payPassword) {
        try {
            // A null or empty password leaves the previous digest in place rather than clearing
            // it. If MD5 is unavailable, the stack trace is printed and the digest is also left
            // unchanged.
            if (!TextUtils.isEmpty(payPassword)) {
                WalletInfo.payPasswordHash = Md5Util.hexDigest(payPassword);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 11 位手机号按 3-4-4 位插入空格，其他长度原样返回
     */
    public static String formatMobile(String mobile) {
        // Example: "12345678901" becomes "123 45678901" after the first insert. Index 8 then
        // counts that added space, giving "123 4567 8901". The argument must not be null, because
        // length() is called on it.
        if (mobile.length() == 11) {
            StringBuilder sb = new StringBuilder(mobile);
            sb.insert(3, " ");
            sb.insert(8, " ");
            return sb.toString();
        }
        return mobile;
    }
}

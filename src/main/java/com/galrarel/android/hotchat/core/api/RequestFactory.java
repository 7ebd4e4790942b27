/*
 * Builds, without sending, the requests for the bank-card, balance, income and pay-password server
 * calls. Each method returns a BaseRequest typed by the model class passed to its constructor, and
 * the caller executes it. Every method except two builds a PostRequest to ApiUrls.baseUrl plus a
 * short endpoint name. requestWithdraw builds a GetRequest there, and postTransferByUrl posts to a
 * URL the caller supplies. Parameters are attached with the chainable addQuery. The wire keys do
 * not always follow the Java parameter names, so the key each argument is sent under, noted at
 * each method, is what the server receives.
 */
package com.galrarel.android.hotchat.core.api;

import com.galrarel.android.hotchat.core.model.SignResponse;
import com.galrarel.android.hotchat.core.model.bankcard.BalanceDetailListModel;
import com.galrarel.android.hotchat.core.model.bankcard.BalanceModel;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardListModel;
import com.galrarel.android.hotchat.core.model.bankcard.BankCardModel;
import com.galrarel.android.hotchat.core.model.bankcard.IncomeDetailListModel;
import com.galrarel.android.hotchat.core.model.bankcard.IncomeModel;
import com.galrarel.android.hotchat.core.model.bankcard.SignedUrlModel;
import com.galrarel.android.hotchat.core.model.bankcard.TradeListModel;
import com.galrarel.android.hotchat.core.model.bankcard.UserInfoModel;
import com.galrarel.android.hotchat.core.model.bankcard.VerifyCodeModel;
import com.galrarel.android.hotchat.core.callback.BaseRequest;
import com.galrarel.android.hotchat.core.callback.BaseResponse;
import com.galrarel.android.hotchat.core.callback.GetRequest;
import com.galrarel.android.hotchat.core.callback.PostRequest;

public class RequestFactory {
    /**
     * The reply is typed as IncomeModel, and sign is sent as usrid. No argument is validated here;
     * each is passed to addQuery as given.
     */
    public static BaseRequest<IncomeModel> fetchUserInfo(String sign) {
        PostRequest<IncomeModel> request = new PostRequest<>(IncomeModel.class, ApiUrls.baseUrl + "gmi");
        request.addQuery("usrid", sign);
        return request;
    }

    /**
     * sign goes out as usrid while userId goes out as sign. name is sent as cardname and
     * certificate as cardid.
     */
    public static BaseRequest<BaseResponse> bindBankCard(String sign, String bankCardNum, String bankCardType, String bankName,
                                                         String bankCode, String name, String certificate, String phone, String payPasswd, String userId) {
        PostRequest<BaseResponse> request = new PostRequest<>(BaseResponse.class, ApiUrls.baseUrl + "bbc");

        request.addQuery("usrid", sign)
                .addQuery("cardnum", bankCardNum)
                .addQuery("cardtype", bankCardType)
                .addQuery("bankname", bankName)
                .addQuery("bankcode", bankCode)
                .addQuery("cardname", name)
                .addQuery("cardid", certificate)
                .addQuery("phone", phone)
                .addQuery("paypwd", payPasswd)
                .addQuery("sign", userId);

        return request;
    }


    /**
     * The reply is typed as BalanceModel, and sign is sent as usrid.
     */
    public static BaseRequest<BalanceModel> fetchBankInfo(String sign) {
        PostRequest<BalanceModel> request = new PostRequest<>(BalanceModel.class, ApiUrls.baseUrl + "gb");

        request.addQuery("usrid", sign);
        return request;
    }

    /**
     * sign is sent as usrid and bankCardNumber as cardnum.
     */
    public static BaseRequest<BankCardModel> fetchCardInfo(String sign, String bankCardNumber) {
        PostRequest<BankCardModel> request = new PostRequest<>(BankCardModel.class, ApiUrls.baseUrl + "gsci");

        request.addQuery("usrid", sign).addQuery("cardnum", bankCardNumber);
        return request;
    }

    /**
     * Posts to the given url rather than to baseUrl. currency is sent as cardname, accountType as
     * cardtype and signature as sign, so callers must pass values in this positional order.
     */
    public static BaseRequest<BaseResponse> postTransferByUrl(String url, String sign, String withdrawBank,
                                                              String withdrawBankCode, String withdrawBranch, String cardNumber, String currency, String amount, String accountType, String signature) {
        PostRequest<BaseResponse> request = new PostRequest<>(BaseResponse.class, url);

        request.addQuery("usrid", sign)
                .addQuery("bankname", withdrawBank)
                .addQuery("bankcode", withdrawBankCode)
                .addQuery("bankaddr", withdrawBranch)
                .addQuery("cardnum", cardNumber)
                .addQuery("cardname", currency)
                .addQuery("amount", amount)
                .addQuery("cardtype", accountType)
                .addQuery("sign", signature);

        return request;
    }


    /**
     * pageSize is sent as offset and pageNum as reqlen.
     */
    public static BaseRequest<TradeListModel> fetchTransactionRecords(String sign, String pageSize, String pageNum) {
        PostRequest<TradeListModel> request = new PostRequest<>(TradeListModel.class, ApiUrls.baseUrl + "gtr");

        request.addQuery("usrid", sign).addQuery("offset", pageSize);
        request.addQuery("reqlen", pageNum);
        return request;
    }

    /**
     * Same parameters and key mapping as fetchTransactionRecords, but with a different endpoint
     * and reply model.
     */
    public static BaseRequest<IncomeDetailListModel> fetchIncomeRecords(String sign, String pageSize, String pageNum) {
        PostRequest<IncomeDetailListModel> request = new PostRequest<>(IncomeDetailListModel.class, ApiUrls.baseUrl + "getincome");

        request.addQuery("usrid", sign).addQuery("offset", pageSize);

        request.addQuery("reqlen", pageNum);
        return request;
    }

    /**
     * Takes only sign, sent as usrid.
     */
    public static BaseRequest<BankCardListModel> fetchBoundBankCards(String sign) {
        PostRequest<BankCardListModel> request = new PostRequest<>(BankCardListModel.class, ApiUrls.baseUrl + "gbbc");
        request.addQuery("usrid", sign);
        return request;
    }

    /**
     * limitDate is sent as limitdate and safeCode as sign.
     */
    public static BaseRequest<BaseResponse> bindSafeBankCard(String sign, String cardnum, String cardtype,
                                                             String bankname, String bankcode, String cardname, String limitDate, String safeCode) {
        PostRequest<BaseResponse> request = new PostRequest<>(BaseResponse.class, ApiUrls.baseUrl + "safe_bbc");
        request.addQuery("usrid", sign)
                .addQuery("cardnum", cardnum)
                .addQuery("cardtype", cardtype)
                .addQuery("bankname", bankname)
                .addQuery("bankcode", bankcode)
                .addQuery("cardname", cardname)
                .addQuery("limitdate", limitDate)
                .addQuery("sign", safeCode);
        return request;
    }

    /**
     * uid is sent as usrid and pwd as paypwd. The reply is typed as SignResponse.
     */
    public static BaseRequest<SignResponse> verifyPayPassword(String uid, String pwd) {
        PostRequest<SignResponse> request = new PostRequest<>(SignResponse.class, ApiUrls.baseUrl + "vpp");
        request.addQuery("usrid", uid).addQuery("paypwd", pwd);
        return request;
    }

    /**
     * Same parameters, key mapping and reply model as fetchIncomeRecords, but with a different
     * endpoint.
     */
    public static BaseRequest<IncomeDetailListModel> fetchIncome(String sign, String pageSize, String pageNum) {
        PostRequest<IncomeDetailListModel> request = new PostRequest<>(IncomeDetailListModel.class, ApiUrls.baseUrl + "getsincome");
        request.addQuery("usrid", sign).addQuery("offset", pageSize);

        request.addQuery("reqlen", pageNum);
        return request;
    }

    /**
     * Unlike the other methods here, sign is sent as sign and the second argument, userId, as
     * usrid.
     */
    public static BaseRequest<BalanceDetailListModel> fetchBillDetail(String sign, String userId) {
        PostRequest<BalanceDetailListModel> request = new PostRequest<>(BalanceDetailListModel.class, ApiUrls.baseUrl + "grbd");
        request.addQuery("sign", sign).addQuery("usrid", userId);
        return request;
    }

    /**
     * name is sent as usrid, phone as paypwd and pwd as sign.
     */
    public static BaseRequest<BaseResponse> setPayPassword(String name, String phone, String pwd) {
        PostRequest<BaseResponse> request = new PostRequest<>(BaseResponse.class, ApiUrls.baseUrl + "setpwd");
        request.addQuery("usrid", name).addQuery("paypwd", phone).addQuery("sign", pwd);
        return request;
    }

    /**
     * Sends the same keys as bindBankCard plus isnewcard. Here uid maps to usrid and sign to sign.
     */
    public static BaseRequest<BaseResponse> resetPayPasswordByBankCard(String uid, String cardNum, String cardType,
                                                                       String bankName, String bankCode, String name, String cardId, String phone, String payPwd, String sign, String isNewCard) {
        PostRequest<BaseResponse> request = new PostRequest<>(BaseResponse.class, ApiUrls.baseUrl + "resetpwd_bbc");
        request.addQuery("usrid", uid)
                .addQuery("cardnum", cardNum)
                .addQuery("cardtype", cardType)
                .addQuery("bankname", bankName)
                .addQuery("bankcode", bankCode)
                .addQuery("cardname", name)
                .addQuery("cardid", cardId)
                .addQuery("phone", phone)
                .addQuery("paypwd", payPwd)
                .addQuery("sign", sign)
                .addQuery("isnewcard", isNewCard);
        return request;
    }

    /**
     * The only GetRequest built here, with a reply typed as SignedUrlModel. name is sent as
     * cardname, value as amount and payPassword as sign.
     */
    public static BaseRequest<SignedUrlModel> requestWithdraw(String sign, String bankName, String bankCode, String bankAddr, String bankCardNum, String name, String value, String bankCardType, String payPassword) {
        GetRequest<SignedUrlModel> request = new GetRequest<>(SignedUrlModel.class, ApiUrls.baseUrl + "th");

        request.addQuery("usrid", sign)
                .addQuery("bankname", bankName)
                .addQuery("bankcode", bankCode)
                .addQuery("bankaddr", bankAddr)
                .addQuery("cardnum", bankCardNum)
                .addQuery("cardname", name)
                .addQuery("amount", value)
                .addQuery("cardtype", bankCardType)
                .addQuery("sign", payPassword);

        return request;
    }

    /**
     * sign is sent as usrid, cardnum as cardnum and cardId as sign.
     */
    public static BaseRequest<BaseResponse> unbindBankCard(String sign, String cardnum, String cardId) {
        PostRequest<BaseResponse> request = new PostRequest<>(BaseResponse.class, ApiUrls.baseUrl + "ubbc");
        request.addQuery("usrid", sign)
                .addQuery("cardnum", cardnum)
                .addQuery("sign", cardId);
        return request;
    }

    /**
     * Each later argument goes out under the key of the one before it: cardnum as phone, cardType
     * as cardnum, cardName as sign and safeCode as isfirst.
     */
    public static BaseRequest<VerifyCodeModel> submitSscInfo(String sign, String cardnum, String cardType, String cardName, String safeCode) {
        PostRequest<VerifyCodeModel> request = new PostRequest<>(VerifyCodeModel.class, ApiUrls.baseUrl + "ssc");
        request.addQuery("usrid", sign)
                .addQuery("phone", cardnum)
                .addQuery("cardnum", cardType)
                .addQuery("sign", cardName)
                .addQuery("isfirst", safeCode);

        return request;
    }

    /**
     * sign is sent as usrid. The reply is typed as UserInfoModel.
     */
    public static BaseRequest<UserInfoModel> fetchUserIdentity(String sign) {
        PostRequest<UserInfoModel> request = new PostRequest<>(UserInfoModel.class, ApiUrls.baseUrl + "gui");

        request.addQuery("usrid", sign);
        return request;
    }

    /**
     * sign is sent as usrid and verifyCode as phone.
     */
    public static BaseRequest<VerifyCodeModel> requestPasswordReset(String sign, String verifyCode) {
        PostRequest<VerifyCodeModel> request = new PostRequest<>(VerifyCodeModel.class, ApiUrls.baseUrl + "resetpwd_ssc");

        request.addQuery("usrid", sign).addQuery("phone", verifyCode);

        return request;

    }

    /**
     * phone is sent as usrid, verifyCode as phone and newPassword as ac.
     */
    public static BaseRequest<BaseResponse> requestVerifyCode(String phone, String verifyCode, String newPassword) {
        PostRequest<BaseResponse> request = new PostRequest<>(BaseResponse.class, ApiUrls.baseUrl + "vc");
        request.addQuery("usrid", phone)
                .addQuery("phone", verifyCode)
                .addQuery("ac", newPassword);
        return request;
    }


}

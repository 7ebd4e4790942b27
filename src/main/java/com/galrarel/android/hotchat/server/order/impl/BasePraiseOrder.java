package com.galrarel.android.hotchat.server.order.impl;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galrarel.android.hotchat.core.api.ApiUrls;
import com.galrarel.android.hotchat.core.api.BlogApi;
import com.galrarel.android.hotchat.core.api.NewsApi;
import com.galrarel.android.hotchat.core.callback.RequestCallback;
import com.galrarel.android.hotchat.core.model.blog.PraiseCountModel;
import com.galrarel.android.hotchat.lib.util.GsonUtils;
import com.galrarel.android.hotchat.server.order.BaseOrder;
import com.galrarel.android.hotchat.server.order.OrderData;
import com.galrarel.android.hotchat.server.order.OrderManager;

/**
 * paramData holds JSON with the keys "id" and "fromIya". mBlogId is set from it in execute()
 * before any callback runs.
 */
public abstract class BasePraiseOrder extends BaseOrder {

    protected String mBlogId;

    public BasePraiseOrder(OrderData orderData) {
        super(orderData);
    }

    /**
     * Throws NullPointerException when the order data or its params are null. OrderManager's catch
     * then cancels the row.
     */
    protected PraiseData dataStringToPraiseData() {
        if (mOrderData == null) {
            throw new NullPointerException("OrderData is null!");
        }
        if (mOrderData.getParamData() == null) {
            throw new NullPointerException("ParamsData is null!");
        }
        return GsonUtils.getGson().fromJson(mOrderData.getParamData(), PraiseData.class);
    }

    @Override
    public void execute() {
        PraiseData praiseData = dataStringToPraiseData();
        mBlogId = praiseData.id;
        // Only the exact pub_praise and pub_cancel_praise urls go through NewsApi. Any other url
        // is sent through BlogApi with the same arguments. The callback is held strongly: it
        // restarts the order queue, which OrderManager.addTask no longer does while an order is
        // in flight.
        if (TextUtils.equals(ApiUrls.BASE_URL + "pub_praise", mOrderData.getUrlApi())) {
            NewsApi.fetchBlogFromUrl(mOrderData.getUrlApi(), praiseData.fromIya, praiseData.id)
                    .execute(new PraiseRequestCallback(), false);
        } else if (TextUtils.equals(ApiUrls.BASE_URL + "pub_cancel_praise", mOrderData.getUrlApi())) {
            NewsApi.fetchBlogFromUrl(mOrderData.getUrlApi(), praiseData.fromIya, praiseData.id)
                    .execute(new PraiseRequestCallback(), false);
        } else {
            BlogApi.getBlog(mOrderData.getUrlApi(), praiseData.fromIya, praiseData.id)
                    .execute(new PraiseRequestCallback(), false);
        }
    }

    protected class PraiseRequestCallback implements RequestCallback<PraiseCountModel> {

        @Override
        public void onRequestFailure(PraiseCountModel praiseCountModel) {
            // A connection error leaves the row FAIL (4), which getNextPendingOrder still returns
            // after WAIT and LOADING rows. Any other failure cancels it for good.
            OrderData existedData = praiseCountModel.isConnectionError() ? OrderManager
                    .getInstance().updateOrderStateByOrderData(mOrderData, OrderManager.STATE_FAIL)
                    : OrderManager.getInstance().updateOrderStateByOrderData(mOrderData,
                            OrderManager.STATE_CANCEL);
            handleIPraiseManagerOfFail(existedData);
            // The state is updated before the queue resumes, so the next lookup sees this row's
            // new state. After a connection error the queue waits instead, so the FAIL row is not
            // resent at once; the next added order, or the main screen's start, resumes it.
            if (praiseCountModel.isConnectionError()) {
                OrderManager.getInstance().pause();
            } else {
                OrderManager.getInstance().execute();
            }
        }

        @Override
        public void onRequestSuccess(PraiseCountModel model) {
            OrderData existedData = OrderManager.getInstance().updateOrderStateByOrderData(
                    mOrderData, OrderManager.STATE_SUCCESS);
            handleIPraiseManagerOfSuccess(existedData);
            OrderManager.getInstance().execute();
        }
    }

    protected abstract void handleIPraiseManagerOfSuccess(OrderData orderData);

    protected abstract void handleIPraiseManagerOfFail(OrderData orderData);

    /**
     * Field names match the JSON keys stored in param_data.
     */
    public static class PraiseData {
        @SerializedName("id")
        @Expose
        public String id;
        @SerializedName("fromIya")
        @Expose
        public String fromIya;
    }
}

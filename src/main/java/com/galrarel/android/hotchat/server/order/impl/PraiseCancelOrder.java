/*
 * Updates the local praise store after a cancel-praise request returns, based on the table row
 * found for the request. When no live row matched, the store is not touched.
 */
package com.galrarel.android.hotchat.server.order.impl;

import android.text.TextUtils;

import com.galrarel.android.hotchat.core.cache2.PraiseCollectionStore;
import com.galrarel.android.hotchat.server.order.OrderData;

public class PraiseCancelOrder extends BasePraiseOrder {

    public PraiseCancelOrder(OrderData orderData) {
        super(orderData);
    }

    @Override
    protected void handleIPraiseManagerOfFail(OrderData existedData) {
        if (existedData != null) {
            // Same url: failure adds the id back and success removes it. A matched row with a
            // different url reverses both branches.
            if (TextUtils.equals(mOrderData.getUrlApi(), existedData.getUrlApi())) {
                PraiseCollectionStore.add(mBlogId);
            } else {
                PraiseCollectionStore.remove(mBlogId);
            }
        }
    }

    @Override
    protected void handleIPraiseManagerOfSuccess(OrderData existedData) {
        if (existedData != null) {
            if (TextUtils.equals(mOrderData.getUrlApi(), existedData.getUrlApi())) {
                PraiseCollectionStore.remove(mBlogId);
            } else {
                PraiseCollectionStore.add(mBlogId);
            }
        }
    }
}

/*
 * Base for the request classes; keeps the stored row each subclass executes.
 */
package com.galrarel.android.hotchat.server.order;

public abstract class BaseOrder implements Order {

    protected OrderData mOrderData;

    public BaseOrder(OrderData orderData) {
        mOrderData = orderData;
    }
}

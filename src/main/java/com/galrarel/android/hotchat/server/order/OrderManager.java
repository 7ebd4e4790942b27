/*
 * Runs queued requests one at a time. addTask stores a row, then a single-thread pool takes the
 * next pending row, marks it loading and builds its Order from the stored class name. The chain
 * continues only when the running order, or the failure path, calls execute() again.
 * mOrderInFlight tells addTask whether a run is already under way, and the state codes here are
 * what OrderDataManager filters on.
 */
package com.galrarel.android.hotchat.server.order;

import android.os.Handler;
import android.text.TextUtils;

import com.galrarel.android.hotchat.lib.thread.BoundedThreadPool;

import java.util.List;

/**
 * <p>
 * 管理 {@link OrderData}对象，并使用{@link BoundedThreadPool}来执行具体的 order_data_table 请求
 */
public class OrderManager extends BoundedThreadPool {

    /**
     * Created on the first getInstance call; hasInstance checks without creating it.
     */
    private static OrderManager sInstance;

    private OrderDataManager mOrderDataManager;

    private Handler mHandler;

    /**
     * Set on the worker once an order starts, and cleared by execute() or pause(). It is volatile
     * so addTask on another thread reads the latest value.
     */
    private volatile boolean mOrderInFlight;

    /**
     * These values order the queue: getNextPendingOrder sorts by state, and success and cancel
     * rows are never picked.
     */
    public static final int STATE_WAIT = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_FAIL = 4;
    public static final int STATE_CANCEL = 5;

    private OrderManager() {
        // 只允许一条线程执行
        super(1);
        mOrderDataManager = new OrderDataManager();
        // Handler() binds to the Looper of the thread that first calls getInstance, and the
        // one-second retry below runs there.
        mHandler = new Handler();
    }

    public static OrderManager getInstance() {
        if (sInstance == null) {
            sInstance = new OrderManager();
        }
        return sInstance;
    }

    public static boolean hasInstance() {
        return sInstance != null;
    }

    public void addTask(OrderData orderData) {
        mOrderDataManager.addOrder(orderData);
        // 如果没有正在执行的任务，那么调用execute开启一个执行线程执行单元请求
        if (!mOrderInFlight) {
            execute();
        }
    }

    /**
     * 根据orderIds取消订单表中相应订单
     *
     * @param orderIds
     *            需要取消的id号
     */
    public void deleteOrderByIds(int[] orderIds) {
        mOrderDataManager.cancelOrdersByIds(orderIds);

    }

    /**
     * 删除完成和已被取消的条目
     */
    public void deleteSuccessAndCancel() {
        mOrderDataManager.deleteFinishedOrders();
    }

    /**
     * Starts one worker that takes a single pending order. The queue keeps moving only because
     * each order's callback, or the failure path below, calls execute() again; a callback that
     * calls pause() instead leaves it for the next addTask.
     */
    public void execute() {
        // Cleared first because a call here means the previous order is done. The worker sets the
        // flag again only if it finds a row.
        mOrderInFlight = false;
        // 如果当前还有正在执行的任务
        // 那么不需要进行其他任务的添加
        if (mThreadPoolExecutor.getActiveCount() >= 1) {
            return;
        }
        mThreadPoolExecutor.execute(new Runnable() {

            @Override
            public void run() {
                OrderData orderData = mOrderDataManager.getNextPendingOrder();
                if (orderData != null) {
                    mOrderDataManager.updateOrderState(orderData.getId(), STATE_LOADING);
                    // Set before the order runs, so an addTask arriving meanwhile only stores its
                    // row.
                    mOrderInFlight = true;
                    OrderManager.this.execute(orderData);
                }
            }
        });
    }

    /**
     * Leaves the queue idle without taking another order, so the next addTask starts it again.
     */
    public void pause() {
        mOrderInFlight = false;
    }

    private void execute(OrderData orderData) {

        // 通过反射根据类名创建对应的实现类，然后执行
        try {
            // class_name must name an Order with a public constructor taking OrderData, since
            // getConstructor sees public ones only. An unknown class, a missing constructor or an
            // exception from order.execute() all reach the catch.
            Class<Order> orderClass = (Class<Order>) Class.forName(orderData.getClassName());
            Order order = orderClass.getConstructor(OrderData.class).newInstance(orderData);
            order.execute();
        } catch (Exception e) {
            // The row is cancelled rather than failed, so getNextPendingOrder never returns it
            // again. The queue resumes after 1000 ms on the handler's thread.
            mOrderDataManager.updateOrderState(orderData.getId(), STATE_CANCEL);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OrderManager.this.execute();
                }
            }, 1 * 1000);
        }
    }

    public List<OrderData> queryListOfOrderData(String where, String[] selectionArgs) {
        return mOrderDataManager.queryOrders(where, selectionArgs);
    }

    public void updateOrderState(int orderId, int orderState) {
        mOrderDataManager.updateOrderState(orderId, orderState);
    }

    public OrderData updateOrderStateByOrderData(OrderData originalData, int orderState) {
        // Returns the matched live row even when no state is written. The state changes only if
        // that row's url equals originalData's, and the write uses originalData's id.
        OrderData existedData = mOrderDataManager.findExistingOrder(originalData);
        if (existedData != null) {
            if (TextUtils.equals(originalData.getUrlApi(), existedData.getUrlApi())) {
                updateOrderState(originalData.getId(), orderState);
            }
        }
        return existedData;
    }
}

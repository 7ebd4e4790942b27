/*
 * Reads and writes the order table through one helper, opening and closing a database in each
 * public call. The synchronized public methods run one at a time on this instance. Live rows are
 * those whose state is neither success nor cancel, and every query here returns only those.
 * addOrder uses findExistingOrder to merge a new request into a matching live row.
 * findExistingOrder cancels surplus matches, so one live row per match is left. Reads take cursor
 * columns by position, so they depend on the column order set in OrderDatabaseHelper.onCreate.
 */
package com.galrarel.android.hotchat.server.order;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galrarel.android.hotchat.core.account.CurrentUserManager;
import com.galrarel.android.hotchat.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 通过{@link OrderDatabaseHelper}对订单表进行增删改查
 */
public class OrderDataManager {

    /**
     * One helper per manager; each public method gets its database from it and closes it before
     * returning.
     */
    private OrderDatabaseHelper dbHelper;

    public OrderDataManager() {
        dbHelper = new OrderDatabaseHelper();
    }

    /**
     * <p>
     * 根据条件查询订单表中未成功且未取消的订单
     * 
     * @param db
     * @param where
     * @param selectionArgs
     * @return
     */
    private List<OrderData> queryOrders(SQLiteDatabase db, String where, String[] selectionArgs) {

        // The filter is appended after AND, so an empty one would leave invalid SQL; it is
        // rejected with an exception instead.
        if (TextUtils.isEmpty(where)) {
            throw new NullPointerException("where is null!");
        }

        // A null projection returns all columns in table order, so indices 0 to 6 are id, user,
        // class_name, url_api, opposite_url_api, param_data and state. Rows are sorted by id
        // ascending, which findExistingOrder relies on.
        Cursor cursor = db.query(OrderDatabaseHelper.ORDER_TABLE_NAME, null, "state NOT IN ( "
                        + OrderManager.STATE_SUCCESS + " , " + OrderManager.STATE_CANCEL + " ) "
                        + " AND " + where, selectionArgs, null, null, "id", null);
        List<OrderData> list = new ArrayList<OrderData>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String user = cursor.getString(1);
                String className = cursor.getString(2);
                String urlApi = cursor.getString(3);
                String oppositeUrlApi = cursor.getString(4);
                String paramData = cursor.getString(5);
                int state = cursor.getInt(6);

                OrderData orderData = new OrderData(id, user, className, urlApi, paramData);
                orderData.setState(state);
                orderData.setOppositeUrlApi(oppositeUrlApi);
                list.add(orderData);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 将这些id对应的条目标记为取消状态
     * 
     * @param db
     * @param ids
     */
    private void markOrdersCancelled(SQLiteDatabase db, int[] ids) {

        // A null or empty array returns before any update runs.
        if (ids == null || ids.length < 1) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("state", OrderManager.STATE_CANCEL);

        StringBuffer whereClauseBf = new StringBuffer();
        for (int id : ids) {
            if (whereClauseBf.length() > 0) {
                whereClauseBf.append(" , ");
            }
            whereClauseBf.append(id);
        }
        // Ids are ints appended as text, so {4, 9} gives "id IN ( 4 , 9 ) " with nothing to
        // escape. A count below 1 means no id matched, and it is reported only as a debug toast.
        String whereClause = (whereClauseBf.length() > 0 ? "id IN ( " + whereClauseBf.toString()
                + " ) " : "");
        int count = db.update(OrderDatabaseHelper.ORDER_TABLE_NAME, values, whereClause, null);
        if (count < 1) {
            ToastUtils.showDebugToastText("update order data state fail");
        }
    }

    /**
     * The rows are turned into OrderData objects before the close, so the returned list does not
     * depend on the closed cursor.
     */
    public synchronized List<OrderData> queryOrders(String where, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<OrderData> list = queryOrders(db, where, selectionArgs);
        db.close();
        return list;
    }

    /**
     * 删除已成功和已取消的条目
     */
    public synchronized void deleteFinishedOrders() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(OrderDatabaseHelper.ORDER_TABLE_NAME, "state = " + OrderManager.STATE_SUCCESS
                + " OR state = " + OrderManager.STATE_CANCEL, null);
        db.close();
    }

    public synchronized void updateOrderState(int orderId, int orderState) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", orderState);
        // The id is concatenated as an int. An id with no row updates nothing and is reported only
        // by a debug toast.
        if (db.update(OrderDatabaseHelper.ORDER_TABLE_NAME, values, "id = " + orderId, null) < 1) {
            ToastUtils.showDebugToastText("update order data state fail");
        }
        db.close();
    }

    public synchronized void addOrder(OrderData order) {
        ContentValues values = new ContentValues();
        // The user comes from the current account rather than order.getUser(), while
        // findExistingOrder matches on order.getUser().
        values.put("user", CurrentUserManager.getCurrentUser().getUserId());
        values.put("class_name", order.getClassName());
        // Empty strings are left out so the column stays NULL. findExistingOrder matches a missing
        // param_data with IS NULL, so an empty and a null value reach the same row.
        if (!TextUtils.isEmpty(order.getUrlApi())) {
            values.put("url_api", order.getUrlApi());
        }
        if (!TextUtils.isEmpty(order.getOppositeUrlApi())) {
            values.put("opposite_url_api", order.getOppositeUrlApi());
        }
        if (!TextUtils.isEmpty(order.getParamData())) {
            values.put("param_data", order.getParamData());
        }
        // Every add, whether new or merged, is set back to waiting, so a merged row is queued
        // again even if it was loading or failed.
        values.put("state", OrderManager.STATE_WAIT);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 已存在相同的订单则更新该条目，否则插入新条目
        OrderData existedOrder = findExistingOrder(db, order);
        if (existedOrder == null) {
            db.insert(OrderDatabaseHelper.ORDER_TABLE_NAME, null, values);
        } else {
            // The update writes only the columns put above. A stored opposite_url_api or
            // param_data is kept when the new order leaves that field empty.
            db.update(OrderDatabaseHelper.ORDER_TABLE_NAME, values,
                    "id = " + existedOrder.getId(), null);
        }
        db.close();
    }

    public synchronized void cancelOrdersByIds(int[] orderIds) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        markOrdersCancelled(db, orderIds);
        db.close();
    }

    public synchronized OrderData findExistingOrder(OrderData orderData) {
        // Uses a writable database because the lookup may cancel duplicate rows.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        OrderData existedOrder = findExistingOrder(db, orderData);
        db.close();
        return existedOrder;
    }

    /**
     * 根据orderData数据，在订单表中寻找已存在的相应数据
     */
    private OrderData findExistingOrder(SQLiteDatabase db, OrderData order) {
        // Each value goes through sqlEscapeString. String.valueOf turns null into the text "null",
        // so a null user or url only matches rows holding that literal.
        StringBuffer sb = new StringBuffer();
        sb.append("user").append(" = ")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(order.getUser())));
        sb.append(" AND ");
        // With an opposite url, a row matches when its url_api equals this order's url or its
        // opposite_url_api equals this order's opposite url. Without one, only url_api is
        // compared.
        if (!TextUtils.isEmpty(order.getOppositeUrlApi())) {
            sb.append(" ( ").append("url_api").append(" = ")
                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(order.getUrlApi())));
            sb.append(" OR ").append("opposite_url_api").append(" = ")
                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(order.getOppositeUrlApi())));
            sb.append(" ) ");

        } else {
            sb.append("url_api").append(" = ")
                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(order.getUrlApi())));
        }
        // An order with no param data matches only rows whose param_data is NULL, as addOrder
        // stores it.
        if (TextUtils.isEmpty(order.getParamData())) {
            sb.append(" AND ").append("param_data").append(" IS NULL");
        } else {
            sb.append(" AND ").append("param_data").append(" = ")
                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(order.getParamData())));
        }
        List<OrderData> orderDatas = queryOrders(db, sb.toString(), null);
        // 多条匹配时只保留id最大的一条
        if (orderDatas.size() > 1) {
            // Rows arrive sorted by id. For ids [3, 7, 9] the array has size 2, and the loop
            // visits i = 1 and then 0, taking 7 and then 3. Removing from the back keeps the lower
            // indices valid and leaves [9] at index 0.
            int[] ids = new int[orderDatas.size() - 1];
            for (int i = ids.length - 1; i >= 0; i--) {
                ids[i] = orderDatas.get(i).getId();
                orderDatas.remove(i);
            }
            markOrdersCancelled(db, ids);
        }
        OrderData existedOrder = null;
        // With no match, get(0) on the empty list throws; the exception is caught and null is
        // returned.
        try {
            existedOrder = orderDatas.get(0);
        } catch (Exception e) {
            // do nothing
        }
        return existedOrder;
    }

    public synchronized OrderData getNextPendingOrder() {
        // 按state、id排序，取第一条未成功且未取消的订单
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Sorting puts waiting (1) before loading (2) before failed (4), with the oldest id first
        // within each state. Limit "0 , 1" means offset 0 and one row, so a failed id 2 and a
        // waiting id 8 yield id 8.
        Cursor cursor = db.query(OrderDatabaseHelper.ORDER_TABLE_NAME, null, "state NOT IN ( "
                + OrderManager.STATE_SUCCESS + " , " + OrderManager.STATE_CANCEL + " ) ", null,
                null, null, "state , id", "0 , 1");
        OrderData pendingOrder = null;
        if (cursor != null) {
            // An empty result leaves null, which the worker in OrderManager takes as nothing to
            // run.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                String user = cursor.getString(1);
                String className = cursor.getString(2);
                String urlApi = cursor.getString(3);
                String oppositeUrlApi = cursor.getString(4);
                String paramData = cursor.getString(5);
                int state = cursor.getInt(6);

                pendingOrder = new OrderData(id, user, className, urlApi, paramData);
                pendingOrder.setState(state);
                pendingOrder.setOppositeUrlApi(oppositeUrlApi);
            }
            cursor.close();
        }
        db.close();
        return pendingOrder;
    }
}

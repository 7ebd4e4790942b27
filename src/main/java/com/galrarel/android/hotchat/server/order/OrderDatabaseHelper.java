/*
 * Opens the SQLite file that keeps api requests queued for sending, and creates its single table.
 * The application context is used so the helper can be built without one being passed in. The
 * column order created here fixes the cursor indices that OrderDataManager reads.
 */
package com.galrarel.android.hotchat.server.order;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrarel.android.hotchat.IYaApplication;

/**
 * <p>
 * 使用order_data_table来保存可能失败的api请求的数据
 */
public class OrderDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "order_database";
    /**
     * onCreate runs only when the file does not exist yet. A changed column list therefore reaches
     * existing installs only through onUpgrade, which is empty at version 1.
     */
    private static final int DATABASE_VERSION = 1;

    static final String ORDER_TABLE_NAME = "order_data_table";

    public OrderDatabaseHelper() {
        super(IYaApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer orderTableSyntax = new StringBuffer();
        orderTableSyntax.append("create table if not exists ").append(ORDER_TABLE_NAME);
        // id
        orderTableSyntax.append(" (").append("id").append(" integer primary key autoincrement");
        // 数据所属的用户
        orderTableSyntax.append(", ").append("user").append(" text");

        // 执行时通过该类名创建具体的Order实现类
        orderTableSyntax.append(", ").append("class_name").append(" text");

        // 当前要请求的后台接口路径
        orderTableSyntax.append(", ").append("url_api").append(" text");

        // 相反操作的后台接口路径，不需要时不予存储
        orderTableSyntax.append(", ").append("opposite_url_api").append(" text");

        // 请求附带的数据
        orderTableSyntax.append(", ").append("param_data").append(" text");

        // 请求状态，等待请求、正在请求、请求成功、失败或取消
        orderTableSyntax.append(", ").append("state").append(" integer");

        orderTableSyntax.append(")");

        // "if not exists" keeps this statement from failing when the table is already present.
        db.execSQL(orderTableSyntax.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Opens the "download" SQLite database at version 1 with the application context. The first time
 * the database is opened, it creates task_info, which DownloadDao reads and writes. onUpgrade does
 * nothing, so raising DB_VERSION leaves existing tables unchanged.
 */
package com.galrarel.android.hotchat.core.net.download;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrarel.android.hotchat.core.CoreApplication;

public class DownloadDatabaseHelper extends SQLiteOpenHelper
{
    private static final String DB_NAME = "download";
    private static final int DB_VERSION = 1;

    DownloadDatabaseHelper()
    {
        super(CoreApplication.getInstance(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        StringBuilder createTabbleSql = new StringBuilder("create table if not exists ");
        // The columns match the keys DownloadDao puts into ContentValues; resume_broken holds 0 or
        // 1 and state holds a DownloadInfo.STATE_* value.
        createTabbleSql.append("task_info(id integer primary key autoincrement,")
                .append("url varchar,")
                .append("path varchar,")
                .append("resume_broken integer,")
                .append("download_length integer,")
                .append("file_length integer,")
                .append("state integer)");

        db.execSQL(createTabbleSql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // 如果新版本添加了表或者column，则调用该方法
    }
}

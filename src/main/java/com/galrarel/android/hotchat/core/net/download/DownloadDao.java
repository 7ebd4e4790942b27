/*
 * Stores DownloadInfo rows in the task_info table built by DownloadDatabaseHelper, using the file
 * path as the key. save inserts a row or updates the existing one. updateProgress rewrites only
 * download_length. Both open the writable database for a single call and close it afterwards.
 * DownloadInfo calls save when it is created with persist set, and DownloadTask calls both methods
 * from its main-thread handler.
 */
package com.galrarel.android.hotchat.core.net.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DownloadDao {
    private DownloadDatabaseHelper helper;

    private static DownloadDao instance = new DownloadDao();

    public static DownloadDao getInstance() {
        return instance;
    }

    private DownloadDao() {
        helper = new DownloadDatabaseHelper();
    }

    private String buildWhereClause() {
        return "path=?";
    }

    /**
     * String.valueOf turns a null path into the text "null", so infos without a path all match one
     * another's rows.
     */
    private String[] buildWhereArgs(DownloadInfo downloadInfo) {
        return new String[]{String.valueOf(downloadInfo.getPath())};
    }

    /**
     * Works as an upsert keyed by path. When a row matches, every column is overwritten, including
     * state, so the last save wins. When no row matches, a new one is inserted.
     */
    void save(DownloadInfo downloadInfo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null)
            return;
        ContentValues values = new ContentValues();
        values.put("url", downloadInfo.getUrl());
        values.put("path", downloadInfo.getPath());
        values.put("resume_broken", downloadInfo.isResumeBroken() ? 1 : 0);
        values.put("download_length", downloadInfo.getDownloadedLength());
        values.put("file_length", downloadInfo.getFileLength());
        values.put("state", downloadInfo.getState());
        String selection = buildWhereClause();
        String[] selectionArgs = buildWhereArgs(downloadInfo);

        Cursor cursor = db.query("task_info",
                null,
                selection, selectionArgs,
                null, null, "id asc");
        // update changes every row with this path, so duplicate rows, if present, are kept equal.
        if (cursor.getCount() > 0) {
            db.update("task_info",
                    values,
                    selection, selectionArgs);
        } else {
            db.insert("task_info", "id", values);
        }
        cursor.close();
        db.close();
    }

    /**
     * When no row has this path, the update changes nothing and no row is created, so progress is
     * kept only after a save.
     */
    void updateProgress(DownloadInfo downloadInfo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null)
            return;
        ContentValues values = new ContentValues();
        values.put("download_length", downloadInfo.getDownloadedLength());
        db.update("task_info",
                values,
                buildWhereClause(),
                buildWhereArgs(downloadInfo));
        db.close();
    }

}

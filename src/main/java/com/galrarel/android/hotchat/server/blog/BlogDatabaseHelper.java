/*
 * Opens the local SQLite database for blog entries, holding a table of entry info plus tables for
 * their pictures, picture tags and video, linked through the blogInfoId and picId columns. The
 * schema is at version 2: fresh installs get the full schema in onCreate, while version 1
 * databases gain two picture columns in onUpgrade.
 */
package com.galrarel.android.hotchat.server.blog;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrarel.android.hotchat.IYaApplication;

public class BlogDatabaseHelper extends SQLiteOpenHelper{

    public BlogDatabaseHelper() {
        // The version passed here must match the upgrade branch below. Raising it without adding a
        // branch leaves existing databases unchanged.
        super(IYaApplication.getInstance(), "blog_release", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" keeps onCreate from failing if a table is already present.
        db.execSQL("create table if not exists blog_info_table (id integer primary key autoincrement, user "
                + "text, sendToNews integer, blogDescription text, location text, state integer, hasPic integer, " +
                "surplusPic integer, currentPicId integer, hasVideo integer)");
        // pic_source and pic_original_path are the columns the upgrade adds, so new and upgraded
        // databases end up with the same columns, though in a different order.
        db.execSQL("create table if not exists pic_table ( id integer primary key autoincrement, blogInfoId "
                + "integer, picPath text, picUrl text, pic_source integer, picWidth integer, pic_original_path text, picHeight integer, picSize integer, progress integer)");
        db.execSQL("create table if not exists pic_tag_table ( id integer primary key autoincrement, picId "
                + "integer, type text, direction text, name text, xRatio text, yRatio text)");
        db.execSQL("create table if not exists video_table ( id integer primary key autoincrement, blogInfoId "
                + "integer, picPath text, picUrl text, picWidth integer, picHeight integer, picSize integer, " +
                "videoPath text, videoUrl text, videoSize integer, videoDuration integer, progress integer)");
    }

    private void addPicColumns(SQLiteDatabase db) {
        db.execSQL("alter table pic_table add column pic_source integer");
        db.execSQL("alter table pic_table add column pic_original_path text");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 1-to-2 step is handled; any other version pair changes nothing.
        if (oldVersion == 1 && newVersion == 2) {
            addPicColumns(db);
        }
    }
}

/*
 * Opens the "push_msg" SQLite database at schema version 2, which holds four tables that each
 * carry a user column so rows can be filtered per account. init sets a single process-wide
 * instance, and getInstance returns null until init has run.
 */
package com.galrarel.android.hotchat.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrarel.android.hotchat.core.account.CurrentUserManager;

public class PushMessageDbHelper extends SQLiteOpenHelper {
	private static PushMessageDbHelper instance;

	public PushMessageDbHelper(Context context) {
		super(context, "push_msg", null, 2);
	}

	public static PushMessageDbHelper getInstance() {
		return instance;
	}

	public static void init(Context ctx) {
		instance = new PushMessageDbHelper(ctx);
	}

	/**
	 * The added user column is filled with whoever is signed in during the upgrade, so all
	 * existing rows belong to that account afterwards.
	 */
	private void migrateToVersion2(SQLiteDatabase db) {
		db.execSQL("alter table push_focus add column user text");
		db.execSQL("alter table hot_chat_team add column user text");
		db.execSQL("alter table push_friends_praise add column user text");
		db.execSQL("alter table push_news_praise add column user text");
		setUserForTable(db, "push_focus");
		setUserForTable(db, "hot_chat_team");
		setUserForTable(db, "push_friends_praise");
		setUserForTable(db, "push_news_praise");
	}

	private void setUserForTable(SQLiteDatabase db, String table) {
		ContentValues v = new ContentValues();
		v.put("user", CurrentUserManager.getCurrentUser().getUserId());
		db.update(table, v, null, null);
	}

	public static String getUserWhereClause() {
		// the user value is quoted and escaped so it can't change the clause
		return "user = " + DatabaseUtils.sqlEscapeString(String.valueOf(CurrentUserManager.getCurrentUser().getUserId()));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" lets this run against a database that already holds the tables.
		db.execSQL("create table if not exists push_focus (id integer primary key autoincrement, user text, hot_chat text, time integer, msg_count integer)");
		db.execSQL("create table if not exists hot_chat_team (id integer primary key autoincrement, user text, info text, time integer)");
		db.execSQL("create table if not exists push_friends_praise (id integer primary key autoincrement, user text, info text, state integer)");
		db.execSQL("create table if not exists push_news_praise (id integer primary key autoincrement, user text, info text, state integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from version 1 to 2 is handled; any other version pair leaves the schema
		// unchanged.
		if(oldVersion == 1 && newVersion == 2) {
			migrateToVersion2(db);
		}
	}
}

/*
 * Stand-in for the host browser's common library: its database helper, opening a database of
 * the app by name and version over SQLiteOpenHelper. The tables are made by the callers.
 */
package com.tencent.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** A database of a newer version (the host's own) is used as it is. */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** True when a table of that name exists. */
	public boolean exist(String table) {
		Cursor cursor = getWritableDatabase().rawQuery(
				"SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	/** All rows of table matching the where clause (null for all rows). */
	public Cursor query(String table, String where) {
		return getWritableDatabase().query(table, null, where, null, null, null, null);
	}

	public Cursor query(String sql) {
		return getWritableDatabase().rawQuery(sql, null);
	}

	/** The row id of the new row, or -1 when it could not be inserted. */
	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	/** The number of rows changed. */
	public int update(String table, ContentValues values, String where) {
		return getWritableDatabase().update(table, values, where, null);
	}

	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	/** Commits the transaction begun by beginTransaction. */
	public void endTransaction() {
		SQLiteDatabase db = getWritableDatabase();
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/** Ends the transaction without committing it: its changes are rolled back. */
	public void endTransactionOnly() {
		getWritableDatabase().endTransaction();
	}

	public boolean inTransaction() {
		return getWritableDatabase().inTransaction();
	}
}

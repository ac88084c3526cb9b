/*
 * Wraps SQLiteOpenHelper with tables described by parallel arrays: tables[t] has the columns
 * fieldNames[t] with the types fieldTypes[t], and onCreate turns them into CREATE TABLE
 * statements. The query, insert, update and delete helpers each open the database on demand and
 * pass their strings on to SQLiteDatabase.
 */
package com.prirenix.Securelink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates each table from the field names and types it is given.
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	private final String[] tables;
	private final String[][] fieldNames;
	private final String[][] fieldTypes;

	public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, String[] tables, String[][] fieldNames, String[][] fieldTypes) {
		super(context, name, factory, version);
		this.tables = tables;
		this.fieldNames = fieldNames;
		this.fieldTypes = fieldTypes;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int t = 0; t < tables.length; t++) {
			// For names {a, b} and types {text PRIMARY KEY, text}, this builds CREATE TABLE IF NOT
			// EXISTS camList (a text PRIMARY KEY, b text). Each fieldTypes[t] needs at least as
			// many entries as fieldNames[t].
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tables[t]).append(" (");
			for (int f = 0; f < fieldNames[t].length; f++)
				sql.append(f == 0 ? "" : ", ").append(fieldNames[t][f]).append(' ').append(fieldTypes[t][f]);
			db.execSQL(sql.append(')').toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF NOT EXISTS makes this create only the missing tables; tables that already exist keep
		// their columns and rows.
		onCreate(db);
	}

	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * Throws SQLException when the row breaks a constraint, such as a camera id already stored.
	 */
	public long insertOrThrow(String table, String[] fields, String[] values) {
		return getWritableDatabase().insertOrThrow(table, null, toContentValues(fields, values));
	}

	/**
	 * Throws SQLException when the new values break a constraint. Returns the rows changed.
	 */
	public int update(String table, String[] fields, String[] values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, toContentValues(fields, values), whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	private static ContentValues toContentValues(String[] fields, String[] values) {
		// Values are stored as strings, index by index, so values must be at least as long as
		// fields.
		ContentValues cv = new ContentValues();
		for (int i = 0; i < fields.length; i++)
			cv.put(fields[i], values[i]);
		return cv;
	}
}

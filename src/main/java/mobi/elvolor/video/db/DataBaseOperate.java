/*
 * Static helpers that each run one SQLite statement against the ViewHolder.DATABASE database. Each
 * call builds a new DatabaseHelper, opens the database, runs one delete, update, insert or
 * single-column query, and closes the database before returning. No connection is held between
 * calls, so callers need no setup step or call order.
 */
package mobi.elvolor.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import mobi.elvolor.video.entitys.ViewHolder;

public class DataBaseOperate {

	public static void Delete(Context context, String DBTableName, String whereClause, String[] whereArgs) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, ViewHolder.DATABASE);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(DBTableName, whereClause, whereArgs);
		db.close();
	}

	public static void Update(Context context, String DBTableName, ContentValues values, String whereClause, String[] whereArgs) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, ViewHolder.DATABASE);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(DBTableName, values, whereClause, whereArgs);
		db.close();
	}

	public static void Insert(Context context, String DBTableName, ContentValues values) {
		DatabaseHelper dbHelper = new DatabaseHelper(context, ViewHolder.DATABASE);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.insert(DBTableName, null, values);
		db.close();
	}

	/**
	 * Returns the column from the last matching row, because the loop overwrites value on each
	 * row. With no matching rows it returns the empty string; for example, rows holding "a" then
	 * "b" give "b".
	 */
	public static String SelectOne(Context context, String DBTableName, String columnName, String selection, String[] selectionArgs) {
		String value = "";
		DatabaseHelper dbHelper = new DatabaseHelper(context, ViewHolder.DATABASE);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DBTableName, new String[] { columnName }, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			value = cursor.getString(cursor.getColumnIndex(columnName));
		}
		cursor.close();
		db.close();
		return value;
	}

}

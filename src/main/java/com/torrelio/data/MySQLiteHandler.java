/*
 * Keeps name/num text pairs in one SQLite table and lets callers upsert, update, delete and look
 * up num by name. Each operation reopens the database through the helper and stores it in db,
 * which close() then closes.
 */
package com.torrelio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MySQLiteHandler {
	SQLiteDatabase db;
	MySQLiteOpenHelper helper;
	public MySQLiteHandler(Context context) {
		helper = new MySQLiteOpenHelper(context, "table.sqlite", null, 1);
	}
	public static MySQLiteHandler open(Context context){
		return new MySQLiteHandler(context);
	}
	public void close(){
		if (db != null) {
			db.close();
		}
	}
	public void insert(String name, String num ){
		// select returns null both when no row has this name and when that row's num is null;
		// either way a new row is inserted, otherwise the row's num is overwritten.
		if(select(name) == null){
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("num", num);
			db.insert("mytable",null, values);
		}else {
			update(name, num);
		}

	}
	public void update(String name, String num){
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("num", num);
		db.update("mytable", values, "name=?", new String[]{name});
	}
	public void delete(String name){
		db = helper.getWritableDatabase();
		db.delete("mytable", "name=?", new String[]{name});
	}
	public String select(String name){
		db = helper.getReadableDatabase();
		// Scans every row and compares names in Java; column 1 is name and column 2 is num,
		// following the create order _id, name, num.
		try (Cursor cursor = db.rawQuery("select * from mytable;", null)) {
			while (cursor.moveToNext()) {
				String iName = cursor.getString(1);
				if(name.equals(iName)){
					return cursor.getString(2);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Creates the mytable schema on first open and, on any version change, drops and recreates it, so
 * stored rows are lost on upgrade.
 */
package com.torrelio.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	public MySQLiteOpenHelper(Context context, String name,
		SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is an autoincrement key; name carries no unique constraint.
		String sql = "create table mytable (" +
				"  _id integer primary key autoincrement " +
				",  name text "+
				",  num text " +
				")" ;
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table if exists mytable";
		db.execSQL(sql);
		onCreate(db);
	}
}

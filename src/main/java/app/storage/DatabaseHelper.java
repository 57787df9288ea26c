/*
 * Creates and versions the mytable SQLite table, name and num text columns behind an autoincrement
 * _id, so name and num sit at cursor columns 1 and 2 for readers that select *.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

  /**
   * コンストラクタ
   */
  public DatabaseHelper(Context context, String name,
      SQLiteDatabase.CursorFactory factory, int version) {
    //CursorFactoryが不要な場合は、初回のnullで問題ないです。
    super(context, name, null, version);
  }

  //テーブル生成
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("create table mytable (" +
        "  _id integer primary key autoincrement ," +
        "  name text ," +
        "  num text )");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldversion,
      int newversion) {
    // An upgrade drops the table and every stored value before recreating it empty.
    db.execSQL("drop table if exists mytable");
    db.execSQL("create table mytable (" +
        "  _id integer primary key autoincrement ," +
        "  name text ," +
        "  num text )");

  }
}

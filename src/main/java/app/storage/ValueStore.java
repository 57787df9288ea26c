/*
 * Reads and writes string values by name in mytable, opening the database through DatabaseHelper
 * on each call. saveValue uses getValue to choose between inserting a new row and updating every
 * row with that name.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ValueStore {


  /**
   * Holds whichever handle the latest call opened; each method reopens it rather than relying on
   * an earlier call.
   */
  public SQLiteDatabase database;
  public DatabaseHelper helper;

  /**
   * コンストラクタ
   * @param context コンテキスト
   */
  public ValueStore(Context context) {
    // DatabaseHelperの生成
    helper = new DatabaseHelper(context, "table.sqlite", null, 1);
  }

  public void saveValue(String name, String value) {
    String fromLocal = getValue(name);
    if (fromLocal == null) {
      database = helper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("name", name);
      values.put("num", value);
      database.insert("mytable", null, values);
    } else {
      database = helper.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("num", value);
      database.update("mytable", values, "name=?", new String[] { name });
    }
  }

  public String getValue(String name) {
    database = helper.getReadableDatabase();
    String value = null;
    String sql = "select * from mytable;";
    try (Cursor cursor = database.rawQuery(sql, null)) {
      while (cursor.moveToNext()) {
        // Linear scan of all rows: the first row with a matching name wins, and no match gives
        // null. name must not be null, since equals is called on it.
        if (name.equals(cursor.getString(1))) {
          value = cursor.getString(2);
          break;
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return value;
  }
}

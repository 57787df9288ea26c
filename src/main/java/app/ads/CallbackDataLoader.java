/*
 * Looks up a stored value by key in the local mytable table and hands it to the page in the
 * activity's WebView through the JavaScript function callbackGetData. Key and value are escaped
 * first so they fit inside single-quoted JavaScript strings.
 */
package app.ads;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrelio.activity.PassActivity;

import app.storage.DatabaseHelper;

/**
 * 从本地DB读取key对应的值并回调给网页
 * 如果没有值就只回传key
 *
 */

public class CallbackDataLoader implements Runnable {

  public final PassActivity activity;
  public final String key;

  public CallbackDataLoader(PassActivity activity, String key) {
    this.activity = activity;
    this.key = key;
  }

  @Override
  public void run() {
    String value = null;
    SQLiteOpenHelper helper = new DatabaseHelper(activity, "table.sqlite", null, 1);
    SQLiteDatabase database = helper.getReadableDatabase();
    // Scans every row and keeps the num column (index 2) of the first row whose name column (index
    // 1) equals the key.
    try (Cursor cursor = database.rawQuery("select * from mytable;", null)) {
      while (cursor.moveToNext()) {
        if (key.equals(cursor.getString(1))) {
          value = cursor.getString(2);
          break;
        }
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    database.close();
    // A missing row and the literal text "null" are treated alike: only the key is passed, as
    // callbackGetData('k').
    if (value == null || value.equals("null")) {
      activity.webView.loadUrl("javascript:callbackGetData('" + escapeJs(key) + "')");
    } else {
      activity.webView.loadUrl("javascript:callbackGetData('" + escapeJs(key) + "','" + escapeJs(value) + "')");
    }
  }

  // 放进JS单引号字符串之前转义
  public static String escapeJs(String s) {
    if (s == null) {
      return null;
    }
    // Backslashes are doubled first so the ones added for quotes and line breaks are not doubled
    // again; it's becomes it\'s.
    return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }

}

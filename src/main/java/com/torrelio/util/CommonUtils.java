package com.torrelio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torrelio.TorreLio;
import com.torrelio.TorreLioApplication;
import com.torrelio.ui.popup.DialogInterface;

public class CommonUtils {

  public static void debug(String msg) {
    debug(Log.DEBUG, TorreLio.TAG, msg);
  }

  /**
   * priority is a Log level, e.g. 4 (INFO) or 6 (ERROR).
   */
  public static void debug(int priority, String tag, String msg) {
    Log.println(priority, tag, String.valueOf(msg));
  }

  public static void hideKeypad(Context context, View view) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * The incoming dialog replaces the shown or held one when its priority is at least as high.
   */
  public static boolean checkDialogPriorityRule(DialogInterface shown, DialogInterface incoming) {
    return shown.getPriority() <= incoming.getPriority();
  }

  /**
   * Any active network counts; reaching the server is not checked.
   */
  public static boolean isAvailableNetwork() {
    ConnectivityManager cm = (ConnectivityManager) TorreLioApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm.getActiveNetworkInfo() != null;
  }
}

/*
 * Base activity that tracks whether it is in the foreground and shows one dialog fragment at a
 * time under BaseDialog.TAG, choosing between competing dialogs by their Styled style value, where
 * an equal or higher value wins. While paused, a requested dialog waits in pendingDialog, and
 * onResume passes it back through showDialog. It also keeps itself in ActivityManager's list from
 * onCreate to onDestroy, records itself as the application's current activity on resume, and hides
 * the soft keyboard on pause.
 */
package app.ads.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.torrelio.R;
import com.torrelio.TorreLioApplication;
import com.torrelio.activity.base.ActivityManager;

import app.popup.SimplePopup;
import app.popup.Styled;
import app.popup.base.BaseDialog;

import java.util.ArrayList;

public class BaseDialogActivity extends FragmentActivity {
  /**
   * 注意：全ての画面を管理することになっているため、ここにアクティビティー固有の情報を載せないこと。
   * 例外はダイアログの表示で使うダイアログだけ。ここで共通化したこともあるので呼び出す場合は中身を良く見るべし
   */

  public final String tag = BaseDialogActivity.class.getSimpleName();
  /**
   * Set true at the end of onResume and false at the start of onPause; showDialog uses it to
   * decide between showing now and deferring.
   */
  public boolean resumed;
  /**
   * 表示前のダイアログ
   */
  public DialogFragment pendingDialog;

  public void showDialog(DialogFragment dialog) {
    String name = BaseDialog.TAG;
    // Locks on the activity so concurrent calls check and update pendingDialog one at a time.
    synchronized (BaseDialogActivity.this) {
      if (!resumed) {
        /* resumedでない場合（このActivityがユーザーに見えてない）、ダイアログの表示は保留とする。
         * このActivityがresumeになった時に表示するようにしたいので
         */
        if (pendingDialog != null) {
          // すでに表示待ちのダイアログがある場合、優先度が低いものは表示しない
          boolean overwrite = false;
          // The new dialog replaces the pending one only if its style is at least as high: pending
          // 2 and new 3 replaces, new 1 is dropped. If either dialog is not Styled, overwrite
          // stays false and the new dialog is dropped.
          try {
            overwrite = ((Styled) pendingDialog).getStyle()
                <= ((Styled) dialog).getStyle();
          } catch (ClassCastException e) {
            e.printStackTrace();
          }
          if (!overwrite) {
            return;
          }
        }
        pendingDialog = dialog;
      } else {
        /* resumedの場合（このActivityがユーザーに見えてる）、すでにダイアログが表示されてないか確認する。
         * 基本的に最前面にこれが表示されてると思うけど、ここはとりあえず確認しないとならない。
         * というのも、このActivityに複数のダイアログが表示するときに必要になってくる。
         */
        DialogFragment lastDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(name);

        if (lastDialog != null) {
          Dialog dialog_ = lastDialog.getDialog();
          if ((dialog_ != null) && dialog_.isShowing()) {
            // すでにダイアログが表示されている場合、優先度が低いものは表示しない
            boolean overwrite = false;
            // Same rule against the dialog on screen: an equal or higher style dismisses it, a
            // lower one is discarded, and so is any dialog whose cast fails.
            try {
              overwrite = ((Styled) lastDialog).getStyle() <= ((Styled) dialog).getStyle();
            } catch (ClassCastException e) {
              Log.d(tag, "showDialog : " + e);
            }
            if (overwrite) {
              // これより前に開いていたダイアログを閉じる
              lastDialog.dismiss();
            } else {
              // 優先度が低いのでダイアログを表示しない
              return;
            }
          }
        }
        // ダイアログ表示待ちをクリア
        pendingDialog = null;

        // 新しいダイアログを表示
        try {
          // A failed show is only logged; pendingDialog is already cleared, so the dialog is not
          // tried again.
          dialog.show(getSupportFragmentManager(), name);
        } catch (Exception e) {
          Log.d(tag, "showDialog : " + e);
        }
      }
    }
  }

  public void showNetworkErrorPopup(int errorCode) {
    Log.e("showNetworkErrorPopup", errorCode + "::");
    SimplePopup dialog = new SimplePopup(
        getString(R.string.server_error1),
        getString(R.string.common_ok));
    // Pressing button 0 finishes this activity.
    dialog.callback = (dialog1, buttonIndex) -> {
      if (buttonIndex == 0) {
        finish();
      }
    };
    showDialog(dialog);
  }

  @Override
  public void finish() {
    super.finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered in ActivityManager until onDestroy removes it; a null list skips this.
    ArrayList<Activity> stack = ActivityManager.getInstance().getActivityList();
    if (stack != null) {
      stack.add(this);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ArrayList<Activity> stack = ActivityManager.getInstance().getActivityList();
    if (stack != null) {
      stack.remove(this);
    }
  }

  @Override
  public void onPause() {
    // Cleared first, so dialogs requested from this point on are deferred until the next resume.
    resumed = false;
    try {
      // フォーカスしているビューを取得（フォーカス無なら null）
      View currentFocus = getCurrentFocus();
      if (currentFocus != null) {
        // テキストエディットにフォーカスしている場合
        if (currentFocus instanceof EditText) {
          // キーボードを閉じて
          InputMethodManager imm =
              (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
    if (pendingDialog != null) {
      Log.e("@@@JEROME", "on RESUME");
      // resumed is already true, so the deferred dialog is shown now rather than deferred again.
      showDialog(pendingDialog);
    }
    TorreLioApplication.currentActivity = this;
  }

  @Override
  public void startActivity(Intent intent) {
    // Routes through the two-argument form with no options bundle.
    startActivity(intent, null);
  }
}

/*
 * Base dialog fragment for popups: subclasses build the content view in getCreatedView, and this
 * class styles the dialog window around it. onCreateView removes the title and window background
 * and turns off cancelling on outside touches. onStart then sizes the window to the display width,
 * and to its height when asked, and sets a fixed dim behind it. It also holds a priority, an id,
 * keyed tags and a typed listener in fields for callers and subclasses to set and read.
 */
package com.torrelio.ui.popup.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.torrelio.ui.popup.DialogInterface;
import com.torrelio.util.CommonUtils;

public abstract class BasePopup<T extends BasePopup.BaseDialogListener> extends DialogFragment implements DialogInterface {
  public static final String TAG = BasePopup.class.getSimpleName();

  public static final int PRIORITY_BASE = 0;
  protected int mPriority = PRIORITY_BASE;
  protected int mDialogId = 0;
  protected T mListener;

  protected boolean mMatchParentHeight = false;

  /**
   * interface BaseDialogListener.
   */
  public interface BaseDialogListener {
    /**
     * The listener interface declares no methods, only result codes: OK is 0, while cancel and
     * back are negative.
     */
    public final static int STATE_CANCEL = -1;
    public final static int STATE_OK = 0;
    public final static int STATE_BACK = -2;
  }

  /**
   * 리스너 설정.
   *
   * @param listener BasePopup.BaseDialogListener
   */
  public void setDialogEventListener(final T listener) {
    mListener = listener;
  }

  public void setMatchParentHeight(boolean matchParentHeight) {
    mMatchParentHeight = matchParentHeight;
  }

  @Override
  public void setPriority(int priority) {
    mPriority = priority;
  }

  @Override
  public int getPriority() {
    return mPriority;
  }

  @Override
  public void setDialogId(int id) {
    mDialogId = id;
  }

  @Override
  public int getDialogId() {
    return mDialogId;
  }

  @Override
  public void dismiss() {
    // Once the fragment is no longer resumed its state may already be saved, and a plain dismiss
    // could then throw IllegalStateException. dismissAllowingStateLoss closes the dialog anyway.
    if (isResumed()) {
      super.dismiss();
    } else {
      super.dismissAllowingStateLoss();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = getCreatedView(inflater, container, savedInstanceState);

    // requestFeature only works before the dialog's content view is set. DialogFragment sets that
    // view after onCreateView returns, so this call cannot move to onStart.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // A transparent background means only the subclass layout is drawn, with no default window
    // frame around it.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // Taps outside the popup no longer close it. Cancelling by other means, such as the back key,
    // is not changed here.
    getDialog().setCanceledOnTouchOutside(false);
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    return view;
  }

  /**
   * abstract inherit.
   *
   * @param inflater LayoutInflater
   * @param container ViewGroup
   * @param savedInstanceState Bundle
   * @return Returns View
   */
  protected abstract View getCreatedView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

  @Override
  public void onPause() {
    try {
      final Dialog dialog = getDialog();
      if (null != dialog) {
        final View focus = dialog.getCurrentFocus();
        if (null != focus && focus instanceof EditText) {
          // This hides the keyboard when a text field still has focus as the popup pauses. Any
          // exception is only logged, so super.onPause is always reached.
          CommonUtils.hideKeypad(getActivity(), focus);
        }
      }
    } catch (Exception e) {
      CommonUtils.debug(e.toString());
    }
    super.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();

    Window window = getDialog().getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // Content behind the popup is dimmed to 60%.
    layoutParams.dimAmount = 0.6f;

    // getResources needs the fragment to be attached, which this check on getActivity guards. When
    // it is null, width and height keep their existing values.
    if (getActivity() != null) {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      layoutParams.width = metrics.widthPixels;
      // Without this flag the height is left as it is, so only the width is stretched to the full
      // display.
      if (mMatchParentHeight) {
        layoutParams.height = metrics.heightPixels;
      }
    }
    window.setAttributes(layoutParams);
  }

  /**
   * Created the first time setTag runs, with a capacity of 2. getTag returns null for a key that
   * was never set, and also when no tag has been set at all.
   */
  private SparseArray<Object> mKeyedTags;

  @Override
  public void setTag(int key, final Object tag) {
    if (mKeyedTags == null) {
      mKeyedTags = new SparseArray<Object>(2);
    }
    mKeyedTags.put(key, tag);
  }

  @Override
  public Object getTag(int key) {
    if (mKeyedTags != null) return mKeyedTags.get(key);
    return null;
  }
}

/*
 * Process-wide singleton list of open popups, held as plain Objects in the order they were added.
 * Callers add and remove entries themselves. finishAllPopup closes each Dialog, DialogFragment or
 * Activity in the list and skips any other type. getPopupList returns the live list, not a copy.
 */
package com.torrelio.ui.popup.base;

import android.app.Activity;
import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public final class PopupManager {
  private PopupManager() {}

  private static PopupManager mPopupManager;

  /**
   * Synchronized, so two threads cannot each create an instance on first use.
   */
  public static synchronized PopupManager getInstance() {
    if (mPopupManager == null) {
      mPopupManager = new PopupManager();
    }
    return mPopupManager;
  }

  private ArrayList<Object> mPopupList = new ArrayList<>();

  public ArrayList getPopupList() {
    return mPopupList;
  }

  public void addPopup(Object obj) {
    if (mPopupList != null) {
      mPopupList.add(obj);
    }
  }

  /**
   * The index must lie between 0 and size(), inclusive. Otherwise ArrayList throws
   * IndexOutOfBoundsException.
   */
  public void addPopup(Object obj, int index) {
    if (mPopupList != null) {
      mPopupList.add(index, obj);
    }
  }

  public boolean removePopup(Object obj) {
    if (mPopupList == null) {
      return false;
    }
    return mPopupList.remove(obj);
  }

  /**
   * This int overload removes by position, while a boxed Integer argument would go to the Object
   * overload instead.
   */
  public Object removePopup(int index) {
    if (mPopupList == null) {
      return null;
    }
    return mPopupList.remove(index);
  }

  public void finishAllPopup() {
    if (mPopupList == null || mPopupList.isEmpty()) {
      return;
    }

    // Entries are closed but left in the list here.
    for (int i = 0; i < mPopupList.size(); i++) {
      if (mPopupList.get(i) instanceof Dialog) {
        ((Dialog) mPopupList.get(i)).dismiss();
      } else if (mPopupList.get(i) instanceof DialogFragment) {
        ((DialogFragment) mPopupList.get(i)).dismiss();
      } else if (mPopupList.get(i) instanceof Activity) {
        ((Activity) mPopupList.get(i)).finish();
      }
    }
  }
}

/*
 * Base for the app's FragmentActivity screens. It registers each instance with ActivityManager for
 * its lifetime, records itself as the current activity on resume and hides the keyboard on pause.
 * Every dialog goes through showDialog: while paused, one dialog is held in mDialogFragment and
 * shown by onResume; while resumed, a showing dialog with the same tag is replaced only when
 * CommonUtils.checkDialogPriorityRule returns true. mResumed, set in onResume and cleared in
 * onPause, picks the path.
 */
package com.torrelio.activity.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torrelio.R;
import com.torrelio.TorreLioApplication;
import com.torrelio.ui.popup.PopupListenerFactory;
import com.torrelio.ui.popup.SimplePopup;
import com.torrelio.ui.popup.base.BasePopup;
import com.torrelio.util.CommonUtils;

import java.util.List;

public class BaseActivity extends FragmentActivity {
    protected final String TAG = BaseActivity.class.getSimpleName();
    /**
     * The dialog and tag waiting for the next resume; null when nothing is pending.
     */
    protected DialogFragment mDialogFragment;
    protected String mDialogTag;
    protected boolean mResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // mResumed is already true, so showDialog takes the direct path, which also clears
        // mDialogFragment.
        if (mDialogFragment != null) {
            Log.e("@@@DEV", "on RESUME");
            showDialog(mDialogFragment, mDialogTag);
        }

        TorreLioApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Cleared first, so any dialog requested from here on is queued instead of shown.
        mResumed = false;

        try {
            View v = getCurrentFocus();
            // Only an EditText focus triggers hiding; a failure is logged so pausing still
            // completes.
            if (v != null && v instanceof EditText) {
                CommonUtils.hideKeypad(this, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    public void dismissDialog() {
        // Dismisses every showing DialogFragment of this activity, whatever its tag; fragments
        // whose dialog is null or hidden are left alone.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DialogFragment) {
                    DialogFragment dialog = (DialogFragment) fragment;
                    if (isDialogShowing(dialog.getDialog())) {
                        dialog.dismiss();
                    }
                }
            }
        }
    }

    private boolean isDialogShowing(Dialog dialog) {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void showNetworkErrorPopup(Object obj, int networkErrorCode,
                                      final PopupListenerFactory.SimplePopupListener listener, String tag) {
        // obj is unused, and the error code is only logged.
        Log.e("showNetworkErrorPopup", networkErrorCode + "::");

        // Always shows the generic server error text under the caller's tag; the caller's listener
        // gets its events, and without one, event 0 from the popup finishes this activity.
        SimplePopup popup = new SimplePopup(getString(R.string.server_error1), getString(R.string.common_ok));
        popup.setDialogEventListener(listener != null ? listener : (dialog, event) -> {
            if (event == BasePopup.BaseDialogListener.STATE_OK) {
                finish();
            }
        });
        showDialog(popup, tag);
    }

    public void showNetworkErrorPopup(Object obj, int networkErrorCode,
                                      final PopupListenerFactory.SimplePopupListener listener) {
        // Uses BasePopup.TAG, so it competes with other dialogs shown under the default tag.
        showNetworkErrorPopup(obj, networkErrorCode, listener, BasePopup.TAG);
    }

    public void showDialog(DialogFragment dialogFragment) {
        showDialog(dialogFragment, BasePopup.TAG);
    }

    // While paused the dialog is kept and shown on resume; a visible dialog is only replaced if the priority rule allows it.
    public synchronized void showDialog(DialogFragment dialogFragment, String tag) {
        if (!mResumed) {
            // With a dialog already pending, the priority rule decides. If either dialog is not a
            // DialogInterface, the cast fails, the flag stays false and the new dialog is dropped.
            if (mDialogFragment != null) {

                boolean newDialogShowing = false;

                try {
                    newDialogShowing = CommonUtils.checkDialogPriorityRule((com.torrelio.ui.popup.DialogInterface) mDialogFragment
                            , (com.torrelio.ui.popup.DialogInterface) dialogFragment);
                } catch (ClassCastException ce) {
                    ce.printStackTrace();
                }

                if (!newDialogShowing) {
                    return;
                }
            }

            // When nothing is pending, the first request is kept without any check.
            mDialogFragment = dialogFragment;
            mDialogTag = tag;
            return;
        }

        // Only a dialog under the same tag is compared; dialogs under other tags stay up alongside
        // the new one.
        DialogFragment oldDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (oldDialog != null && isDialogShowing(oldDialog.getDialog())) {

            boolean newDialogShowing = false;

            try {
                // A ClassCastException here leaves the flag false, so the old dialog stays and the
                // new one is not shown.
                newDialogShowing = CommonUtils.checkDialogPriorityRule((com.torrelio.ui.popup.DialogInterface) oldDialog
                        , (com.torrelio.ui.popup.DialogInterface) dialogFragment);
            } catch (ClassCastException ce) {
                Log.d(TAG, "showDialog : " + ce);
            }

            if (!newDialogShowing) {
                return;
            }

            oldDialog.dismiss();
        }

        mDialogFragment = null;

        try {
            // A failed show is only logged, and the dialog is lost.
            dialogFragment.show(getSupportFragmentManager(), tag);
        } catch (Exception e) {
            Log.d(TAG, "showDialog : " + e);
        }
    }
}

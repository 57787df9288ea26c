/*
 * Serves as the base for the app's dialog fragments: subclasses build the content view and the
 * base configures the window around it. onCreateView gets the subclass view first, then removes
 * the title bar, makes the background transparent, blocks outside-touch cancellation and sets pan
 * mode for the keyboard. onStart widens the window to the screen width and applies a 0.6 dim. The
 * typed callback field carries the listener for subclasses, and dismiss copes with an already
 * saved state.
 */
package app.popup.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import app.popup.Styled;

public abstract class BaseDialog<T extends BaseDialog.DialogCallback> extends DialogFragment implements Styled {

    public static final String TAG = BaseDialog.class.getSimpleName();
    /**
     * The caller sets this before showing the dialog; subclasses null-check it before every use.
     */
    public T callback;
    public int style = STYLE_NORMAL;
    /**
     * When true, onStart also stretches the window to the full screen height.
     */
    public boolean fullHeight = false;

    //region Life Cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches never cancel the dialog, so only a back press reaches onCancel.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return view;
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onPause() {
        // hide the soft keyboard if a text field has focus
        try {
            Dialog dialog = getDialog();
            if (null != dialog) {
                View v = dialog.getCurrentFocus();
                if (null != v && v instanceof EditText) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        super.onPause();
    }

    @Override
    public int getStyle() {
        return style;
    }

    @Override
    public void dismiss() {
        // After the state may have been saved (not resumed), a normal dismiss can throw
        // IllegalStateException, so the state-loss variant is used instead.
        if (isResumed()) {
            super.dismiss();
        } else {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.6f;
        // Without an activity the size stays unchanged and only the dim is applied.
        if (getActivity() != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            lp.width = dm.widthPixels;
            if (fullHeight) {
                lp.height = dm.heightPixels;
            }
        }
        window.setAttributes(lp);
    }
    //endregion

    public interface DialogCallback {

    }
}

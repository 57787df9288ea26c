/*
 * Declares a dialog that supplies no content view, so it shows only what the base class window
 * setup provides.
 */
package app.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.popup.base.BaseDialog;

public class PopupDialog extends BaseDialog<PopupListener> {

    // no content of its own
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
}

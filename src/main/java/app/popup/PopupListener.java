/*
 * Receives popup button presses; SimplePopup passes 0 for confirm and -1 for cancel.
 */
package app.popup;

import app.popup.base.BaseDialog;

public interface PopupListener extends BaseDialog.DialogCallback {
    void onButtonClick(Styled dialog, int which);
}

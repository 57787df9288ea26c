/*
 * Groups the listener interfaces that popups call back into. One reports only a button id, and the
 * input variant also passes an input value and optionally an index.
 */
package com.torrelio.ui.popup;

import com.torrelio.ui.popup.base.BasePopup;

public class PopupListenerFactory
{
    public interface BaseInputListener extends BasePopup.BaseDialogListener
    {
        void onClick(DialogInterface dialog, int input, int id);

        void onClick(DialogInterface dialog, int input, int id, int index);
    }

    public interface SimplePopupListener extends BasePopup.BaseDialogListener
    {
        void onClick(DialogInterface dialog, int id);
    }
}

/*
 * Contract for screens that show a simple popup. The overloads go from content alone up to title,
 * content, two button texts and a listener, leaving each implementation to choose defaults for the
 * parts left out.
 */
package com.torrelio.activity.base;

import com.torrelio.ui.popup.PopupListenerFactory;

public interface BaseView {

    public void showSimplePopup(String content);

    public void showSimplePopup(String content
            , PopupListenerFactory.SimplePopupListener listener);

    public void showSimplePopup(String title, String content
            , PopupListenerFactory.SimplePopupListener listener);

    public void showSimplePopup(String title, String content
            , String leftBtnText, PopupListenerFactory.SimplePopupListener listener);

    public void showSimplePopup(String title, String content
            , String leftBtnText, String rightBtnText, PopupListenerFactory.SimplePopupListener listener);

}

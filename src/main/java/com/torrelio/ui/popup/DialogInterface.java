/*
 * Contract for popups that carry an id, a priority and int-keyed tags.
 */
package com.torrelio.ui.popup;

public interface DialogInterface {

    int getDialogId();

    void setDialogId(int id);

    int getPriority();

    void setPriority(int level);

    void setTag(int key, Object value);

    Object getTag(int key);

}

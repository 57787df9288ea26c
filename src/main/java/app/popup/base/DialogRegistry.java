/*
 * Holds one process-wide list of open dialogs, created lazily on the first getInstance call.
 * SimplePopup adds itself to the list and removes itself on dismiss.
 */
package app.popup.base;

import java.util.ArrayList;

public final class DialogRegistry {
    public static DialogRegistry instance;
    public ArrayList<Object> dialogs;

    public DialogRegistry() {
        this.dialogs = new ArrayList<Object>();
    }

    public static synchronized DialogRegistry getInstance() {
        if (DialogRegistry.instance == null) {
            DialogRegistry.instance = new DialogRegistry();
        }
        return DialogRegistry.instance;
    }
}

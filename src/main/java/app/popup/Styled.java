/*
 * Exposes a dialog's style value, which BaseDialog returns from its style field.
 */
package app.popup;

public interface Styled {
    public int getStyle();
}

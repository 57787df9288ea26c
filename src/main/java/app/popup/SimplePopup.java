/*
 * Shows a confirm dialog with an optional title, bold line, message and cancel button. The
 * constructors or the public fields set the texts and flags before the dialog is shown.
 * createContentView then inflates the layout, fills or hides each view from those values, and
 * wires both buttons to one click listener. Button presses and cancellation reach the callback as
 * 0 for confirm or -1 for cancel, and dismiss removes the dialog from the shared registry.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrelio.R;

import com.torrelio.util.FontUtils;

import app.popup.base.BaseDialog;
import app.popup.base.DialogRegistry;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class SimplePopup extends BaseDialog<PopupListener> {

    public RelativeLayout cancelButton = null, confirmButton = null;
    public TextView confirmText = null, cancelText, titleText, messageView = null;
    public TextView boldTextView = null;
    public String title = null, boldMessage = null, message = null;
    public String cancelLabel = null, confirmLabel = null;
    public boolean hasCancel, cancelable;
    public SpannableStringBuilder spannableMessage = null;
    public int messageColor = 0;

    /**
     * Only this constructor adds the instance to the shared registry. Removing an instance that
     * was never added does nothing, so dismiss works for instances from any constructor.
     */
    public SimplePopup() {
        //insert to registry
        ArrayList<Object> dialogs = DialogRegistry.getInstance().dialogs;
        if (dialogs != null) {
            dialogs.add(this);
        }
    }

    /**
     * Builds a message-only popup with a single confirm button. cancelable is set, so a back-press
     * cancel still reports -1 to the callback.
     */
    public SimplePopup(String message, String confirmLabel){
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.hasCancel = false;
        this.cancelable = true;
    }

    /**
     * title, boldMessage and cancelLabel must not be null, and the literal string "null" marks one
     * as absent, which leaves the field null. A real cancelLabel turns the cancel button on.
     * cancelable is not set here, so it stays false unless it is assigned later, and onCancel then
     * does not notify the callback.
     */
    public SimplePopup(String title, String boldMessage, String message, String cancelLabel, String confirmLabel) {
        if (!title.equals("null"))
            this.title = title;
        if (!boldMessage.equals("null"))
            this.boldMessage = boldMessage;
        this.message = message;

        if (!cancelLabel.equals("null"))
        {
            this.cancelLabel = cancelLabel;
            this.hasCancel = true;
        }
        this.confirmLabel = confirmLabel;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_simple, container, false);
        confirmText = v.findViewById(R.id.popup_confirm);
        confirmButton = v.findViewById(R.id.popup_confirm_btn);
        messageView = v.findViewById(R.id.popup_message);
        titleText = v.findViewById(R.id.popup_title);
        boldTextView = v.findViewById(R.id.popup_bold);

        if (this.confirmLabel != null)
            confirmText.setText(this.confirmLabel);

        // A null or empty message hides the message view instead of showing a blank line.
        if (!TextUtils.isEmpty(message))
            messageView.setText(message);
        else
            messageView.setVisibility(View.GONE);

        confirmButton.setOnClickListener(clickListener);

        if (this.title != null) {
            titleText.setText(title);
            FontUtils.setFontNM(titleText);
        }
        else
            titleText.setVisibility(View.GONE);

        if (this.boldMessage != null) {
            boldTextView.setText(boldMessage);
            FontUtils.setFontNM(boldTextView);
        }
        else
            boldTextView.setVisibility(View.GONE);

        // The cancel views are looked up and made visible only when hasCancel is true. Otherwise
        // cancelText and cancelButton stay null.
        if (hasCancel) {
            cancelText = v.findViewById(R.id.popup_cancel);
            cancelButton = v.findViewById(R.id.popup_cancel_btn);
            cancelButton.setVisibility(View.VISIBLE);

            if (this.cancelLabel != null)
                cancelText.setText(this.cancelLabel);

            cancelButton.setOnClickListener(clickListener);
        }
        // 0 means no override, so the layout's own text color stays.
        if (messageColor != 0)
            messageView.setTextColor(messageColor);

        // The spannable text is set after the plain message, so it replaces that text.
        if (spannableMessage != null) {
            messageView.setText(spannableMessage);
        }

        FontUtils.setFontNM(confirmButton);
        FontUtils.setFontNM(confirmText);

        if (messageView != null)
            messageView.setTypeface(FontUtils.getFontNR());

        FontUtils.setFontNM(cancelText);

        return v;
    }

    @Override
    public void dismiss() {
        // Removes this dialog from the shared registry before the base dismiss picks between
        // normal and state-loss dismissal.
        ArrayList<Object> dialogs = DialogRegistry.getInstance().dialogs;
        if (dialogs != null) {
            dialogs.remove(this);
        }
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back-press cancel reports -1, the same code as the cancel button, but only when
        // cancelable is true. The cancel button reports -1 whatever that flag holds.
        if (callback != null && cancelable) {
            callback.onButtonClick(this, -1);
        }
        super.onCancel(dialog);
    }


    /**
     * Serves both buttons and tells them apart by view id: confirm reports 0 and cancel reports
     * -1. In both cases the dialog is dismissed after the callback runs, or at once when there is
     * no callback.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.popup_confirm_btn:
                    if (callback != null) {
                        callback.onButtonClick(SimplePopup.this, 0);
                        SimplePopup.this.dismiss();
                    } else {
                        SimplePopup.this.dismiss();
                    }
                    break;
                case R.id.popup_cancel_btn:
                    if (callback != null) {
                        callback.onButtonClick(SimplePopup.this, -1);
                        SimplePopup.this.dismiss();
                    } else {
                        SimplePopup.this.dismiss();
                    }
                    break;
            }
        }
    };
}

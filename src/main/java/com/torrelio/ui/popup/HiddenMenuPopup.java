/*
 * Popup for editing the server URI kept in Preferences. The text field starts with the stored URI,
 * or with TorreLio.serverUri when the stored value is empty. Confirming saves the typed text and
 * finishes the activity passed to the constructor. Cancelling only closes the popup, unless it was
 * opened from the intro, in which case the activity is finished as well.
 */
package com.torrelio.ui.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.torrelio.R;
import com.torrelio.TorreLio;
import com.torrelio.ui.popup.base.BasePopup;
import com.torrelio.util.Preferences;

public class HiddenMenuPopup extends BasePopup<PopupListenerFactory.SimplePopupListener> {
    private RelativeLayout mCancelBtn = null;
    private RelativeLayout mConfirmBtn = null;
    /**
     * The caller sets this when showing the popup during the intro, and onDismiss resets it, so a
     * later showing does not finish the activity on cancel.
     */
    public boolean isShowingInIntro = false;
    private EditText editText;
    private SwitchCompat nativeBGM;
    private Activity activity;

    public HiddenMenuPopup(Activity activity) {
        super();
        this.activity = activity;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.popup_cancel_btn) {
                if (isShowingInIntro) {
                    finishApp();
                }
                dismiss();
            } else if (id == R.id.popup_confirm_btn) {
                // The text is stored as typed, including an empty string, which getCreatedView
                // then treats as no stored URI and replaces with TorreLio.serverUri.
                Preferences.setServerUri(editText.getText().toString());
                finishApp();
                dismiss();
            }
        }
    };

    @Override
    protected View getCreatedView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 레이아웃 설정하기
        View view = inflater.inflate(R.layout.popup_edit_text, container, false);

        editText = view.findViewById(R.id.popup_edit_text);
        nativeBGM = view.findViewById(R.id.nativeBGM);
        mConfirmBtn = view.findViewById(R.id.popup_confirm_btn);
        mConfirmBtn.setOnClickListener(mOnClickListener);

        mCancelBtn = view.findViewById(R.id.popup_cancel_btn);
        mCancelBtn.setVisibility(View.VISIBLE);
        mCancelBtn.setOnClickListener(mOnClickListener);

        // A stored URI takes priority. An empty stored value falls back to
        // TorreLio.serverUri.
        String uri = Preferences.getServerUri();
        if (uri.equals("")) {
            editText.setText(TorreLio.serverUri);
        } else {
            editText.setText(uri);
        }
        return view;

    }

    public void finishApp() {
        // Finishes the activity given to the constructor, which may differ from the popup's host.
        activity.finish();
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        isShowingInIntro = false;
        super.onDismiss(dialog);
    }
}

/*
 * A dialog with no title bar whose two buttons both go through one helper. The helper stores the
 * answer with ADXGDPR and then dismisses the dialog.
 */
package com.talralin.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.torrelio.R;

/**
 * Asks for consent to personalised ads; agree saves Confirm, disagree saves Denied, and either
 * closes the dialog.
 */
public class ADXGDPRDialog extends Dialog {

    public ADXGDPRDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android refuses a window
        // feature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adx_gdpr_dialog);
        findViewById(R.id.gdpr_agree).setOnClickListener(v -> answer(ADXGDPR.ADXConsentState.ADXConsentStateConfirm));
        findViewById(R.id.gdpr_disagree).setOnClickListener(v -> answer(ADXGDPR.ADXConsentState.ADXConsentStateDenied));
    }

    private void answer(ADXGDPR.ADXConsentState state) {
        // The answer is stored before the dismiss, so it is already saved when the dialog goes
        // away.
        ADXGDPR.saveResultGDPR(getContext(), state);
        dismiss();
    }
}

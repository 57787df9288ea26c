/*
 * Stand-in for the ADX ad service's version report (an ad service that is not rebuilt here): the
 * SDK version is logged instead of being sent.
 */
package com.talralin.gdpr;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class SendSDKVersionTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... contexts) {
        Log.d(ADXGDPR.TAG, "ADX SDK version report: " + ADXGDPR.ADX_SDK_VERSION);
        return null;
    }
}

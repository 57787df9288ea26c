/*
 * Stand-in for the MoPub SDK (an ad service that is not rebuilt here): only the members the app
 * calls.
 */
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog {
    public enum LogLevel { DEBUG, INFO, NONE }

    public static void e(String message) {
        Log.e("MoPub", message);
    }
}

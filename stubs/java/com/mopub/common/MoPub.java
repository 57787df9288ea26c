/*
 * Stand-in for the MoPub SDK (an ad service that is not rebuilt here): only the members the app
 * calls.
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    public enum BrowserAgent { IN_APP, NATIVE }

    private static BrowserAgent browserAgent = BrowserAgent.IN_APP;
    private static boolean sdkInitialized = false;
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();

    public static void setBrowserAgent(BrowserAgent agent) {
        browserAgent = agent;
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /**
     * Finishes later on the main thread, then tells the listener.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sdkInitialized = true;
            if (listener != null) {
                listener.onInitializationFinished();
            }
        });
    }

    /**
     * Null until the SDK is initialised.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return sdkInitialized ? personalInfoManager : null;
    }
}

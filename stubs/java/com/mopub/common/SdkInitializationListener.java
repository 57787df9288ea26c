/*
 * Stand-in for the MoPub SDK (an ad service that is not rebuilt here): only the members the app
 * calls.
 */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}

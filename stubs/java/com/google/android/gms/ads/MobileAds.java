/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt here): only the
 * members the app calls.
 */
package com.google.android.gms.ads;

public class MobileAds {
    private static boolean appMuted;

    /**
     * Ads play without sound while set.
     */
    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }
}

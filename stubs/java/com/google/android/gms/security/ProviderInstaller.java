/*
 * Stand-in for Google Play services, an app on the device that this host lacks: only the members
 * the app calls.
 */
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {

    /**
     * Play services would patch the security provider; this JVM's own provider is used as it is.
     */
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}

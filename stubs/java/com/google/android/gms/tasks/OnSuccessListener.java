/*
 * Stand-in for Google Play services, an app on the device that this host lacks: only the members
 * the app calls.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

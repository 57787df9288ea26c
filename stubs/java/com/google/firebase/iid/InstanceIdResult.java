/*
 * Stand-in for Firebase instance id (its server can't be had here): only the members the app calls.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}

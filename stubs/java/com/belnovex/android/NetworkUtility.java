/*
 * Stand-in for the BelnoVex push SDK: only the members the app calls.
 */
package com.belnovex.android;

import org.json.JSONObject;

public class NetworkUtility {

    /**
     * The server's answer: onComplete with its status code ("200", "201"), or onError with an
     * error code.
     */
    public interface ObjectListener {
        void onComplete(String code, String message, JSONObject data);

        void onError(String code, String message);
    }
}

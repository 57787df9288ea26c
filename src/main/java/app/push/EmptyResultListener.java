/*
 * Accepts a network result and discards it, whether the call succeeded or failed.
 */
package app.push;

import com.belnovex.android.NetworkUtility;

import org.json.JSONObject;

public class EmptyResultListener implements NetworkUtility.ObjectListener {

    @Override
    public void onComplete(String statusCode, String message, JSONObject data) {

    }

    @Override
    public void onError(String status, String description) {

    }
}

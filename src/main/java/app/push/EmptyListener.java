/*
 * Listens to a network call and ignores both its success and its error results, for calls whose
 * outcome is not needed.
 */
package app.push;

import com.belnovex.android.NetworkUtility;

import org.json.JSONObject;

public class EmptyListener implements NetworkUtility.ObjectListener {

    @Override
    public void onComplete(String statusCode, String message, JSONObject data) {

    }

    @Override
    public void onError(String status, String description) {

    }
}
